package ru.caltarel.geotrail.data.model

import unnamed.ErrorLogger

/**
 * Производственное задание: контейнер с перечнем видов работ (TaskItem).
 */
data class ProductionTask(
    val id: String = ErrorLogger.generateId(),
    /** Название задания */
    val name: String,
    /** ID бригады */
    val brigadeId: String? = null,
    /** Название бригады */
    val brigade: String? = null,
    /** Наименование объекта */
    val objectName: String? = null,
    /** Сектор */
    val sector: String? = null,
    /** Произвольное описание */
    val description: String? = null,
    /** Виды работ */
    val tasks: List<TaskItem> = emptyList(),
    val createdAt: Long = System.currentTimeMillis(),
)
