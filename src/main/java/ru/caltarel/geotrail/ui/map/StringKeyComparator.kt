/*
 * Wraps a string comparator and passes each comparison straight to it.
 */
package ru.caltarel.geotrail.ui.map

import java.util.Comparator

internal class StringKeyComparator(private val comparator: Comparator<String>) : Comparator<String> {
    override fun compare(a: String, b: String): Int = comparator.compare(a, b)
}
