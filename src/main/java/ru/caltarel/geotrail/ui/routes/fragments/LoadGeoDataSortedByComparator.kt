/*
 * Orders geo objects by name using Kotlin's null-aware compareValues.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import java.util.Comparator

import kotlin.comparisons.compareValues

import ru.caltarel.geotrail.data.model.GeoObject

class LoadGeoDataSortedByComparator : Comparator<GeoObject> {

    override fun compare(o1: GeoObject?, o2: GeoObject?): Int {
        // Both objects must be non-null, since the !! operator throws otherwise.
        return compareValues(o1!!.name, o2!!.name)
    }
}
