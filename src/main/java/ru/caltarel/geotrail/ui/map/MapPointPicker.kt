/*
 * Finds the map points under a tap. Both finders project each point to screen pixels through the
 * map projection and keep the points within radiusPx of the tapped point as Hit records.
 * mergeAndSort then drops duplicate keys and orders the results, with observation hits first and
 * each group sorted by distance. Points whose projection throws are skipped. An imported layer
 * that fails to parse or yields null is skipped as a whole.
 */
package ru.caltarel.geotrail.ui.map

import android.graphics.PointF
import kotlin.math.sqrt
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Point
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.data.model.ObservationPoint

object MapPointPicker {
    /**
     * key is the dedup key, "obs:<id>" or "imp:<layerId>:<recordId>". layerId is null for
     * observation hits.
     */
    data class Hit(
        val kind: Kind,
        val key: String,
        val id: String,
        val name: String,
        val layerId: String?,
        val distancePx: Float
    ) {
        enum class Kind { OBSERVATION, IMPORTED }
    }

    private fun screenDistancePx(map: MapLibreMap, lat: Double, lon: Double, screenPoint: PointF): Float? {
        // A projection exception becomes null, and callers skip that point.
        val sp = try { map.projection.toScreenLocation(LatLng(lat, lon)) } catch (_: Exception) { null } ?: return null
        val dx = sp.x - screenPoint.x
        val dy = sp.y - screenPoint.y
        return sqrt(dx * dx + dy * dy)
    }

    fun findObservationPointsAt(
        map: MapLibreMap,
        screenPoint: PointF,
        radiusPx: Float,
        points: List<ObservationPoint>
    ): List<Hit> = buildList {
        for (p in points) {
            val dist = screenDistancePx(map, p.latitude, p.longitude, screenPoint) ?: continue
            // The negated form also drops NaN distances, which a plain dist > radiusPx test would
            // keep.
            if (!(dist <= radiusPx)) continue
            add(Hit(Hit.Kind.OBSERVATION, "obs:${p.id}", p.id, p.name, null, dist))
        }
    }

    fun findImportedPointsAt(
        map: MapLibreMap,
        screenPoint: PointF,
        radiusPx: Float,
        layers: List<ImportedLayer>,
        layersManager: LayersManager
    ): List<Hit> = buildList {
        for (layer in layers) {
            val fc: FeatureCollection = try {
                layersManager.getOrParseFeatureCollection(layer)
            } catch (_: Exception) {
                continue
            } ?: continue
            fc.features()?.forEach { f ->
                val geom = f.geometry() as? Point ?: return@forEach
                val dist = screenDistancePx(map, geom.latitude(), geom.longitude(), screenPoint) ?: return@forEach
                if (dist > radiusPx) return@forEach
                // Without record_id, the name serves as the id. Features with neither, or with a
                // non-Point geometry, are ignored.
                val recordId = f.getStringProperty("record_id") ?: f.getStringProperty("name") ?: return@forEach
                val name = f.getStringProperty("name") ?: ""
                add(
                    Hit(
                        Hit.Kind.IMPORTED,
                        "imp:${layer.id}:$recordId",
                        recordId,
                        name,
                        layer.id,
                        dist
                    )
                )
            }
        }
    }

    fun mergeAndSort(observationHits: List<Hit>, importedHits: List<Hit>): List<Hit> {
        val hits = LinkedHashMap<String, Hit>()
        // Sorting before putIfAbsent keeps the nearest hit for each repeated key. Example: for
        // "imp:a:5" at 12 px and 4 px, the 4 px hit is kept.
        observationHits.sortedBy { it.distancePx }.forEach { h -> hits.putIfAbsent(h.key, h) }
        importedHits.sortedBy { it.distancePx }.forEach { h -> hits.putIfAbsent(h.key, h) }
        // Sorting by ordinal puts OBSERVATION before IMPORTED, so an observation at 20 px comes
        // before an imported point at 3 px.
        return hits.values.sortedWith(compareBy({ it.kind.ordinal }, { it.distancePx }))
    }
}
