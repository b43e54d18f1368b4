/*
 * Holds one equipment item's model, inventory number, certificate and dates; dates are plain
 * strings.
 */
package ru.caltarel.geotrail.data.model

data class RouteEquipment(
    val equipmentId: String,
    val model: String,
    val inventoryNumber: String,
    val verificationDate: String,
    val expiryDate: String,
    val certificateNumber: String,
    val comment: String = "",
    val isExpired: Boolean = false
)
