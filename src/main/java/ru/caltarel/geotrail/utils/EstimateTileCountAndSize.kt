/*
 * Estimates the number of tiles by summing generateTilesForZoom over each zoom from minZoom to
 * maxZoom inclusive, and gives the size in bytes.
 */
package ru.caltarel.geotrail.utils

import org.maplibre.android.geometry.LatLngBounds

internal fun OfflineTileManager.estimateTileCountAndSize(
    minZoom: Int, maxZoom: Int, bounds: LatLngBounds, averageTileSizeKb: Int
): Pair<Long, Long> {
    var totalTiles = 0L
    for (z in minZoom..maxZoom) {
        totalTiles += generateTilesForZoom(bounds, z).size
    }
    // For example, 300 tiles at 20 KB give 300 * 20 * 1024 = 6,144,000 bytes.
    val totalSize = totalTiles * averageTileSizeKb * 1024L
    return totalTiles to totalSize
}
