package ru.caltarel.geotrail.utils

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Reads a TileJSON document: its tile URL templates, attribution and zoom range.
 */
object TileJsonParser {

    private const val TAG = "TileJsonParser"

    data class TileJson(
        val tiles: List<String>,
        val attribution: String?,
        val minZoom: Int,
        val maxZoom: Int
    )

    /**
     * Returns null on any network or parse failure and when the document lists no tiles. Absent
     * zoom levels take the TileJSON defaults 0 and 30.
     */
    fun fetch(url: String): TileJson? = try {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 15000
        val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
        val array = json.optJSONArray("tiles")
        val tiles = (0 until (array?.length() ?: 0)).map { array!!.getString(it) }
        if (tiles.isEmpty()) null
        else TileJson(tiles, json.optString("attribution").ifBlank { null }, json.optInt("minzoom", 0), json.optInt("maxzoom", 30))
    } catch (e: Exception) {
        Log.w(TAG, "fetch failed: $url", e)
        null
    }
}
