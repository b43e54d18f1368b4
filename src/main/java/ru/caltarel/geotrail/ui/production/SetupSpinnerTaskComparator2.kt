/*
 * Orders production tasks by name through compareValues, which also accepts null names and ranks
 * them first.
 */
package ru.caltarel.geotrail.ui.production

import kotlin.comparisons.compareValues
import ru.caltarel.geotrail.data.model.ProductionTask

class SetupSpinnerTaskComparator2<T> : Comparator<ProductionTask> {
    override fun compare(a: ProductionTask, b: ProductionTask): Int = compareValues(a.name, b.name)
}
