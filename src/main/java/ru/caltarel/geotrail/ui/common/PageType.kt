/*
 * Declares eight page kinds as a plain enum with no properties.
 */
package ru.caltarel.geotrail.ui.common

enum class PageType { INFO, STATS, POINTS, FILES, EVENTS, GRAPHS, FILES_ROUTE, PLUGINS }
