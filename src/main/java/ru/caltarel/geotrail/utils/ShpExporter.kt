/*
 * Builds ESRI Shapefile sets for a route and packs them into one ZIP in the app cache, then hands
 * the caller a FileProvider URI. exportRouteToShp drives the flow: it builds byte arrays for the
 * .shp, .shx and .dbf files, writes them with .prj and .cpg companions into a temporary folder,
 * zips that folder and deletes it. Each .shp is built first, and buildShx reads that finished byte
 * array to derive the index. The segmented track comes from buildShpTrackWithEvents, which cuts
 * the track at event boundaries through addSegment. All DBF files go through buildDbf, which
 * stores numbers as fixed-width text.
 */
package ru.caltarel.geotrail.utils

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.core.content.FileProvider

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.plugin.PluginDataStore

/**
 * Экспорт маршрута в ESRI Shapefile (.shp, .shx, .dbf, .prj, .cpg), упакованный в ZIP.
 * Записываются непрерывный трек, трек с разбиением на сегменты по событиям
 * и, если они есть, точки наблюдений.
 * Поддержка GEOGCS: WGS84 (EPSG:4326), DBF UTF-8 для кириллицы.
 */
class ShpExporter(private val context: Context) {

    companion object {
        private const val TAG = "ShpExporter"
        private val DBF_CHARSET = Charset.forName("UTF-8")
        /**
         * One formatter is shared by every DBF time field, and it uses the device's default time
         * zone.
         */
        private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        /**
         * Width of the PLUGIN_JSON text column, which is also the character limit applied before
         * the DBF writer's own byte cut.
         */
        private const val MAX_PLUGIN_JSON_LEN = 254
    }

    /**
     * Holds the shape type and bounding box read back from a finished .shp header, so the .shx
     * header can copy them.
     */
    data class ShpHeaderInfo(val shapeType: Int, val minX: Double, val minY: Double, val maxX: Double, val maxY: Double)

    fun exportRouteToShp(
        route: RouteModel,
        onSuccess: (Uri) -> Unit,
        onError: (String) -> Unit
    ) {
        try {
            // The millisecond timestamp gives each export its own folder, so files from a parallel
            // or earlier run cannot mix into this ZIP.
            val tempDir = File(context.cacheDir, "shp_export_${System.currentTimeMillis()}").apply {
                if (exists()) deleteRecursively()
                mkdirs()
            }

            var hasTrack = false
            // A polyline needs at least two vertices, and buildShpPolyline enforces the same rule
            // with require. A route with fewer points gets no track layers.
            if (route.trackPoints.size >= 2) {
                hasTrack = true
                val events = route.events?.sortedBy { it.startTime } ?: emptyList()

                val shpData = buildShpPolyline(route.trackPoints)
                // The continuous track is a single polyline record, so its index has one entry.
                val shxData = buildShx(1, shpData)
                val dbfData = buildDbfPolyline(route)
                writeFiles(tempDir, "track_continuous", shpData, shxData, dbfData)

                // track_segments is always written when a track exists. Without events, or when no
                // segment survives, it repeats the continuous layer, so consumers can rely on the
                // layer being present.
                if (events.isNotEmpty()) {
                    val (eventShpData, eventShxData, eventDbfData, segmentCount) = buildShpTrackWithEvents(route)
                    if (segmentCount > 0) {
                        writeFiles(tempDir, "track_segments", eventShpData, eventShxData, eventDbfData)
                        Log.d(TAG, "Экспорт сегментов: $segmentCount шт.")
                    } else {
                        writeFiles(tempDir, "track_segments", shpData, shxData, dbfData)
                    }
                } else {
                    writeFiles(tempDir, "track_segments", shpData, shxData, dbfData)
                }
            }

            var hasPoints = false
            // Observation points form a separate Point layer that does not depend on the track.
            if (route.observationPoints.isNotEmpty()) {
                hasPoints = true
                val shpData = buildShpPoints(route.observationPoints)
                val shxData = buildShx(route.observationPoints.size, shpData)
                val dbfData = buildDbfPoints(route.observationPoints)
                writeFiles(tempDir, "points", shpData, shxData, dbfData)
                Log.d(TAG, "Экспорт точек: ${route.observationPoints.size} шт.")
            }

            // An export with neither a track nor points produces no ZIP, and onSuccess is not
            // called.
            if (!hasTrack && !hasPoints) {
                onError("Нет данных для экспорта")
                return
            }

            // Only the first 8 characters of the id are used, which keeps names short while still
            // separating routes that share a name.
            val zipFile = File(context.cacheDir, "${sanitizeFileName(route.name)}_${route.id.take(8)}_shp.zip")
            ZipOutputStream(FileOutputStream(zipFile)).use { zos ->
                tempDir.listFiles()?.forEach { file ->
                    if (file.isFile) {
                        // Entries are stored flat by file name, so the shapefile sets sit side by
                        // side at the root of the archive.
                        zos.putNextEntry(ZipEntry(file.name))
                        file.inputStream().use { it.copyTo(zos) }
                        zos.closeEntry()
                    }
                }
            }

            tempDir.deleteRecursively()
            // The cache file must lie under a path configured for this FileProvider authority.
            // Otherwise getUriForFile throws IllegalArgumentException, which the catch below
            // reports through onError.
            val zipUri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", zipFile)
            onSuccess(zipUri)
        } catch (e: Exception) {
            Log.e(TAG, "SHP export failed", e)
            // Any exception from file I/O, the require checks or the buffers is reported to the
            // caller as a message, never thrown.
            onError(e.message ?: "Ошибка экспорта SHP")
        }
    }

    // ── DBF: текстовые поля в UTF-8 ──

    data class DbfField(val name: String, val type: Char, val length: Int, val decimals: Int = 0)

    /**
     * Writes a dBASE table as a 32-byte header, one 32-byte descriptor per field, a 0x0D
     * terminator, fixed-length records and a 0x1A end marker.
     */
    private fun buildDbf(fields: List<DbfField>, records: List<Array<Any?>>): ByteArray {
        /**
         * The extra byte per record is the deletion flag written before the field values.
         */
        val recordLength = fields.sumOf { it.length } + 1
        val numRecords = records.size
        /**
         * The header length covers the main header, every descriptor and the 0x0D terminator. For
         * example, 14 fields give 32 + 448 + 1 = 481 bytes.
         */
        val headerLength = 32 + fields.size * 32 + 1

        // 32-байтный заголовок DBF — LITTLE_ENDIAN для целых чисел (По спецификации dBASE)
        val header = ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN)
        /**
         * The first byte is the dBASE format version.
         */
        header.put(0x03.toByte())
        header.put(0.toByte()); header.put(0.toByte()); header.put(0.toByte()) // Дата обновления — нули
        header.putInt(numRecords)
        header.putShort(headerLength.toShort())
        header.putShort(recordLength.toShort())
        repeat(16) { header.put(0.toByte()) }
        /**
         * ByteBuffer.allocate zero-fills, so the three bytes left after this position are zero.
         */
        header.put(0x00.toByte())

        // Описание полей по 32 байта: имя (до 10 байт ASCII), тип, длина, десятичные знаки; остальные байты — нули, кроме байта 20
        val fieldDescriptors = ByteArray(fields.size * 32)
        fields.forEachIndexed { idx, field ->
            val offset = idx * 32
            // Descriptor names are cut to 10 bytes. For example, PLUGIN_JSON is stored as
            // PLUGIN_JSO and FIN_COMMENT as FIN_COMMEN.
            val nameBytes = field.name.toByteArray(Charsets.US_ASCII)
            nameBytes.copyInto(fieldDescriptors, offset, 0, minOf(nameBytes.size, 10))
            fieldDescriptors[offset + 11] = field.type.code.toByte()
            fieldDescriptors[offset + 16] = field.length.toByte()
            fieldDescriptors[offset + 17] = field.decimals.toByte()
            fieldDescriptors[offset + 20] = 0x20.toByte()
        }

        /**
         * Record count times record length sizes the buffer exactly, because every value is padded
         * or cut to its field length.
         */
        val records_body = ByteBuffer.allocate(numRecords * recordLength) // Записи: числа хранятся как текст
        records.forEach { values ->
            records_body.put(0x20.toByte())
            fields.forEachIndexed { idx, field ->
                val value = values.getOrNull(idx)
                val strVal = when (value) {
                    null -> ""
                    is Double -> formatNumber(value, field.length, field.decimals)
                    is Int -> formatNumber(value.toDouble(), field.length, 0)
                    else -> value.toString()
                }
                val bytes = strVal.toByteArray(DBF_CHARSET)
                var cut = minOf(bytes.size, field.length)
                // Steps back while the cut lands on a UTF-8 continuation byte, so a multibyte
                // character is never split. For example, "абв" is 6 bytes; in a field of width 3
                // the cut moves from 3 to 2, keeping only "а".
                while (cut in 1 until bytes.size && (bytes[cut].toInt() and 0xC0) == 0x80) cut--
                // Выравнивание по левому краю, обрезка или добивка нулевыми байтами
                val padded = bytes.copyOf(cut).copyOf(field.length) 
                records_body.put(padded)
            }
        }

        return java.io.ByteArrayOutputStream().apply {
            write(header.array())
            write(fieldDescriptors)
            write(0x0D)
            write(records_body.array())
            write(0x1A)
        }.toByteArray()
    }

    /**
     * Right-aligns the number in a field of the given width using a dot decimal separator. For
     * example, 55.75 with width 12 and 8 decimals gives " 55.75000000". Longer output is cut from
     * the right to fit the width.
     */
    private fun formatNumber(value: Double, length: Int, decimals: Int): String =
        if (decimals > 0) {
            String.format(Locale.US, "%$length.${decimals}f", value).take(length)
        } else {
            String.format(Locale.US, "%${length}.0f", value).take(length)
        }

    /**
     * Builds one DBF row per observation point, in list order, so row n matches record n of the
     * points .shp.
     */
    private fun buildDbfPoints(points: List<ObservationPoint>): ByteArray {
        val fields = listOf(
            DbfField("NAME", 'C', 50),
            DbfField("LAT", 'N', 12, 8),
            DbfField("LON", 'N', 12, 8),
            DbfField("ALT", 'N', 8, 2),
            DbfField("ACC", 'N', 6, 2),
            DbfField("TYPE", 'C', 30),
            DbfField("AUTHOR", 'C', 50),
            DbfField("TIME", 'C', 20),
            DbfField("COMMENT", 'C', 100),
            DbfField("VOLUME", 'N', 10, 3),
            DbfField("UNIT", 'C', 10),
            DbfField("PHOTOS", 'N', 4),
            DbfField("VIDEOS", 'N', 4),
            DbfField("AUDIO", 'N', 4),
            DbfField("FILES", 'N', 4),
            DbfField("PLUGIN_CNT", 'N', 6),
            DbfField("PLUGIN_JSON", 'C', MAX_PLUGIN_JSON_LEN)
        )
        val records = points.map { p ->
            val time = DATE_FORMAT.format(java.util.Date(p.timestamp))
            // take counts characters, not bytes, so Cyrillic JSON may be shortened again by the
            // UTF-8 byte cut in buildDbf.
            val pluginJson = if (p.pluginData.isNullOrBlank()) "" else p.pluginData.take(MAX_PLUGIN_JSON_LEN)
            // PLUGIN_CNT sums the row counts of every table in the loaded plugin data. Data that
            // fails to load counts as 0 and does not stop the export.
            val pluginCnt = try {
                PluginDataStore.load(p.pluginData).values.sumOf { tables -> tables.values.sumOf { it.rows.size } }
            } catch (e: Exception) { 0 }
            arrayOf<Any?>(
                PointTitle.format(p), p.latitude, p.longitude, p.altitude, p.accuracy, p.type, p.author, time, p.comment, p.volume, p.measurementUnit,
                p.photoPaths.size, p.videoPaths.size, p.audioPaths.size, p.filePaths.size, pluginCnt, pluginJson
            )
        }
        return buildDbf(fields, records)
    }

    /**
     * Builds the single DBF row that describes the whole route for the continuous track layer.
     */
    private fun buildDbfPolyline(route: RouteModel): ByteArray {
        val fields = listOf(
            DbfField("NAME", 'C', 50),
            DbfField("STATUS", 'C', 20),
            DbfField("DATE", 'C', 20),
            DbfField("LENGTH_KM", 'N', 10, 3),
            DbfField("POINTS", 'N', 8),
            DbfField("START", 'C', 20),
            DbfField("END", 'C', 20),
            DbfField("EVENTS", 'N', 3),
            DbfField("ACT_QTY", 'N', 12, 3),
            DbfField("ACT_UNIT", 'C', 12),
            DbfField("GOAL", 'C', 100),
            DbfField("BINDING", 'C', 100),
            DbfField("FIN_COMMENT", 'C', 254),
            DbfField("PLUGIN_JSON", 'C', MAX_PLUGIN_JSON_LEN)
        )
        val pts = route.trackPoints
        // For example, a routeDistance of 12345 gives 12.345 in LENGTH_KM.
        val lengthKm = route.routeDistance / 1000.0
        // The guards cover an empty list, although the export only calls this with at least two
        // track points.
        val startStr = if (pts.isNotEmpty()) DATE_FORMAT.format(java.util.Date(pts.first().time)) else ""
        val endStr = if (pts.isNotEmpty()) DATE_FORMAT.format(java.util.Date(pts.last().time)) else ""
        val eventsCount = route.events?.size ?: 0
        
        // The finishing comment is written only when the status equals exactly "Завершен"; any
        // other status leaves FIN_COMMENT empty.
        val finComment = if (route.status == "Завершен") (route.finishComment ?: "") else ""
        val pluginJson = if (route.pluginData.isNullOrBlank()) "" else route.pluginData.take(MAX_PLUGIN_JSON_LEN)

        val record = arrayOf<Any?>(
            route.name,
            route.status,
            route.date,
            lengthKm,
            pts.size,
            startStr,
            endStr,
            eventsCount,
            route.actualQuantity ?: 0.0,
            route.actualQuantityUnit ?: "",
            route.goal ?: "",
            route.binding ?: "",
            finComment,
            pluginJson
        )
        return buildDbf(fields, listOf(record))
    }

    // Поля ACT_QTY и ACT_UNIT в записях сегментов остаются пустыми
    private fun buildDbfSegments(segments: List<TrackSegment>, routeName: String): ByteArray {
        val fields = listOf(
            DbfField("ROUTE_NAME", 'C', 50),
            DbfField("SEG_TYPE", 'C', 10),
            DbfField("EVENT_NAME", 'C', 30),
            DbfField("EVENT_COMM", 'C', 100),
            DbfField("START_TIME", 'C', 20),
            DbfField("END_TIME", 'C', 20),
            DbfField("LENGTH_KM", 'N', 10, 3),
            DbfField("POINTS", 'N', 6),
            DbfField("ACT_QTY", 'N', 12, 3),
            DbfField("ACT_UNIT", 'C', 12)
        )
        // Builds one row per segment, in the same order as the polyline records from
        // buildShpSegments.
        val records = segments.map { segment ->
            arrayOf<Any?>(
                routeName,
                segment.type,
                segment.eventName,
                segment.eventComment,
                DATE_FORMAT.format(Date(segment.startTime)),
                DATE_FORMAT.format(Date(segment.endTime)),
                segment.lengthKm,
                segment.pointCount
            )
        }
        return buildDbf(fields, records)
    }

    // ── SHP построение ────────────────────────────────────────────────────────

    private fun buildShpPoints(points: List<ObservationPoint>): ByteArray {
        // A Point record is 8 header bytes plus 20 content bytes, which is 14 sixteen-bit words.
        // The 100-byte header is 50 words.
        require(points.isNotEmpty()) { "Нет точек наблюдения" }
        val contentLength = 14 * points.size
        // Shapefile lengths count 16-bit words. For example, 3 points give 50 + 42 = 92 words,
        // which is 184 bytes.
        val filelength = 50 + contentLength
        val minX = points.minOf { it.longitude }
        val maxX = points.maxOf { it.longitude }
        val minY = points.minOf { it.latitude }
        val maxY = points.maxOf { it.latitude }
        // The file code and file length are big-endian. The version, shape type and bounding box
        // that follow are little-endian.
        val header = ByteBuffer.allocate(100).order(ByteOrder.BIG_ENDIAN)
        header.putInt(9994); repeat(5) { header.putInt(0) }
        header.putInt(filelength)
        header.order(ByteOrder.LITTLE_ENDIAN)
        // Version 1000 and shape type 1, which is Point.
        header.putInt(1000); header.putInt(1)
        header.putDouble(minX); header.putDouble(minY); header.putDouble(maxX); header.putDouble(maxY)
        // Z and M ranges are not used, so they stay zero.
        repeat(4) { header.putDouble(0.0) }
        val recordsData = ByteArray(28 * points.size)
        points.forEachIndexed { i, point ->
            val rec = ByteBuffer.wrap(recordsData, i * 28, 28).order(ByteOrder.BIG_ENDIAN)
            // The content length of 10 words covers the shape type and the X and Y doubles.
            rec.putInt(i + 1); rec.putInt(10)
            rec.order(ByteOrder.LITTLE_ENDIAN)
            rec.putInt(1); rec.putDouble(point.longitude); rec.putDouble(point.latitude)
        }
        return header.array() + recordsData
    }

    /**
     * Writes the whole track as one polyline record with a single part.
     */
    private fun buildShpPolyline(points: List<TrackPoint>): ByteArray {
        require(points.size >= 2) { "Трек должен содержать минимум 2 точки" }
        // The 48 bytes are the shape type, the bounding box, NumParts, NumPoints and one part
        // index; each vertex adds 16 bytes. For example, 2 points give 80 bytes of content and a
        // file length of 50 + 44 = 94 words.
        val contentLength = 48 + 16 * points.size
        val filelength = 50 + (8 + contentLength) / 2
        val minX = points.minOf { it.longitude }
        val maxX = points.maxOf { it.longitude }
        val minY = points.minOf { it.latitude }
        val maxY = points.maxOf { it.latitude }
        val header = ByteBuffer.allocate(100).order(ByteOrder.BIG_ENDIAN)
        header.putInt(9994); repeat(5) { header.putInt(0) }
        header.putInt(filelength)
        header.order(ByteOrder.LITTLE_ENDIAN)
        // Shape type 3 is PolyLine. The record box below repeats the file box because the file
        // holds only this one record.
        header.putInt(1000); header.putInt(3)
        header.putDouble(minX); header.putDouble(minY); header.putDouble(maxX); header.putDouble(maxY)
        repeat(4) { header.putDouble(0.0) }
        val record = ByteBuffer.allocate(8 + contentLength).order(ByteOrder.BIG_ENDIAN)
        record.putInt(1); record.putInt(contentLength / 2)
        record.order(ByteOrder.LITTLE_ENDIAN)
        record.putInt(3)
        record.putDouble(minX); record.putDouble(minY); record.putDouble(maxX); record.putDouble(maxY)
        // One part, starting at vertex 0, that contains every point.
        record.putInt(1); record.putInt(points.size); record.putInt(0)
        // X is longitude and Y is latitude, matching the bounding box order.
        points.forEach { p -> record.putDouble(p.longitude); record.putDouble(p.latitude) }
        return header.array() + record.array()
    }

    /**
     * One piece of the split track. points already includes any vertex carried over from the
     * previous segment, and pointCount and lengthKm are computed from that list.
     */
    data class TrackSegment(
        val points: List<TrackPoint>,
        val type: String, // "normal" или "event"
        val eventName: String,
        val eventComment: String,
        val startTime: Long,
        val endTime: Long,
        val lengthKm: Double,
        val pointCount: Int
    )

    /** Делит трек на сегменты по событиям и строит для них SHP, SHX и DBF; последний элемент — число сегментов. */
    private fun buildShpTrackWithEvents(route: RouteModel): Quadruple<ByteArray, ByteArray, ByteArray, Int> {
        /**
         * The result rebuilds DBF, SHP and SHX only when at least one segment has two or more
         * vertices. A fourth value of 0 tells the caller to fall back to the continuous track.
         */
        val points = route.trackPoints
        val events = route.events?.sortedBy { it.startTime } ?: emptyList()
        if (events.isEmpty()) return Quadruple(ByteArray(0), ByteArray(0), ByteArray(0), 0)

        val allSegments = mutableListOf<TrackSegment>()
        var currentIndex = 0

        /**
         * Trace for points with times 0..9 and events 3..5 and 8..open: the first event gives
         * normal 0..2 and event 3..5; the second gives normal 6..7 and event 8..9; no tail is
         * left.
         */
        for (event in events) {
            // An event that starts after the last point matches nothing and is skipped.
            val startIdx = points.indexOfFirst { it.time >= event.startTime }
            if (startIdx == -1) continue

            // An event without an end time runs to the last track point.
            val endIdx = if (event.endTime != null) {
                points.indexOfLast { it.time <= event.endTime }
            } else {
                points.lastIndex
            }

            // Any points between the previous boundary and the event start form a normal segment.
            if (startIdx - 1 >= currentIndex) {
                addSegment(points, currentIndex, startIdx - 1, allSegments)
            }

            if (endIdx >= startIdx) {
                addSegment(points, startIdx, endIdx, allSegments, event = event)
                currentIndex = endIdx + 1
            } else {
                // No track point falls inside the event, so it gives no segment. The next normal
                // segment starts at startIdx.
                currentIndex = startIdx
            }
        }

        /**
         * Points after the last event form the final normal segment.
         */
        if (currentIndex <= points.lastIndex) {
            addSegment(points, currentIndex, points.lastIndex, allSegments)
        }

        if (allSegments.isEmpty()) return Quadruple(ByteArray(0), ByteArray(0), ByteArray(0), 0)

        val (shpData, shxData, dbfData) = buildShpSegments(allSegments, route.name)
        return Quadruple(shpData, shxData, dbfData, allSegments.size)
    }

    /**
     * Appends a segment for points startIdx..endIdx, first adding the last vertex of the previous
     * segment so the polylines touch.
     */
    private fun addSegment(
        points: List<TrackPoint>,
        startIdx: Int,
        endIdx: Int,
        output: MutableList<TrackSegment>,
        event: ru.caltarel.geotrail.data.model.RouteEvent? = null
    ) {
        // Empty or out-of-range index pairs produce no segment.
        if (startIdx !in 0..endIdx || endIdx >= points.size) return

        val segmentPoints = mutableListOf<TrackPoint>()
        if (output.isNotEmpty()) {
            val lastPoint = output.last().points.last()
            val firstPoint = points[startIdx]
            // The bridge vertex is skipped when it matches the first point in position and time,
            // which avoids a repeated vertex.
            if (lastPoint.latitude != firstPoint.latitude ||
                lastPoint.longitude != firstPoint.longitude ||
                lastPoint.time != firstPoint.time
            ) {
                segmentPoints.add(lastPoint)
            }
        }

        for (i in startIdx..endIdx) {
            segmentPoints.add(points[i])
        }

        // A one-point run with no bridge vertex is dropped. For example, a normal segment made of
        // point 0 alone is discarded, and the next segment then starts with no bridge.
        if (segmentPoints.size < 2) return

        val sLen = calculateSegmentLength(segmentPoints)
        output.add(TrackSegment(
            points = segmentPoints,
            type = if (event != null) "event" else "normal",
            eventName = event?.type ?: "",
            eventComment = event?.comment ?: "",
            startTime = segmentPoints.first().time,
            endTime = segmentPoints.last().time,
            lengthKm = sLen / 1000.0,
            pointCount = segmentPoints.size
        ))
    }

    /**
     * Writes one polyline record per segment and derives the matching SHX and DBF from the same
     * list, so record numbers line up.
     */
    private fun buildShpSegments(
        segments: List<TrackSegment>, 
        routeName: String
    ): Triple<ByteArray, ByteArray, ByteArray> {
        val numSegments = segments.size
        // The total is in bytes. For example, segments of 3 and 4 points give 100 + 104 + 120 =
        // 324 bytes, which the header stores as 162 words.
        val totalLength = 100 + segments.sumOf { 8 + 48 + 16 * it.points.size }
        
        // The file box spans every vertex of every segment, bridge vertices included.
        var minX = segments.minOf { seg -> seg.points.minOf { it.longitude } }
        var maxX = segments.maxOf { seg -> seg.points.maxOf { it.longitude } }
        var minY = segments.minOf { seg -> seg.points.minOf { it.latitude } }
        var maxY = segments.maxOf { seg -> seg.points.maxOf { it.latitude } }

        // Header
        val header = ByteBuffer.allocate(100).order(ByteOrder.BIG_ENDIAN)
        header.putInt(9994); repeat(5) { header.putInt(0) }
        header.putInt(totalLength / 2)
        header.order(ByteOrder.LITTLE_ENDIAN)
        header.putInt(1000); header.putInt(3) // Type 3: Polyline
        header.putDouble(minX); header.putDouble(minY); header.putDouble(maxX); header.putDouble(maxY)
        repeat(4) { header.putDouble(0.0) }

        val out = java.io.ByteArrayOutputStream().apply { write(header.array()) }
        
        segments.forEachIndexed { idx, segment ->
            val numPoints = segment.points.size
            val recLength = 48 + 16 * numPoints
            val rec = ByteBuffer.allocate(8 + recLength).order(ByteOrder.BIG_ENDIAN)
            rec.putInt(idx + 1) // Record Number
            rec.putInt(recLength / 2) // Content Length
            rec.order(ByteOrder.LITTLE_ENDIAN)
            rec.putInt(3) // Shape Type
            
            // Each record carries its own box, unlike the single-record track where the record box
            // equals the file box.
            val sMinX = segment.points.minOf { it.longitude }
            val sMaxX = segment.points.maxOf { it.longitude }
            val sMinY = segment.points.minOf { it.latitude }
            val sMaxY = segment.points.maxOf { it.latitude }
            
            rec.putDouble(sMinX); rec.putDouble(sMinY); rec.putDouble(sMaxX); rec.putDouble(sMaxY)
            rec.putInt(1) // NumParts
            rec.putInt(numPoints)
            rec.putInt(0) // Part index
            
            segment.points.forEach { p -> rec.putDouble(p.longitude); rec.putDouble(p.latitude) }
            out.write(rec.array())
        }
        
        val shpData = out.toByteArray()
        val shxData = buildShx(segments.size, shpData)
        val dbfData = buildDbfSegments(segments, routeName)
        return Triple(shpData, shxData, dbfData)
    }

    /**
     * Walks the record headers of a finished .shp and writes one 8-byte index entry per record, so
     * the index follows the data as actually written.
     */
    private fun buildShx(numRecords: Int, shpData: ByteArray): ByteArray {
        val shpHeaderInfo = readShpHeaderInfo(shpData)
        val output = java.io.ByteArrayOutputStream()
        var offset = 100
        while (offset + 8 <= shpData.size) {
            val rec = ByteBuffer.wrap(shpData, offset, 8).order(ByteOrder.BIG_ENDIAN)
            rec.int // recordNumber
            val contentLength = rec.int
            // A zero or negative length would stop the walk from moving forward, so scanning ends
            // there.
            if (contentLength <= 0) break
            // Offsets are in 16-bit words. For example, the first record always starts at 50, and
            // a 3-point polyline with content length 48 follows at 50 + 4 + 48 = 102.
            val shxOffset = offset / 2
            val shxEntry = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN)
            shxEntry.putInt(shxOffset)
            shxEntry.putInt(contentLength)
            output.write(shxEntry.array())
            offset += 8 + contentLength * 2
        }
        val entries = output.toByteArray()
        // The file length is 50 words of header plus 4 words per record.
        val shxFilelength = (100 + entries.size) / 2
        val shxHeader = ByteBuffer.allocate(100).order(ByteOrder.BIG_ENDIAN)
        shxHeader.putInt(9994); repeat(5) { shxHeader.putInt(0) }
        shxHeader.putInt(shxFilelength)
        shxHeader.order(ByteOrder.LITTLE_ENDIAN)
        shxHeader.putInt(1000)
        shxHeader.putInt(shpHeaderInfo.shapeType)
        shxHeader.putDouble(shpHeaderInfo.minX)
        shxHeader.putDouble(shpHeaderInfo.minY)
        shxHeader.putDouble(shpHeaderInfo.maxX)
        shxHeader.putDouble(shpHeaderInfo.maxY)
        repeat(4) { shxHeader.putDouble(0.0) }
        return shxHeader.array() + entries
    }

    private fun calculateSegmentLength(points: List<TrackPoint>): Double {
        var sum = 0.0
        for (i in 1 until points.size) {
            sum += LocationUtils.calculateDistance(
                points[i - 1].latitude, points[i - 1].longitude,
                points[i].latitude, points[i].longitude
            )
        }
        return sum
    }

    /**
     * Bytes 32..67 of a shapefile header hold the little-endian shape type followed by Xmin, Ymin,
     * Xmax and Ymax.
     */
    private fun readShpHeaderInfo(shpData: ByteArray): ShpHeaderInfo {
        val buf = ByteBuffer.wrap(shpData).order(ByteOrder.BIG_ENDIAN)
        buf.position(32)
        buf.order(ByteOrder.LITTLE_ENDIAN)
        val shapeType = buf.int
        val minX = buf.double
        val minY = buf.double
        val maxX = buf.double
        val maxY = buf.double
        return ShpHeaderInfo(shapeType, minX, minY, maxX, maxY)
    }

    /**
     * Every character that is not a Latin or Cyrillic letter or a digit becomes an underscore. For
     * example, "Маршрут 1/2" becomes "Маршрут_1_2".
     */
    private fun sanitizeFileName(name: String): String =
        name.replace(Regex("[^a-zA-Z0-9а-яА-ЯёЁ]"), "_")

    /**
     * Describes the coordinates as geographic WGS 84 in degrees, which matches the raw latitude
     * and longitude written to the .shp.
     */
    private fun writePrj(prjFile: File) =
        prjFile.writeText(
            """GEOGCS["WGS 84",DATUM["WGS_1984",SPHEROID["WGS 84",6378137,298.257223563]],PRIMEM["Greenwich",0],UNIT["Degree",0.017453292519943295]]"""
        )

    /**
     * Tells GIS readers to decode the DBF text as UTF-8, matching DBF_CHARSET.
     */
    private fun writeCpg(cpgFile: File) = cpgFile.writeText("UTF-8")

    /**
     * Every layer shares one base name across its five files, which is how shapefile readers group
     * them.
     */
    private fun writeFiles(dir: File, baseName: String, shpData: ByteArray, shxData: ByteArray, dbfData: ByteArray) {
        File(dir, "$baseName.shp").writeBytes(shpData)
        File(dir, "$baseName.shx").writeBytes(shxData)
        File(dir, "$baseName.dbf").writeBytes(dbfData)
        writePrj(File(dir, "$baseName.prj"))
        writeCpg(File(dir, "$baseName.cpg"))
    }
}
