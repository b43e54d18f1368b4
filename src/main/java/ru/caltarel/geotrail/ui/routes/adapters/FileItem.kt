/*
 * Sealed set of row kinds for a file list: section headers, route files, point files carrying
 * path, name, timestamp and point name, and dividers.
 */
package ru.caltarel.geotrail.ui.routes.adapters

import ru.caltarel.geotrail.data.model.RouteFile

sealed class FileItem {
    data class Header(val title: String) : FileItem()
    data class RouteFileItem(val file: RouteFile) : FileItem()
    data class PointFileItem(
        val path: String,
        val name: String,
        val timestamp: Long,
        val pointName: String
    ) : FileItem()
    object Divider : FileItem()
}
