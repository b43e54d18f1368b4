/*
 * Orders strings by delegating all comparisons to the given string comparator.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import java.util.Comparator

class SetupExecutorAutocompleteComparator(private val comparator: Comparator<String>) : Comparator<String> by comparator
