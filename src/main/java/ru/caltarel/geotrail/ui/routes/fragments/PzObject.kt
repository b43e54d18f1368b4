/*
 * Pairs an original name with sectors kept in insertion order.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import java.util.LinkedHashMap

data class PzObject(val originalName: String, val sectors: LinkedHashMap<String, String>)
