/*
 * Typed route event; its id comes from ErrorLogger.newId() when omitted, and endTime may stay
 * null.
 */
package ru.caltarel.geotrail.data.model

import unnamed.ErrorLogger

data class RouteEvent(
    val id: String = ErrorLogger.newId(),
    val startTime: Long,
    val endTime: Long? = null,
    val type: String,
    val comment: String = ""
)
