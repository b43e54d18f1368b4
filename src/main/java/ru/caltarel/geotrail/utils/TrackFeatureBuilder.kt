package ru.caltarel.geotrail.utils

import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.TrackPoint

/**
 * Делит трек маршрута на сегменты по событиям: обычные участки и участки событий.
 * Соседние сегменты делят граничную точку, чтобы линии на карте не разрывались.
 */
object TrackFeatureBuilder {

    data class Segment(
        val points: List<TrackPoint>,
        val isEvent: Boolean,
        val event: RouteEvent?
    )

    /**
     * Событие охватывает точки от первой не раньше startTime до последней не позже endTime
     * (без endTime — до конца трека). Сегмент начинается с последней точки предыдущего участка,
     * так что участок из одной точки входит в следующий сегмент и каждая точка трека рисуется.
     */
    fun buildSegments(trackPoints: List<TrackPoint>, events: List<RouteEvent>?): List<Segment> {
        if (trackPoints.isEmpty()) return emptyList()
        val segments = mutableListOf<Segment>()
        var current = 0

        fun add(from: Int, to: Int, event: RouteEvent?) {
            if (from !in 0..to || to > trackPoints.lastIndex) return
            val points = mutableListOf<TrackPoint>()
            if (from > 0) points.add(trackPoints[from - 1])
            points.addAll(trackPoints.subList(from, to + 1))
            if (points.size >= 2) segments.add(Segment(points, event != null, event))
        }

        for (event in events.orEmpty().sortedBy { it.startTime }) {
            val start = trackPoints.indexOfFirst { it.time >= event.startTime }
            if (start == -1 || start < current) continue
            val end = event.endTime?.let { endTime -> trackPoints.indexOfLast { it.time <= endTime } }
                ?: trackPoints.lastIndex
            add(current, start - 1, null)
            current = start
            if (end >= start) {
                add(start, end, event)
                current = end + 1
            }
        }
        add(current, trackPoints.lastIndex, null)

        return segments.ifEmpty { listOf(Segment(trackPoints, false, null)) }
    }

    /**
     * Линия на каждый сегмент со свойством segmentType ("event" или "normal");
     * у сегмента события name — тип события.
     */
    fun buildFeatures(trackPoints: List<TrackPoint>, events: List<RouteEvent>?): List<Feature> =
        buildSegments(trackPoints, events).map { segment ->
            Feature.fromGeometry(
                LineString.fromLngLats(segment.points.map { Point.fromLngLat(it.longitude, it.latitude) })
            ).apply {
                addStringProperty("segmentType", if (segment.isEvent) "event" else "normal")
                segment.event?.let { addStringProperty("name", it.type) }
            }
        }
}
