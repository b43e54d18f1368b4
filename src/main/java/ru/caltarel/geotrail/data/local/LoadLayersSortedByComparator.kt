package ru.caltarel.geotrail.data.local

import java.util.Comparator
import kotlin.comparisons.compareValues
import ru.caltarel.geotrail.data.model.ImportedLayer

class LoadLayersSortedByComparator<T> : Comparator<Any>{

     /**
      * Both arguments must be ImportedLayer, or the cast throws. Layers sort by ascending order.
      */
     override fun compare(p0: Any?, p1: Any?): Int {
            val l0 = p0 as ImportedLayer
            val l1 = p1 as ImportedLayer
            return compareValues(l0.order, l1.order)
        }
    }
