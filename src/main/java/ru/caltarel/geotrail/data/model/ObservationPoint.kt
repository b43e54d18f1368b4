/*
 * Describes one recorded observation point as an immutable value: its coordinates, classifying
 * codes, attached media paths, optional production-task links and a plugin payload.
 */
package ru.caltarel.geotrail.data.model

import com.google.gson.annotations.JsonAdapter
import ru.caltarel.geotrail.plugin.SafeDeserializers

/**
 * Only id, latitude and longitude lack defaults; when built through the constructor, timestamp
 * takes the current time, while copy() keeps the existing value.
 */
data class ObservationPoint(
    val id: String,
    val name: String = "",
    @JsonAdapter(SafeDeserializers.StringSafe::class)
    val lineNumber: String = "",
    val latitude: Double,
    val longitude: Double,
    val altitude: Double = 0.0,
    val accuracy: Float = 0f,
    val type: String = "",           // код типа точки
    val projectPointId: String = "", // id точки из проекта
    val author: String = "",
    val photoPaths: List<String> = emptyList(),
    val audioPaths: List<String> = emptyList(),
    val videoPaths: List<String> = emptyList(),
    val filePaths: List<String> = emptyList(),
    val comment: String = "",
    val volume: Double = 0.0,
    val measurementUnit: String = "",        // единица измерения
    val productionTaskId: String? = null,    // ID производственного задания
    val workTypeId: String? = null,          // ID вида работ внутри задания
    val actualQuantity: Double? = null,      // фактически выполненный объём
    val timestamp: Long = System.currentTimeMillis(),
    val pluginData: String? = null, // данные плагина
) {
    /**
     * Sums all four attachment lists regardless of kind, e.g. 2 photos, 1 audio, 0 videos and 3
     * files give 6; a repeated path counts each time.
     */
    val allFilesCount: Int get() = photoPaths.size + videoPaths.size + audioPaths.size + filePaths.size
}
