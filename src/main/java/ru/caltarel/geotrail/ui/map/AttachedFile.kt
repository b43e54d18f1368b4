/*
 * Immutable record of one attached file: path, kind, label, temporary flag.
 */
package ru.caltarel.geotrail.ui.map

data class AttachedFile(
    val path: String,
    val type: FileType,
    val displayName: String,
    val isTemporary: Boolean = true
)
