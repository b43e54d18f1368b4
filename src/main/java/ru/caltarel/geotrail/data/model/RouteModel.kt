package ru.caltarel.geotrail.data.model

import com.google.gson.annotations.JsonAdapter
import ru.caltarel.geotrail.plugin.SafeDeserializers

// Модель маршрута с GPS-треком
data class RouteModel(
    val id: String,
    val name: String,
    val date: String,

    val startDate: String? = null,
    val endDate: String? = null,

    // Описательные поля
    val status: String,
    val objectName: String = "",
    val sector: String = "",
    val workType: String = "", // Название вида работ
    
    // Лениентная десериализация строковых полей
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val goal: String = "",
    
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val binding: String = "", // Привязка
    
    val party: String = "", // Партия
    val brigade: String = "", // Бригада
    val executor: String = "", // Исполнитель
    val productionTask: String = "", // Производственное задание
    val comment: String = "",
    
    // Комментарий при завершении маршрута
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val finishComment: String = "",

    // Оборудование
    val equipmentList: List<Equipment> = emptyList(),

    // GPS данные
    val trackPoints: List<TrackPoint> = emptyList(),
    val observationPoints: List<ObservationPoint> = emptyList(),

    // Расчетные поля
    val routeDuration: Long = 0L,
    val routeDistance: Double = 0.0,

    // Журнал событий маршрута
    val events: List<RouteEvent>? = null,

    // Technical fields
    val createdAt: Long = 0L,

    val routeEquipment: List<RouteEquipment> = emptyList(),

    // Technical and integrations fields
    val productionTaskId: String? = null, // ID производственного задания
    val workTypeId: String? = null,       // ID вида работ
    val actualQuantity: Double? = null,   // Фактически выполнено
    val actualQuantityUnit: String? = null, // Ед.изм. фактически выполнено

    // Файлы маршрута
    val files: List<RouteFile>? = null,

    // Лениентные адаптеры для числовых полей
    @JsonAdapter(SafeDeserializers.DoubleSafe::class)
    val pointToPointDistance: Double = 0.0,
    @JsonAdapter(SafeDeserializers.IntSafe::class)
    val totalSamplesCount: Int = 0,

    // Данные плагинов в виде строки
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val pluginData: String = ""
)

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
    observationPoints = (observationPoints as List<ObservationPoint>?)?.map { it.sanitize() } ?: emptyList()
)
