/*
 * Adapts a String comparator to untyped values by casting both arguments.
 */
package ru.caltarel.geotrail.ui.main

class EditPointNameComparator<T>(private val comparator: Comparator<String?>) : java.util.Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int = comparator.compare(a as String?, b as String?)
}
