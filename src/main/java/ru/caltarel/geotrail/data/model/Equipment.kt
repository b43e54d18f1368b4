package ru.caltarel.geotrail.data.model

/**
 * Паспортные данные оборудования.
 */
data class Equipment(
    val id: String,
    val brand: String = "",
    val model: String = "",
    val inventoryNumber: String = "",
    val verificationDate: String = "",
    val verificationExpiry: String = "",
    val certificateNumber: String = "",
    val comment: String = ""
)
