package ru.caltarel.geotrail.data.model

import com.google.gson.annotations.SerializedName

/**
 * Root JSON structure containing all handbook data
 */
data class HandbookRoot(
    @SerializedName("metadata")
    val metadata: HandbookMetadata,
    
    @SerializedName("tables")
    val tables: Map<String, HandbookTable>
)
