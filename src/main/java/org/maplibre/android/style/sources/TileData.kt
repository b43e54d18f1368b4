/*
 * Sealed wrapper for tile bytes; internal getters give each case's format id and payload, and Mvt,
 * the only case, uses id 0.
 */
package org.maplibre.android.style.sources

sealed class TileData {
    class Mvt(val data: ByteArray) : TileData()

    internal val formatId: Int
        get() = when (this) {
            is Mvt -> FORMAT_MVT
        }

    internal val bytes: ByteArray
        get() = when (this) {
            is Mvt -> data
        }

    internal companion object {
        const val FORMAT_MVT = 0
    }
}
