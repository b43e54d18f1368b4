/*
 * Record of a file attached to a route; timestamp defaults to current epoch milliseconds at
 * construction.
 */
package ru.caltarel.geotrail.data.model

import unnamed.ErrorLogger

data class RouteFile(
    val id: String = ErrorLogger.newId(),
    val name: String,
    val comment: String = "",
    val path: String,
    val type: RouteFileType,
    val timestamp: Long = System.currentTimeMillis()
)
