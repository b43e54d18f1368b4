/*
 * Captures the List<ImportedLayer> type so that Gson can deserialize layer lists.
 */
package ru.caltarel.geotrail.data.local

import com.google.gson.reflect.TypeToken
import ru.caltarel.geotrail.data.model.ImportedLayer

class LoadLayersTypeToken : TypeToken<List<ImportedLayer>>()
