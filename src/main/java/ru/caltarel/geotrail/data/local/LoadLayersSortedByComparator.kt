/*
 * Sorts ImportedLayer items in ascending order of their order value; both arguments are cast, so
 * any other type throws ClassCastException.
 */
package ru.caltarel.geotrail.data.local

import java.util.Comparator
import kotlin.comparisons.compareValues
import ru.caltarel.geotrail.data.model.ImportedLayer

class LoadLayersSortedByComparator<T> : Comparator<Any>{

     override fun compare(first: Any?, second: Any?): Int {
            val firstLayer = first as ImportedLayer
            val secondLayer = second as ImportedLayer
            return compareValues(firstLayer.order, secondLayer.order)
        }
    }
