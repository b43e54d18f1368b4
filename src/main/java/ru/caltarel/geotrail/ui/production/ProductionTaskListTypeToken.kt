/*
 * Gson type token that carries the full generic type List<ProductionTask> for deserializing task
 * lists.
 */
package ru.caltarel.geotrail.ui.production

import com.google.gson.reflect.TypeToken
import ru.caltarel.geotrail.data.model.ProductionTask

class ProductionTaskListTypeToken : TypeToken<List<ProductionTask>>()
