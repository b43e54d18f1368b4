/*
 * Names four kinds of file; the constants carry no data of their own.
 */
package ru.caltarel.geotrail.ui.map

enum class FileType {
    PHOTO,
    VIDEO,
    AUDIO,
    DOCUMENT
}
