/*
 * Orders production tasks by name, comparing the names with the supplied string comparator.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import java.util.Comparator

import ru.caltarel.geotrail.data.model.ProductionTask

class SetupProductionTaskSpinnerComparator(private val comparator: Comparator<String>) : Comparator<ProductionTask> by compareBy(comparator, { it.name })
