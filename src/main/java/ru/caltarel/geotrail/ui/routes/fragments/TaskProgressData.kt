/*
 * Holds one task with its done, route-done and remaining amounts and done/active flags.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import ru.caltarel.geotrail.data.model.TaskItem

data class TaskProgressData(
    val task: TaskItem,
    val totalDone: Double,
    val routeDone: Double,
    val remaining: Double,
    val isDone: Boolean,
    val isActive: Boolean
)
