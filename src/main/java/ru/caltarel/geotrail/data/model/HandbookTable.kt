package ru.caltarel.geotrail.data.model

import com.google.gson.annotations.SerializedName

/**
 * Represents a single table from the handbook
 */
data class HandbookTable(
    @SerializedName("title")
    val title: String,
    
    @SerializedName("tableName")
    val tableName: String,
    
    @SerializedName("recordCount")
    val recordCount: Int,
    
    @SerializedName("fields")
    val fields: List<String>,
    
    @SerializedName("data")
    val data: List<Map<String, Any?>>?
)
