/*
 * Holds one GNSS satellite's reading and turns it into display values: a label prefixed by
 * constellation, a 0–100 signal percentage from carrier-to-noise density, and an ARGB colour for
 * each constellation.
 */
package ru.caltarel.geotrail.data.model

import android.location.GnssStatus

/** Информация об одном спутнике GNSS */
data class SatelliteInfo(
    val prn: Int,
    val constellation: Int,
    val azimuth: Float,
    val elevation: Float,
    val cn0DbHz: Float,
    val usedInFix: Boolean
) {
    /**
     * Constellations not listed here, SBAS included, get the generic label with the PRN.
     */
    fun getName(): String = when (constellation) {
        GnssStatus.CONSTELLATION_GPS     -> "GPS $prn"
        GnssStatus.CONSTELLATION_GLONASS -> "ГЛОНАСС $prn"
        GnssStatus.CONSTELLATION_GALILEO -> "Galileo $prn"
        GnssStatus.CONSTELLATION_BEIDOU  -> "BeiDou $prn"
        GnssStatus.CONSTELLATION_QZSS    -> "QZSS $prn"
        GnssStatus.CONSTELLATION_IRNSS   -> "IRNSS $prn"
        else                             -> "Спутник $prn"
    }

    /**
     * Scales C/N0 linearly so that 50 dB-Hz counts as full; for example, 35 dB-Hz gives 35/50*100
     * = 70, and fractions are cut toward zero.
     */
    fun getSignalPercent(): Int = when {
        cn0DbHz <= 0f  -> 0
        cn0DbHz >= 50f -> 100
        else           -> (cn0DbHz / 50f * 100).toInt()
    }

    fun getColor(): Int = colorFor(constellation)

    companion object {
        // Used by getColor and callable without an instance; each hex literal is a Long whose
        // toInt keeps the full 32-bit ARGB value, and unknown constellations get the fallback.
        fun colorFor(constellation: Int): Int = when (constellation) {
            GnssStatus.CONSTELLATION_GPS     -> 0xFF2196F3.toInt()
            GnssStatus.CONSTELLATION_SBAS    -> 0xFF2E7D32.toInt()
            GnssStatus.CONSTELLATION_GLONASS -> 0xFFE53935.toInt()
            GnssStatus.CONSTELLATION_QZSS    -> 0xFF009688.toInt()
            GnssStatus.CONSTELLATION_BEIDOU  -> 0xFF9C27B0.toInt()
            GnssStatus.CONSTELLATION_GALILEO -> 0xFFFFB300.toInt()
            GnssStatus.CONSTELLATION_IRNSS   -> 0xFF3F51B5.toInt()
            else                             -> 0xFF9E9E9E.toInt()
        }
    }
}
