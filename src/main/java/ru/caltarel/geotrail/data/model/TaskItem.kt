/*
 * Describes a planned work task; by default, id comes from ErrorLogger.generateId and createdAt is
 * the current epoch milliseconds.
 */
package ru.caltarel.geotrail.data.model

import unnamed.ErrorLogger

data class TaskItem(
    val id: String = ErrorLogger.generateId(),
    val name: String,
    val unit: String,          // единица измерения
    val planQuantity: Double,  // плановое количество
    val note: String? = null,
    val workType: String? = null,
    val createdAt: Long = System.currentTimeMillis()
)
