/*
 * Pairs a validation message with the ids of the fields it concerns.
 */
package ru.caltarel.geotrail.plugin

data class ValidationError(
    val message: String,
    val fieldIds: List<String>,
)
