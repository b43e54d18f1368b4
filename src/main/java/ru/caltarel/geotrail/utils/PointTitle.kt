/*
 * Builds a point's display title from its name and optional line number.
 */
package ru.caltarel.geotrail.utils

import ru.caltarel.geotrail.data.model.ObservationPoint

object PointTitle {

    fun format(point: ObservationPoint): String {
        return format(point.name ?: "", point.lineNumber ?: "")
    }

    fun format(name: String?, lineNumber: String?): String {
        val base = name?.takeIf { it.isNotBlank() } ?: "Точка"
        val ln = lineNumber?.trim().orEmpty()
        // Example: a blank name with lineNumber " 5 " gives "Точка (линия 5)".
        return if (ln.isNotEmpty()) "$base (линия $ln)" else base
    }
}
