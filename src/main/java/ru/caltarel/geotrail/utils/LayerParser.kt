/*
 * Reads a map layer file into a MapLibre FeatureCollection, choosing a reader by extension and
 * handing shp files to ShpParser unchanged. KML and KMZ go through a pull parser that reads each
 * Placemark or GroundOverlay whole into a small Node tree. GPX tracks are read segment by segment,
 * and GeoJSON is split into simple geometries. Every reader tags its features with string
 * properties such as geometry_type and record_id, and copies names, times and relative media links
 * into properties. Two helpers then derive an epoch-millisecond time range and the first and last
 * line coordinates, from either a file or an already parsed collection.
 */
package ru.caltarel.geotrail.utils

import android.util.Log
import android.util.Xml
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.io.InputStream
import java.net.URLDecoder
import java.nio.charset.Charset
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.zip.ZipFile
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.Geometry
import org.maplibre.geojson.GeometryCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.MultiPoint
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import org.maplibre.geojson.gson.GeometryGeoJson
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * LayerParser — чтение слоёв в FeatureCollection; формат по расширению: kml, kmz, gpx,
 * geojson/json, shp (через [ShpParser]). Свойства фич:
 *  - "geometry_type": point | line | polygon | ground_overlay; "record_id": "3" или "3-1"
 *  - "pointType" = "observation" у точек; "segmentType" = "event" (styleUrl с "event") | "normal"
 *  - "name", "description"/"desc", ExtendedData и простые поля GPX — строками
 *  - "time", "begin"/"end" — ISO-8601 как в файле; высота — в координате точки
 *  - "attached_files" — относительные ссылки на медиа через ";" (для KMZ — только из архива)
 *  - ground overlay: Polygon по LatLonBox (без поворота) или gx:LatLonQuad, "overlay_href"
 *    (href из Icon), "overlay_image" (имя файла), north/south/east/west/rotation, drawOrder
 */
object LayerParser {

    private const val TAG = "LayerParser"

    /** Свойства, из которых берётся временной диапазон (строки ISO-8601 или массивы строк). */
    private val TIME_KEYS = listOf("time", "timestamp", "when", "begin", "end", "coordTimes")

    /**
     * Captures the value of an href or src attribute in either quote style, so description HTML
     * like <img src="files/a.jpg"> yields files/a.jpg.
     */
    private val LINK_REGEX = Regex("""(?:href|src)\s*=\s*["']([^"']+)["']""", RegexOption.IGNORE_CASE)
    /**
     * Matches a scheme prefix such as http: at the start of a link. A single-letter drive prefix
     * like C: also matches, so such paths are excluded too.
     */
    private val SCHEME_REGEX = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:")
    /**
     * Collapses whitespace around commas so that "30.1, 59.9" stays one token when coordinates are
     * later split on whitespace.
     */
    private val COMMA_REGEX = Regex("\\s*,\\s*")
    private val SPACE_REGEX = Regex("\\s+")

    // ── Публичный API

    /** Разбирает файл слоя. null — файл не найден, формат не поддержан, ошибка или нет объектов. */
    fun parse(file: File): FeatureCollection? {
        // Directories and missing paths return null before any reader runs.
        if (!file.isFile) return null.also { Log.e(TAG, "Файл не найден: ${file.absolutePath}") }
        // The shp and unsupported branches return from parse directly, so they skip the
        // empty-result check and the success log below.
        val features = try {
            when (file.extension.lowercase()) {
                "kml" -> file.inputStream().use { parseKml(it, KmlContext(null, "")) }
                "kmz" -> parseKmz(file)
                "gpx" -> file.inputStream().use { parseGpx(it) }
                "geojson", "json" -> parseGeoJson(file.readText())
                "shp" -> return ShpParser.parse(file)
                else -> return null.also { Log.w(TAG, "Неподдерживаемый формат: ${file.name}") }
            }
        } catch (e: Exception) {
            // Any exception, such as broken XML, bad JSON or an I/O error, discards the whole file
            // rather than returning partial features.
            return null.also { Log.e(TAG, "Ошибка разбора ${file.name}", e) }
        }
        // parseKmz yields null when the archive has no KML. The other readers yield an empty list
        // when nothing parses, and both cases end here as null.
        if (features.isNullOrEmpty()) return null.also { Log.w(TAG, "В ${file.name} не найдено объектов") }
        Log.d(TAG, "${file.name}: прочитано ${features.size} объектов")
        return FeatureCollection.fromFeatures(features)
    }

    /** Начало и конец (epoch ms) по меткам времени файла; null — меток нет. */
    fun extractTimeRange(file: File): Pair<Long?, Long?> =
        parse(file)?.let { extractTimeRangeFromFc(it) } ?: (null to null)

    /**
     * Gathers every parseable timestamp of every feature and takes the minimum and maximum
     * independently. For example, time "2020-01-01T00:00:00Z" on one feature and end "2020-01-02"
     * on another give 1577836800000 to 1577923200000. With no timestamps both ends are null.
     */
    fun extractTimeRangeFromFc(fc: FeatureCollection): Pair<Long?, Long?> {
        val times = mutableListOf<Long>()
        fc.features()?.forEach { f ->
            val props = f.properties() ?: return@forEach
            // Array values such as coordTimes are walked recursively, and strings that fail to
            // parse are skipped.
            for (key in TIME_KEYS) collectTimes(props.get(key), times)
        }
        return times.minOrNull() to times.maxOrNull()
    }

    /** Первая и последняя точка трека как пары (широта, долгота). */
    fun extractStartEndPoints(file: File): Pair<Pair<Double, Double>?, Pair<Double, Double>?> =
        parse(file)?.let { extractStartEndPointsFromFeatureCollection(it) } ?: (null to null)

    /**
     * Берутся линии (LineString/MultiLineString); если у части линий есть время, то только
     * они (трек GPX важнее маршрута rte). Точки и полигоны не учитываются.
     */
    fun extractStartEndPointsFromFeatureCollection(
        fc: FeatureCollection
    ): Pair<Pair<Double, Double>?, Pair<Double, Double>?> {
        // Pairs each line feature with its coordinates. MultiLineString parts are concatenated in
        // order, and features with no coordinates are dropped.
        val lines = fc.features().orEmpty().mapNotNull { f ->
            val coords = when (val g = f.geometry()) {
                is LineString -> g.coordinates()
                is MultiLineString -> g.coordinates().flatten()
                else -> null
            }
            if (coords.isNullOrEmpty()) null else f to coords
        }
        // A line counts as timed if any of the time keys holds a non-null value. For GPX this
        // means a track or route that had at least one point time.
        val timed = lines.filter { (f, _) -> TIME_KEYS.any { f.hasNonNullValueForProperty(it) } }
        val track = timed.ifEmpty { lines }
        if (track.isEmpty()) return null to null
        // Start is the first coordinate of the first kept line, and end is the last coordinate of
        // the last one, in feature order. The result is (latitude, longitude), the reverse of
        // GeoJSON order.
        val start = track.first().second.first()
        val end = track.last().second.last()
        return (start.latitude() to start.longitude()) to (end.latitude() to end.longitude())
    }

    // ── Время

    private fun collectTimes(el: JsonElement?, out: MutableList<Long>) {
        // Only string primitives are parsed. Numeric timestamps and objects are ignored.
        when {
            el == null || el.isJsonNull -> Unit
            el.isJsonArray -> el.asJsonArray.forEach { collectTimes(it, out) }
            el.isJsonPrimitive && el.asJsonPrimitive.isString -> parseTime(el.asString)?.let(out::add)
        }
    }

    /** ISO-8601: со смещением или Z; без смещения и дата без времени считаются UTC. */
    private fun parseTime(raw: String): Long? {
        // A space at index 10 becomes T, so "2021-05-03 12:00:00" parses like
        // "2021-05-03T12:00:00".
        val s = raw.trim().let { if (it.length > 10 && it[10] == ' ') it.replaceFirst(' ', 'T') else it }
        if (s.isEmpty()) return null
        // Tries three formats in turn: with an offset, local date-time read as UTC, then date only
        // at UTC midnight. "2021-05-03" fails the first two and yields midnight of that day.
        return runCatching { OffsetDateTime.parse(s).toInstant().toEpochMilli() }
            .recoverCatching { LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli() }
            .recoverCatching { LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli() }
            .getOrNull()
    }

    // ── XML: небольшое дерево для одного Placemark / wpt / trkpt

    private class Node(val name: String, val attrs: Map<String, String>) {
        /**
         * Children keep document order. text collects every TEXT event, including whitespace
         * between child elements, which is why value() trims.
         */
        val children = ArrayList<Node>()
        val text = StringBuilder()
        /**
         * Returns only the first child with that name, so repeated elements beyond the first are
         * not seen through child or text.
         */
        fun child(n: String): Node? = children.firstOrNull { it.name == n }
        fun text(n: String): String? = child(n)?.value()
        fun value(): String? = text.toString().trim().takeIf { it.isNotEmpty() }
        fun findAll(n: String, out: MutableList<Node> = mutableListOf()): List<Node> {
            // Searches depth-first but does not descend into a node that already matches, so
            // nested matches under a match are not collected.
            for (c in children) if (c.name == n) out.add(c) else c.findAll(n, out)
            return out
        }
    }

    /** Пространства имён не обрабатываются: префиксы (gx:, kml:) отбрасываются в [local]. */
    private fun newParser(input: InputStream): XmlPullParser = Xml.newPullParser().apply {
        // With namespace processing off, names keep their prefixes, such as gx:Track, and local()
        // strips them before any comparison.
        setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        setInput(input, null)
    }

    /**
     * A name without a colon is returned whole.
     */
    private fun local(name: String) = name.substringAfter(':')

    /** Читает элемент на текущем START_TAG целиком, до его END_TAG. */
    private fun readNode(p: XmlPullParser): Node {
        // Precondition: the parser is on a START_TAG. On return it sits on the matching END_TAG,
        // so the caller's next() moves past the element. Attribute prefixes are stripped as well.
        val node = Node(local(p.name), (0 until p.attributeCount).associate {
            local(p.getAttributeName(it)) to p.getAttributeValue(it)
        })
        while (true) {
            // Events other than these four are skipped.
            when (p.next()) {
                XmlPullParser.START_TAG -> node.children.add(readNode(p))
                XmlPullParser.TEXT -> node.text.append(p.text)
                XmlPullParser.END_TAG -> return node
                // A truncated document throws, and parse catches this and returns null for the
                // file.
                XmlPullParser.END_DOCUMENT -> throw XmlPullParserException("Неожиданный конец документа")
            }
        }
    }

    /** Переходит к следующему дочернему START_TAG; false — достигнут END_TAG текущего элемента. */
    private fun nextChild(p: XmlPullParser): Boolean {
        // When this returns true the parser sits on a child START_TAG, and the caller must consume
        // that child fully before calling again. A false result has consumed the parent's END_TAG.
        while (true) {
            when (p.next()) {
                XmlPullParser.START_TAG -> return true
                XmlPullParser.END_TAG -> return false
                XmlPullParser.END_DOCUMENT -> throw XmlPullParserException("Неожиданный конец документа")
            }
        }
    }

    /**
     * Expects lon, lat and optionally an altitude as the third part. Callers may pass alt
     * explicitly instead. Out-of-range values reject the point: ["30.3","59.9","12"] gives a 3D
     * point, while a latitude of 100 gives null.
     */
    private fun point(parts: List<String>, alt: Double? = parts.getOrNull(2)?.toDoubleOrNull()): Point? {
        val lon = parts.getOrNull(0)?.toDoubleOrNull() ?: return null
        val lat = parts.getOrNull(1)?.toDoubleOrNull() ?: return null
        if (lat !in -90.0..90.0 || lon !in -180.0..180.0) return null
        return if (alt != null) Point.fromLngLat(lon, lat, alt) else Point.fromLngLat(lon, lat)
    }

    /**
     * Closes a ring by repeating its first point. Rings shorter than three points are returned
     * unchanged, and callers reject them by size.
     */
    private fun closeRing(ring: List<Point>): List<Point> =
        if (ring.size >= 3 && ring.first() != ring.last()) ring + ring.first() else ring

    /**
     * Anything that is not a Point or LineString is labelled polygon, including a MultiPolygon
     * kept whole by flatten.
     */
    private fun typeOf(g: Geometry) = when (g) { is Point -> "point"; is LineString -> "line"; else -> "polygon" }

    /** Относительные ссылки (без схемы, "#" и "/") → "attached_files" через ";". */
    private fun addAttached(props: JsonObject, links: List<String>, ctx: KmlContext) {
        // Keeps relative links only, resolves them against the context, and removes duplicates in
        // first-seen order. For example, photos/a.jpg is kept, while #top, /abs and anything with
        // a scheme are dropped.
        val found = links.map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") && !it.startsWith("/") && !SCHEME_REGEX.containsMatchIn(it) }
            .mapNotNull { ctx.resolve(it) }.distinct()
        // addProperty replaces any attached_files value already copied from ExtendedData.
        if (found.isNotEmpty()) props.addProperty("attached_files", found.joinToString(";"))
    }

    // ── KML / KMZ

    /** [zipEntries] — имена файлов KMZ (null для KML), [kmlDir] — папка KML внутри архива. */
    private class KmlContext(val zipEntries: Set<String>?, val kmlDir: String) {
        /**
         * A single counter across the Placemarks and GroundOverlays of one parse, so record ids
         * are unique per file. Skipped elements still use up a number.
         */
        var index = 0
        private val baseNames = zipEntries?.map { it.substringAfterLast('/').lowercase() }?.toSet()

        /** Для KMZ ссылка остаётся, только если такой файл есть в архиве. */
        fun resolve(link: String): String? {
            // For plain KML every link passes through unchanged.
            if (zipEntries == null) return link
            // Decoding turns percent escapes and plus signs into characters. Malformed escapes
            // yield null and only the raw link is tried.
            val decoded = runCatching { URLDecoder.decode(link, "UTF-8") }.getOrNull()
            // Returns the first candidate, raw then decoded, that matches an entry exactly,
            // relative to the KML folder, or by case-insensitive file name. For example, with
            // entry doc/img a.jpg and kmlDir doc, the link img%20a.jpg returns "img a.jpg". The
            // candidate itself is returned, not the archive path.
            return listOfNotNull(link, decoded).firstOrNull { c ->
                c in zipEntries || "$kmlDir/$c" in zipEntries ||
                    baseNames!!.contains(c.substringAfterLast('/').lowercase())
            }
        }
    }

    private fun parseKmz(file: File): List<Feature>? {
        // Имена в старых архивах бывают в CP866 — тогда UTF-8 не откроется
        val zip = runCatching {
            // Listing the entries forces every name to decode as UTF-8. If that throws, the
            // archive is closed and reopened as CP866, and errors from the reopen propagate to
            // parse.
            ZipFile(file, Charsets.UTF_8).apply {
                try { entries().toList() } catch (e: Exception) { close(); throw e }
            }
        }.getOrElse { ZipFile(file, Charset.forName("CP866")) }
        zip.use {
            // Directory entries are excluded from both the KML search and link resolution.
            val names = zip.entries().asSequence().filter { !it.isDirectory }.map { it.name }.toList()
            // doc.kml matches only at the archive root, because entry names include the path.
            // Otherwise the least nested .kml wins, with ties going to the first in archive order.
            val kml = names.firstOrNull { it.equals("doc.kml", ignoreCase = true) }
                ?: names.filter { it.endsWith(".kml", ignoreCase = true) }.minByOrNull { n -> n.count { it == '/' } }
                ?: return null.also { Log.e(TAG, "В KMZ нет KML-файла: ${file.name}") }
            Log.d(TAG, "KMZ ${file.name}: читаю $kml, файлов в архиве ${names.size}")
            // A root-level KML gets an empty folder string.
            val ctx = KmlContext(names.toSet(), kml.substringBeforeLast('/', ""))
            return zip.getInputStream(zip.getEntry(kml)).use { parseKml(it, ctx) }
        }
    }

    private fun parseKml(input: InputStream, ctx: KmlContext): List<Feature> {
        val p = newParser(input)
        val out = mutableListOf<Feature>()
        // Every START_TAG is examined, so Placemarks inside Document or Folder at any depth are
        // found. readNode consumes each match whole, so its inner elements are not scanned again.
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.eventType != XmlPullParser.START_TAG) continue
            when (local(p.name)) {
                "Placemark" -> out += placemark(readNode(p), ctx)
                "GroundOverlay" -> groundOverlay(readNode(p), ctx)?.let(out::add)
            }
        }
        return out
    }

    /** name, description (+ ссылки на медиа), TimeStamp → "time", TimeSpan → "begin"/"end". */
    private fun commonProps(n: Node, props: JsonObject, ctx: KmlContext) {
        // Runs after ExtendedData, so these keys overwrite same-named data fields.
        n.text("name")?.let { props.addProperty("name", it) }
        n.text("description")?.let { d ->
            props.addProperty("description", d)
            // Media links are taken only from href and src attributes inside the description text.
            addAttached(props, LINK_REGEX.findAll(d).map { it.groupValues[1] }.toList(), ctx)
        }
        n.child("TimeStamp")?.text("when")?.let { props.addProperty("time", it) }
        n.child("TimeSpan")?.let { ts ->
            ts.text("begin")?.let { props.addProperty("begin", it) }
            ts.text("end")?.let { props.addProperty("end", it) }
        }
    }

    private fun placemark(pm: Node, ctx: KmlContext): List<Feature> {
        // The id is taken before geometry is checked, so a Placemark without geometry still
        // consumes a number.
        val id = ctx.index++
        val props = JsonObject()
        // ExtendedData первыми: стандартные name/description их перекрывают
        pm.child("ExtendedData")?.let { ext ->
            for (d in ext.findAll("Data") + ext.findAll("SimpleData")) {
                // Data and SimpleData without a name attribute are skipped. Data takes its <value>
                // child and SimpleData its own text. Repeated keys keep the last value, and
                // SimpleData is applied after Data.
                val key = d.attrs["name"] ?: continue
                (d.text("value") ?: d.value())?.let { props.addProperty(key, it) }
            }
        }
        commonProps(pm, props, ctx)

        // Only direct children are scanned, and collectGeometry itself descends through
        // multi-geometries.
        val geoms = mutableListOf<Geometry>()
        val times = mutableListOf<String>()
        pm.children.forEach { collectGeometry(it, geoms, times) }
        // gx:Track times fill begin and end only when TimeSpan did not. Across a MultiTrack, begin
        // is the first time of the first track and end the last time of the last.
        if (times.isNotEmpty() && !props.has("begin")) {
            props.addProperty("begin", times.first())
            props.addProperty("end", times.last())
        }
        if (geoms.isEmpty()) Log.d(TAG, "Placemark #$id без поддерживаемой геометрии пропущен")
        // Any styleUrl containing "event", in any case, marks this Placemark's lines as event
        // segments.
        val event = pm.text("styleUrl")?.contains("event", ignoreCase = true) == true

        // Each geometry gets its own deep copy of the properties, so per-feature additions do not
        // leak between siblings.
        return geoms.mapIndexed { i, g ->
            Feature.fromGeometry(g, props.deepCopy()).apply {
                addStringProperty("geometry_type", typeOf(g))
                // A Placemark numbered 3 with two geometries yields record ids "3-0" and "3-1",
                // while a single geometry yields "3".
                addStringProperty("record_id", if (geoms.size > 1) "$id-$i" else "$id")
                // LinearRing also arrives as a LineString, so it receives a segmentType too.
                // Polygons get neither property.
                when (g) {
                    is Point -> addStringProperty("pointType", "observation")
                    is LineString -> addStringProperty("segmentType", if (event) "event" else "normal")
                    else -> Unit
                }
            }
        }
    }

    /** MultiGeometry / gx:MultiTrack раскладываются на отдельные геометрии. */
    private fun collectGeometry(n: Node, out: MutableList<Geometry>, times: MutableList<String>) {
        // Names are already stripped of prefixes, so gx:Track and gx:MultiTrack arrive as Track
        // and MultiTrack. A Point keeps only its first valid coordinate.
        when (n.name) {
            "Point" -> coords(n.text("coordinates")).firstOrNull()?.let(out::add)
            "LineString", "LinearRing" -> coords(n.text("coordinates"))
                .takeIf { it.size >= 2 }?.let { out += LineString.fromLngLats(it) }
            "Polygon" -> {
                // The first outerBoundaryIs comes first, followed by every innerBoundaryIs. Rings
                // with fewer than four points after closing are dropped, and if the outer ring is
                // dropped the first inner ring ends up first.
                val boundaries = listOfNotNull(n.child("outerBoundaryIs")) +
                    n.children.filter { it.name == "innerBoundaryIs" }
                val rings = boundaries.flatMap { b -> b.children.filter { it.name == "LinearRing" } }
                    .map { closeRing(coords(it.text("coordinates"))) }
                    .filter { it.size >= 4 }
                if (rings.isNotEmpty()) out += Polygon.fromLngLats(rings)
            }
            "Track" -> {
                // gx:coord separates lon, lat and alt with spaces, not commas.
                val pts = n.children.filter { it.name == "coord" }
                    .mapNotNull { c -> c.value()?.let { point(it.split(SPACE_REGEX)) } }
                if (pts.size >= 2) out += LineString.fromLngLats(pts)
                // Times are collected whether or not the matching coord parsed, so their count may
                // differ from the number of points.
                times += n.children.filter { it.name == "when" }.mapNotNull { it.value() }
            }
            "MultiGeometry", "MultiTrack" -> n.children.forEach { collectGeometry(it, out, times) }
        }
    }

    /** "lon,lat[,alt]" через пробелы; пробелы вокруг запятых допускаются. */
    private fun coords(text: String?): List<Point> =
        text?.trim()?.replace(COMMA_REGEX, ",")?.split(SPACE_REGEX)
            ?.mapNotNull { point(it.split(',')) }.orEmpty()

    /**
     * The id is consumed before validation, just as in placemark.
     */
    private fun groundOverlay(n: Node, ctx: KmlContext): Feature? {
        val id = ctx.index++
        val href = n.child("Icon")?.text("href")
        val box = n.child("LatLonBox")
        // Only sides that parse as numbers are kept, so a box missing any side fails the size
        // check below.
        val nsew = box?.let { b -> listOf("north", "south", "east", "west").mapNotNull { b.text(it)?.toDoubleOrNull() } }
        val ring = if (nsew != null) {
            // Builds a closed axis-aligned ring. North 60, south 59, east 31 and west 30 give
            // (30,59), (31,59), (31,60), (30,60), (30,59). Rotation is stored but not applied.
            nsew.takeIf { it.size == 4 }?.let { (no, so, ea, we) ->
                listOf(we to so, ea to so, ea to no, we to no, we to so).map { (x, y) -> Point.fromLngLat(x, y) }
            }
        } else {
            // gx:LatLonQuad is consulted only when there is no LatLonBox. Its four corners become
            // five points after closing, and any other count rejects the overlay.
            n.child("LatLonQuad")?.let { closeRing(coords(it.text("coordinates"))) }?.takeIf { it.size == 5 }
        }
        if (href == null || ring == null) return null.also { Log.w(TAG, "GroundOverlay #$id без href или границ пропущен") }
        val props = JsonObject()
        commonProps(n, props, ctx)
        props.addProperty("geometry_type", "ground_overlay")
        props.addProperty("overlay_href", href)
        // The file name is taken from the last path segment: files/map.png gives map.png. The href
        // is not passed through link resolution.
        props.addProperty("overlay_image", href.substringAfterLast('/'))
        box?.let { b ->
            for (k in listOf("north", "south", "east", "west", "rotation")) {
                // Box values are stored as JSON numbers, unlike the string properties of other
                // features.
                b.text(k)?.toDoubleOrNull()?.let { props.addProperty(k, it) }
            }
        }
        n.text("drawOrder")?.toIntOrNull()?.let { props.addProperty("drawOrder", it) }
        props.addProperty("record_id", "$id")
        return Feature.fromGeometry(Polygon.fromLngLats(listOf(ring)), props)
    }

    // ── GPX

    private val NO_ZIP = KmlContext(null, "")

    /** Порядок результата: треки (по одному LineString на trkseg), маршруты, путевые точки. */
    private fun parseGpx(input: InputStream): List<Feature> {
        val p = newParser(input)
        // record_id is assigned only after the three lists are joined, so numbering follows output
        // order. Two track segments and one waypoint give "0", "1" and "2".
        val tracks = mutableListOf<Feature>()
        val routes = mutableListOf<Feature>()
        val waypoints = mutableListOf<Feature>()
        // Only top-level wpt, rte and trk start tags matter here. wpt and rte are read whole,
        // while trk is handed to readTrack still positioned on its start tag.
        while (p.next() != XmlPullParser.END_DOCUMENT) {
            if (p.eventType != XmlPullParser.START_TAG) continue
            when (local(p.name)) {
                "wpt" -> {
                    val n = readNode(p)
                    // A waypoint with invalid coordinates is skipped by continue. ele is left out
                    // of the properties because it becomes the altitude.
                    waypoints += Feature.fromGeometry(gpxPoint(n) ?: continue, gpxProps(n.children.filter { it.name != "ele" }))
                        .apply { addStringProperty("geometry_type", "point"); addStringProperty("pointType", "observation") }
                }
                "rte" -> {
                    val n = readNode(p)
                    // Route times come only from points that have them, so they are not aligned
                    // with the points list.
                    val pts = n.children.filter { it.name == "rtept" }
                    gpxLine(pts.mapNotNull { gpxPoint(it) }, pts.mapNotNull { it.text("time") },
                        gpxProps(n.children.filter { it.name != "rtept" }))?.let(routes::add)
                }
                "trk" -> readTrack(p, tracks)
            }
        }
        // Треки читаются потоково: trkpt не держатся в дереве целиком
        return (tracks + routes + waypoints).onEachIndexed { i, f -> f.addStringProperty("record_id", "$i") }
    }

    private fun readTrack(p: XmlPullParser, out: MutableList<Feature>) {
        // Precondition: the parser is on the trk START_TAG. The loop ends on the trk END_TAG, and
        // every non-trkseg child (name, desc, link and so on) becomes metadata.
        val meta = mutableListOf<Node>()
        val segments = mutableListOf<Pair<List<Point>, List<String>>>()
        while (nextChild(p)) {
            if (local(p.name) != "trkseg") {
                meta += readNode(p)
                continue
            }
            // Points are read one trkpt Node at a time into flat lists, so no tree of the whole
            // segment is kept.
            val pts = mutableListOf<Point>()
            val times = mutableListOf<String>()
            while (nextChild(p)) {
                val n = readNode(p)
                // Other children of trkseg, such as extensions, are read and discarded.
                if (n.name != "trkpt") continue
                // A time is recorded only for a point with valid coordinates.
                gpxPoint(n)?.let { pt -> pts += pt; n.text("time")?.let(times::add) }
            }
            segments += pts to times
        }
        // Properties are built after the loop, so metadata placed after the segments still
        // applies. All segments share one object, and gpxLine deep-copies it.
        val props = gpxProps(meta)
        segments.forEach { (pts, times) -> gpxLine(pts, times, props)?.let(out::add) }
    }

    /**
     * A missing lat or lon becomes an empty string, which fails to parse, so the point is null.
     */
    private fun gpxPoint(n: Node): Point? =
        point(listOf(n.attrs["lon"].orEmpty(), n.attrs["lat"].orEmpty()), n.text("ele")?.toDoubleOrNull())

    /** Простые дочерние элементы (name, desc, time, type, sym...) — строками; <link href> — в медиа. */
    private fun gpxProps(children: List<Node>): JsonObject {
        // Elements with children, such as extensions, are skipped, and a repeated name keeps its
        // last value. Only link href attributes feed attached_files.
        val props = JsonObject()
        val links = mutableListOf<String>()
        for (c in children) {
            if (c.name == "link") c.attrs["href"]?.let(links::add)
            else if (c.children.isEmpty()) c.value()?.let { props.addProperty(c.name, it) }
        }
        // With no archive, links are filtered only by the scheme, # and / rules.
        addAttached(props, links, NO_ZIP)
        return props
    }

    private fun gpxLine(pts: List<Point>, times: List<String>, props: JsonObject): Feature? {
        // Fewer than two points yields no feature, so short segments vanish silently.
        if (pts.size < 2) return null
        return Feature.fromGeometry(LineString.fromLngLats(pts), props.deepCopy()).apply {
            // begin and end are the first and last available time strings, kept exactly as in the
            // file.
            if (times.isNotEmpty()) {
                addStringProperty("begin", times.first())
                addStringProperty("end", times.last())
            }
            addStringProperty("geometry_type", "line")
            addStringProperty("segmentType", "normal")
        }
    }

    // ── GeoJSON

    /**
     * FeatureCollection, одиночный Feature или голая геометрия. MultiPoint, MultiLineString и
     * GeometryCollection раскладываются на простые фичи (MapRenderer рисует только их и
     * MultiPolygon); свойства со значением null удаляются.
     */
    private fun parseGeoJson(text: String): List<Feature> {
        // A root that is not a JSON object makes asJsonObject throw, and parse turns that into
        // null.
        val root = JsonParser.parseString(text).asJsonObject
        // Any type other than FeatureCollection or Feature is treated as a bare geometry.
        val source = when (root.get("type")?.asString) {
            "FeatureCollection" -> FeatureCollection.fromJson(text).features().orEmpty()
            "Feature" -> listOf(Feature.fromJson(text))
            else -> listOf(Feature.fromGeometry(GeometryGeoJson.fromJson(text)))
        }
        val out = mutableListOf<Feature>()
        source.forEachIndexed { i, f ->
            val props = f.properties()?.deepCopy() ?: JsonObject()
            // Null-valued keys are collected first and removed afterwards, so the entry set is not
            // modified while it is being iterated.
            props.entrySet().filter { it.value.isJsonNull }.map { it.key }.forEach { props.remove(it) }
            // A feature with null geometry yields no output but still consumes its index i.
            val parts = flatten(f.geometry())
            parts.forEachIndexed { j, g ->
                out += Feature.fromGeometry(g, props.deepCopy(), f.id()).apply {
                    if (!hasProperty("geometry_type")) addStringProperty("geometry_type", typeOf(g))
                    // Existing properties win over the defaults. For example, a second feature (i
                    // = 1) holding a MultiPoint of three points gives record ids "1-0", "1-1" and
                    // "1-2", each with pointType observation.
                    if (!hasProperty("record_id")) addStringProperty("record_id", if (parts.size > 1) "$i-$j" else "$i")
                    if (g is Point && !hasProperty("pointType")) addStringProperty("pointType", "observation")
                }
            }
        }
        return out
    }

    /**
     * MultiPolygon falls into the else branch and stays whole. GeometryCollections are flattened
     * recursively, including nested ones.
     */
    private fun flatten(g: Geometry?): List<Geometry> = when (g) {
        null -> emptyList()
        is MultiPoint -> g.coordinates()
        is MultiLineString -> g.lineStrings()
        is GeometryCollection -> g.geometries().flatMap { flatten(it) }
        else -> listOf(g)
    }
}
