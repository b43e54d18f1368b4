/*
 * A plain pair of identifier and display name; equality compares both.
 */
package ru.caltarel.geotrail.data.model

data class Sector(
    val id: String,
    val name: String
)
