/*
 * Value-compared record pairing an id and name with its list of Sector entries.
 */
package ru.caltarel.geotrail.data.model

data class GeoObject(
    val id: String,
    val name: String,
    val sectors: List<Sector>
)
