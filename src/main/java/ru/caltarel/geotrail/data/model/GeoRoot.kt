/*
 * Holds a version string alongside a list of GeoObject records, each carrying its own sectors.
 */
package ru.caltarel.geotrail.data.model

data class GeoRoot(
    val version: String,
    val objects: List<GeoObject>
)
