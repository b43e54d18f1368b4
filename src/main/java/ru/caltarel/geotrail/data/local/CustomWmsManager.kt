/*
 * Stores user-defined map layers as a pretty-printed JSON list in GEOTRAIL/config on external
 * storage. Each edit loads the whole list, changes it in memory and writes it back through
 * saveLayers, which sets every layer's order to its list position. Loading fills a blank type from
 * the URL and saves the result, and an unreadable file is renamed to a .bak copy, giving an empty
 * list.
 */
package ru.caltarel.geotrail.data.local

import android.content.Context
import android.os.Environment
import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import java.io.File

import ru.caltarel.geotrail.data.model.CustomWmsLayer

class CustomWmsManager(context: Context) {

    companion object {
        private const val TAG = "CustomWmsManager"
        private const val FILE_NAME = "custom_wms_layers.json"

        const val CADASTRE_URL =
            "https://cogisdemo.dataeast.com/elitegis/rest/services/samples_cadastre_russia/cadastre_rf/MapServer/export"
        const val CADASTRE_NAME = "Кадастр РФ (CoGIS demo)"
    }

    private val appDir = File(Environment.getExternalStorageDirectory(), "GEOTRAIL")

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * Lazy, so the folder is created on first use, not in the constructor.
     */
    private val configDir by lazy {
        File(appDir, "config").also { if (!it.exists()) it.mkdirs() }
    }

    private val configFile: File get() = File(configDir, FILE_NAME)

    fun loadLayers(): List<CustomWmsLayer> {
        if (!configFile.exists()) return emptyList()
        return try {
            val type = object : TypeToken<List<CustomWmsLayer>>() {}.type
            // Gson yields null for empty text, which becomes an empty list.
            val list: List<CustomWmsLayer> = gson.fromJson(configFile.readText(), type) ?: emptyList()
            // Миграция: для слоёв без явного type инферим из URL для обратной совместимости
            var migrated = false
            val result = list.map { layer ->
                if (layer.type.isBlank()) {
                    migrated = true
                    layer.copy(type = inferLegacyType(layer.url))
                } else layer
            }
            if (migrated) {
                Log.d(TAG, "Мигрировано ${result.count { it.type.isNotBlank() }} WMS-слоёв")
                // saveLayers renumbers order by file position and mutates these objects, so the
                // sort below then keeps file order.
                saveLayers(result)
            }
            result.sortedBy { it.order }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка чтения $FILE_NAME", e)
            // The unreadable file is moved aside, so a later save starts a new file and the stored layers are kept.
            runCatching { configFile.renameTo(File(configDir, "$FILE_NAME.${System.currentTimeMillis()}.bak")) }
            emptyList()
        }
    }

    fun saveLayers(layers: List<CustomWmsLayer>) {
        try {
            // apply changes the caller's objects in place; e.g. a list [C, A] saves C with order 0
            // and A with order 1.
            val numbered = layers.mapIndexed { i, layer -> layer.apply { order = i } }
            configFile.writeText(gson.toJson(numbered))
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка сохранения $FILE_NAME", e)
        }
    }

    fun addLayer(layer: CustomWmsLayer) {
        val existing = loadLayers().toMutableList()
        layer.order = existing.size
        existing.add(layer)
        saveLayers(existing)
    }

    fun updateLayer(updated: CustomWmsLayer) {
        val layers = loadLayers().toMutableList()
        // An unknown id changes nothing; the updated layer's own order is replaced by its position
        // when saved.
        val idx = layers.indexOfFirst { it.id == updated.id }
        if (idx >= 0) {
            layers[idx] = updated
            saveLayers(layers)
        }
    }

    fun deleteLayer(id: String) {
        saveLayers(loadLayers().filter { it.id != id })
    }

    fun moveLayer(id: String, moveUp: Boolean) {
        val layers = loadLayers().toMutableList()
        val idx = layers.indexOfFirst { it.id == id }
        if (idx < 0) return
        val newIdx = if (moveUp) idx - 1 else idx + 1
        // A layer already first (moving up) or last (moving down) stays put and nothing is
        // written; e.g. [A, B, C] with B moved up saves [B, A, C].
        if (newIdx < 0 || newIdx >= layers.size) return
        val temp = layers[idx]
        layers[idx] = layers[newIdx]
        layers[newIdx] = temp
        saveLayers(layers)
    }

    /** Для миграции legacy-записей, где type не был записан явно */
    private fun inferLegacyType(url: String): String {
        val lower = url.lowercase()
        return when {
            lower.contains("service=wms") || lower.contains("/mapserver/export") -> "WMS"
            url.contains("{x}") && url.contains("{y}") && url.contains("{z}") -> "XYZ"
            else -> "WMS"
        }
    }
}
