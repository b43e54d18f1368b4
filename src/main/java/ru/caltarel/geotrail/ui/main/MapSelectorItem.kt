/*
 * Holds one row's title, value, row-type code and optional WMS layer.
 */
package ru.caltarel.geotrail.ui.main

import ru.caltarel.geotrail.data.model.CustomWmsLayer

data class MapSelectorItem(
    val title: String,
    val value: String,
    val type: Int,
    val customWmsLayer: CustomWmsLayer? = null
)
