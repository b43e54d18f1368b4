/*
 * Fixed set of media categories that RouteFile.type selects from.
 */
package ru.caltarel.geotrail.data.model

enum class RouteFileType {
    PHOTO,
    VIDEO,
    AUDIO,
    DOCUMENT
}
