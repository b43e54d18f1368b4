package ru.caltarel.geotrail.data.model

import com.google.gson.annotations.SerializedName

/**
 * Metadata about the handbook
 */
data class HandbookMetadata(
    @SerializedName("version")
    val version: String,
    
    @SerializedName("exportDate")
    val exportDate: String,
    
    @SerializedName("description")
    val description: String,
    
    @SerializedName("totalTables")
    val totalTables: Int,
    
    @SerializedName("totalRecords")
    val totalRecords: Int
)
