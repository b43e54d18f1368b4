package ru.caltarel.geotrail.data.model

/**
 * Null strings become "" and a null actualQuantity becomes 0.0; every other field is carried over
 * unchanged by copy().
 */
fun ObservationPoint.sanitize() = copy(
    name = name ?: "",
    type = type ?: "",
    projectPointId = projectPointId ?: "",
    author = author ?: "",
    comment = comment ?: "",
    measurementUnit = measurementUnit ?: "",
    lineNumber = lineNumber ?: "",
    actualQuantity = actualQuantity ?: 0.0,
    pluginData = pluginData ?: ""
)

/**
 * Заменяет null в строковых полях RouteModel и его точек наблюдения пустыми значениями.
 */
fun RouteModel.sanitize() = copy(
    goal = goal ?: "",
    binding = binding ?: "",
    finishComment = finishComment ?: "",
    pluginData = pluginData ?: "",
    observationPoints = observationPoints.map { it.sanitize() }
)
