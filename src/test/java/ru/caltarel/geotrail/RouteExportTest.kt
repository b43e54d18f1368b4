/*
 * Tests, under Robolectric, how a finished route is exported from the drawer's route menu as KMZ,
 * an SHP zip, GPX or an Excel zip, and how it is copied into the imported layers. setUp writes one
 * route, built by route(), as JSON into the app storage before MainActivity starts, then empties
 * the queues of started activities. Each test then drives the menus through openRouteMenu and
 * export or exportAdded, and reads back what the share chooser offers with sharedFile. The archive
 * contents are then taken apart with unzip and dbf. Menu items are picked by position, so the test
 * indexes depend on the order of items in each dialog.
 */
package ru.caltarel.geotrail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.TimeZone
import java.util.zip.ZipInputStream
import javax.xml.parsers.DocumentBuilderFactory

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.ui.main.MainActivity

/** Export of a finished route from the drawer's route menu, and its copy in the layers. */
@RunWith(RobolectricTestRunner::class)
class RouteExportTest {

    /**
     * Set in setUp; every helper and test reads the activity through this field.
     */
    private lateinit var main: MainActivity
    /**
     * Bytes written as the outcrop's photo file; exports must carry them unchanged, which is
     * checked with assertArrayEquals.
     */
    private val photo = byteArrayOf(-1, -40, -1, -32, 1, 2, 3, -1, -39)
    /**
     * Base time in milliseconds; track fixes, observations and events are offsets from it in steps
     * of 60_000 ms (one minute).
     */
    private val t0 = 1_796_112_000_000L

    /**
     * A finished route: four track points a minute apart with altitudes, a stop in the middle,
     * an outcrop with a photo and a spring whose photo is gone from the storage.
     */
    private fun route(): RouteModel {
        // Only IMG_1 is written into this folder; IMG_2 is referenced by the spring but never
        // created, so that photo is absent when exporting.
        val media = File(AppHost.geotrail, "Routes/Media_r1").apply { mkdirs() }
        val photoFile = File(media, "IMG_1.jpg").apply { writeBytes(photo) }
        // Fixes step 0.001° in latitude at longitude 37.0, with times t0 plus 0, 1, 2 and 3
        // minutes. The stop runs from t0+1 min to t0+2 min, so it covers fixes 1 and 2. The
        // outcrop lies on fix 1 and the spring on fix 3.
        return RouteModel(
            id = "r1", name = "Маршрут у реки", date = "01.12.2026 09:50", endDate = "01.12.2026 12:30",
            status = "Завершен", objectName = "Река Быстрая", workType = "Геологическая съёмка",
            executor = "Иванов Иван Иванович", finishComment = "Работы выполнены", routeDistance = 330.0,
            trackPoints = listOf(55.0 to 150.0, 55.001 to 152.5, 55.002 to 155.0, 55.003 to 153.0).mapIndexed { i, (lat, alt) ->
                TrackPoint(latitude = lat, longitude = 37.0, altitude = alt, time = t0 + i * 60_000L)
            },
            observationPoints = listOf(
                ObservationPoint(id = "p1", name = "Обнажение", latitude = 55.001, longitude = 37.0, altitude = 152.5,
                    type = "Г", author = "Петров", comment = "Известняк", timestamp = t0 + 60_000L,
                    photoPaths = listOf(photoFile.path)),
                ObservationPoint(id = "p2", name = "Родник", latitude = 55.003, longitude = 37.0, type = "В",
                    timestamp = t0 + 180_000L, photoPaths = listOf(File(media, "IMG_2.jpg").path))
            ),
            events = listOf(RouteEvent(startTime = t0 + 60_000L, endTime = t0 + 120_000L, type = "Остановка"))
        )
    }

    /**
     * Runs before each test, so every test starts with the same stored route r1.
     */
    @Before
    fun setUp() {
        AppHost.acceptedInstall()
        // Written before startMain so the route is on disk when the activity first loads routes.
        File(AppHost.geotrail, "Routes/r1.json").writeText(Gson().toJson(route()))
        main = AppHost.startMain()
        // The drawer can only be filled once init has ended and routes are loaded; the helpers
        // below rely on that.
        AppHost.runUntil { !main.initInProgress && main.routesLoaded }
        // The start's permission request.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // Plain starts and starts for result are queued separately, so both are emptied; later
        // reads then see only what the export itself starts.
        while (shadowOf(main).nextStartedActivityForResult != null) Unit
    }

    /** The drawer row of the route named [name] → its menu. */
    private fun openRouteMenu(name: String = "Маршрут у реки") {
        // The list gets a fixed measure and layout so the RecyclerView binds its rows in the
        // headless test; without it findViewHolderForAdapterPosition returns null. single() fails
        // if no row, or more than one row, carries the name.
        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 600, 2400)
        (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.tv_route_name).text == name }
            .findViewById<View>(R.id.btn_route_menu).performClick()
    }

    /** Route menu → "Экспорт" → format [kind] → share (0) or save (1). */
    private fun export(kind: Int, action: Int) {
        // Position 2 is "Экспорт" in the route menu. Format positions, judging by the file names
        // the tests expect, are 0 KMZ, 1 SHP, 2 GPX and 3 Excel.
        openRouteMenu()
        AppHost.pickItem(2) // "Экспорт"
        AppHost.pickItem(kind)
        AppHost.pickItem(action)
    }

    /** The file the share chooser offers, with its name checked. */
    private fun sharedFile(name: String): ByteArray {
        // The intent is captured inside the condition because nextStartedActivity removes what it
        // returns; calling it a second time would give the next one or null.
        var started: Intent? = null
        AppHost.runUntil { shadowOf(main).nextStartedActivity?.also { started = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        // The chooser wraps the real ACTION_SEND in EXTRA_INTENT; the subject carries the file
        // name, and the stream URI is read through the content resolver.
        val send = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(name, send.getStringExtra(Intent.EXTRA_SUBJECT))
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        return main.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    }

    /**
     * Reads entries in order; readBytes stops at the end of the current entry. A repeated entry
     * name keeps its last content, and an empty archive gives an empty map.
     */
    private fun unzip(bytes: ByteArray): Map<String, ByteArray> = ZipInputStream(bytes.inputStream()).use { zip ->
        generateSequence { zip.nextEntry }.associate { it.name to zip.readBytes() }
    }

    /** Field names and records (trimmed texts) of a .dbf. */
    private fun dbf(bytes: ByteArray): Pair<List<String>, List<List<String>>> {
        // The dBase header is little-endian: the record count is an int at offset 4, and the
        // header and record lengths are shorts at offsets 8 and 10.
        val buf = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        val count = buf.getInt(4)
        val headerLength = buf.getShort(8).toInt()
        val recordLength = buf.getShort(10).toInt()
        // Field descriptors are 32 bytes each, starting at 32, and stop before the header's final
        // terminator byte. With three fields the header length is 32+3·32+1 = 129, giving offsets
        // 32, 64 and 96. The name is 11 NUL-padded bytes, and the length is an unsigned byte at
        // +16.
        val fields = (32 until headerLength - 1 step 32).map { off ->
            String(bytes, off, 11).trimEnd('\u0000') to (bytes[off + 16].toInt() and 0xFF)
        }
        // The +1 skips each record's leading deletion-flag byte; pos then moves by each field's
        // length in turn. Values are decoded as UTF-8 and trimmed of NUL and space padding.
        val records = (0 until count).map { r ->
            var pos = headerLength + r * recordLength + 1
            fields.map { (_, len) -> String(bytes, pos, len, Charsets.UTF_8).trim('\u0000', ' ').also { pos += len } }
        }
        return fields.map { it.first } to records
    }

    @Test
    fun kmzSharedHoldsTrackPointsTheirDataAndThePhoto() {
        export(kind = 0, action = 0)
        // The expected name shows that spaces in the route name become underscores and the route
        // id is appended.
        val kmz = unzip(sharedFile("Маршрут_у_реки_r1.kmz"))
        // The spring's photo is missing from the storage: it is left out and the export goes on.
        assertEquals(setOf("doc.kml", "point_0_photo_IMG_1.jpg"), kmz.keys)
        assertArrayEquals(photo, kmz["point_0_photo_IMG_1.jpg"])
        val kml = String(kmz["doc.kml"]!!)
        // KML coordinates run longitude, latitude, altitude, one fix per line in track order.
        assertTrue(kml.contains(" 37.0,55.0,150.0\n 37.0,55.001,152.5\n 37.0,55.002,155.0\n 37.0,55.003,153.0\n"))
        assertTrue(kml.contains("<name>Трек (событие: Остановка)</name>"))
        assertTrue(kml.contains("<name>Обнажение</name>") && kml.contains("<name>Родник</name>"))
        assertTrue(kml.contains("<coordinates>37.0,55.001,152.5</coordinates>"))
        assertTrue(kml.contains("<td><b>Автор:</b></td><td>Петров</td>") && kml.contains("<td>Известняк</td>"))
        // The description links the photo by its entry name, a path relative to doc.kml inside the
        // archive.
        assertTrue(kml.contains("<li>📷 <a href=\"point_0_photo_IMG_1.jpg\">point_0_photo_IMG_1.jpg</a></li>"))
        assertTrue(kml.contains("Комментарий к завершению: Работы выполнены"))
    }

    @Test
    fun gpxSavedToTheChosenPlaceHasTheTrackAndAWaypointPerPoint() {
        // Action 1 saves: the app asks for a location with ACTION_CREATE_DOCUMENT, and the test
        // answers with a file URI under the storage.
        export(kind = 2, action = 1)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.intent.action)
        assertEquals("application/gpx+xml", request.intent.type)
        assertEquals("Маршрут_у_реки_r1.gpx", request.intent.getStringExtra(Intent.EXTRA_TITLE))
        val target = File(AppHost.storage, "Download/route.gpx").apply { parentFile!!.mkdirs() }
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(target)))
        // The test waits for the target file to have content before it checks the toast and reads
        // the file.
        AppHost.runUntil { target.length() > 0 }
        assertEquals("Файл сохранён", ShadowToast.getTextOfLatestToast())

        val gpx = target.readText()
        // lon is fixed at 37.0 in the pattern; it captures lat, ele and time for each trkpt in
        // document order.
        val trkpts = Regex("<trkpt lat=\"([\\d.]+)\" lon=\"37.0\">\\s*<ele>([\\d.]+)</ele>\\s*<time>([^<]+)</time>")
            .findAll(gpx).map { it.groupValues.drop(1) }.toList()
        assertEquals(listOf("55.0", "55.001", "55.002", "55.003"), trkpts.map { it[0] })
        assertEquals(listOf("150.0", "152.5", "155.0", "153.0"), trkpts.map { it[1] })
        // Four distinct times show that every fix keeps its own timestamp.
        assertEquals(4, trkpts.map { it[2] }.distinct().size)
        // Only observations become waypoints, one each in list order. The pattern also needs ele
        // and time, so both are written for the spring too.
        val wpts = Regex("<wpt lat=\"([\\d.]+)\"[^>]*>\\s*<ele>[^<]+</ele>\\s*<time>[^<]+</time>\\s*<name>([^<]+)</name>").findAll(gpx).map { it.groupValues.drop(1) }.toList()
        assertEquals(listOf(listOf("55.001", "Обнажение"), listOf("55.003", "Родник")), wpts)
        // The description joins type, author and comment with "; ".
        assertTrue(gpx.contains("<desc>Тип: Г; Автор: Петров; Комментарий: Известняк</desc>"))
    }

    @Test
    fun gpxTrackTimesAreUtcOnADeviceInMoscowTime() {
        // The default time zone is shared across the JVM, so it is restored in finally even if the
        // export fails.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"))
        val gpx = try {
            export(kind = 2, action = 0)
            String(sharedFile("Маршрут_у_реки_r1.gpx"))
        } finally {
            TimeZone.setDefault(zone)
        }
        // The Z suffix means the GPX time must be UTC. Moscow is UTC+3, so a time written in local
        // time would read three hours later.
        assertTrue(gpx.contains("<time>2026-12-01T08:00:00Z</time>"))
    }

    /** Adds [r] to the drawer and shares it in format [kind]. */
    private fun exportAdded(r: RouteModel, kind: Int) {
        // The route is stored through LocalDataManager and the drawer is reloaded. The test waits
        // for two rows (r1 plus the new one), and the menu is then found by the new name.
        LocalDataManager.getInstance(main).createRoute(r)
        main.loadRoutesIntoDrawer()
        AppHost.runUntil { main.findViewById<RecyclerView>(R.id.rv_drawer_routes).adapter!!.itemCount == 2 }
        openRouteMenu(r.name)
        AppHost.pickItem(2)
        AppHost.pickItem(kind)
        AppHost.pickItem(0)
    }

    @Test
    fun kmzStaysWellFormedWhenAnEventCommentHoldsAnAmpersand() {
        // A bare & would make the KML invalid XML; the parser throws on it, so a successful parse
        // shows the comment was escaped.
        val events = listOf(RouteEvent(startTime = t0 + 60_000L, endTime = t0 + 120_000L, type = "Остановка", comment = "Дождь & ветер"))
        exportAdded(route().copy(id = "r2", name = "Дождь", events = events), kind = 0)
        val kml = unzip(sharedFile("Дождь_r2.kmz"))["doc.kml"]!!
        val doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(kml.inputStream())
        // textContent returns the unescaped text, so the original ampersand is what is matched.
        assertTrue(doc.documentElement.textContent.contains("Комментарий: Дождь & ветер"))
    }

    @Test
    fun shpZipHoldsPointTrackAndSegmentShapefilesWithTheirFields() {
        // Three shapefile sets are expected, each with the cpg, dbf, prj, shp and shx files.
        export(kind = 1, action = 0)
        val zip = unzip(sharedFile("Маршрут_у_реки_r1_shp.zip"))
        assertEquals(listOf("points", "track_continuous", "track_segments").flatMap { base ->
            listOf("cpg", "dbf", "prj", "shp", "shx").map { "$base.$it" }
        }.toSet(), zip.keys)

        val (pointFields, points) = dbf(zip["points.dbf"]!!)
        val at = { row: List<String>, field: String -> row[pointFields.indexOf(field)] }
        assertEquals(listOf("Обнажение", "Родник"), points.map { at(it, "NAME") })
        assertEquals(listOf("Г", "В"), points.map { at(it, "TYPE") })
        assertEquals("Петров", at(points[0], "AUTHOR"))
        // LAT is written with eight decimals.
        assertEquals("55.00100000", at(points[0], "LAT"))
        // Both points report 1 photo, although the spring's file is absent, so PHOTOS follows the
        // listed paths.
        assertEquals(listOf("1", "1"), points.map { at(it, "PHOTOS") })

        val (trackFields, track) = dbf(zip["track_continuous.dbf"]!!)
        assertEquals("Маршрут у реки", track.single()[trackFields.indexOf("NAME")])
        assertEquals("4", track.single()[trackFields.indexOf("POINTS")])
        // routeDistance is 330.0 m, so LENGTH_KM is 330/1000 with three decimals: 0.330.
        assertEquals("0.330", track.single()[trackFields.indexOf("LENGTH_KM")])

        val (segFields, segments) = dbf(zip["track_segments.dbf"]!!)
        // The lone point before the stop makes no polyline of its own.
        assertEquals(listOf("Остановка", ""), segments.map { it[segFields.indexOf("EVENT_NAME")] })
        // The shape type is the little-endian int at offset 32 of a .shp header; 1 is Point and 3
        // is PolyLine.
        val shapeType = { name: String -> ByteBuffer.wrap(zip[name]!!).order(ByteOrder.LITTLE_ENDIAN).getInt(32) }
        assertEquals(listOf(1, 3, 3), listOf("points.shp", "track_continuous.shp", "track_segments.shp").map(shapeType))
    }

    @Test
    fun shpSegmentAfterAnEventBetweenTwoFixesKeepsTheNextFix() {
        // This event lies between fix 1 (t0+1 min) and fix 2 (t0+2 min), so no fix falls inside
        // it.
        val events = listOf(RouteEvent(startTime = t0 + 90_000L, endTime = t0 + 100_000L, type = "Дождь"))
        exportAdded(route().copy(id = "r3", name = "Дождь", events = events), kind = 1)
        val (segFields, segments) = dbf(unzip(sharedFile("Дождь_r3_shp.zip"))["track_segments.dbf"]!!)
        // The counts add up to five from four fixes, so one fix is counted in both segments and
        // fix 2 after the event is not dropped.
        assertEquals(listOf("2", "3"), segments.map { it[segFields.indexOf("POINTS")] })
    }

    @Test
    fun excelZipHoldsTheWorkbookOfRouteAndPointsAndTheMedia() {
        export(kind = 3, action = 0)
        val zip = unzip(sharedFile("Маршрут_у_реки_r1_excel.zip"))
        // Media go under files/, named with the point id, a photo number starting at 1, and the
        // original file name; the spring's absent photo adds no entry.
        assertEquals(setOf("route.xlsx", "files/p1_photo_1_IMG_1.jpg"), zip.keys)
        assertArrayEquals(photo, zip["files/p1_photo_1_IMG_1.jpg"])

        val xlsx = unzip(zip["route.xlsx"]!!).mapValues { String(it.value) }
        assertTrue(xlsx.keys.containsAll(listOf("[Content_Types].xml", "_rels/.rels", "xl/_rels/workbook.xml.rels")))
        assertEquals(listOf("Маршрут", "Точки"), Regex("<sheet name=\"([^\"]+)\"").findAll(xlsx["xl/workbook.xml"]!!).map { it.groupValues[1] }.toList())
        // A cell holds either a <v> value or an inline <is><t> string; only one of the two groups
        // matches, so joining them gives the cell text.
        fun rows(sheet: String) = Regex("<row[^>]*>(.*?)</row>").findAll(xlsx[sheet]!!).map { row ->
            Regex("<c r=\"([A-Z]+)\\d+\"[^>]*>(?:<v>([^<]*)</v>|<is><t[^>]*>([^<]*)</t></is>)</c>").findAll(row.groupValues[1])
                .associate { it.groupValues[1] to (it.groupValues[2] + it.groupValues[3]) }
        }.toList()
        // The route sheet is read as label/value pairs from columns A and B.
        val routeRows = rows("xl/worksheets/sheet1.xml").associate { it["A"] to it["B"] }
        assertEquals("Маршрут у реки", routeRows["Название"])
        assertEquals("Завершен", routeRows["Статус"])
        assertEquals("Работы выполнены", routeRows["Комментарий к завершению"])
        val points = rows("xl/worksheets/sheet2.xml")
        // Three rows: a header row plus one row per observation, so points[1] is the outcrop.
        assertEquals(3, points.size)
        assertEquals(listOf("1", "Обнажение", "Г", "55.001", "37.0", "152.5"), listOf("A", "B", "C", "D", "E", "F").map { points[1][it] })
        assertEquals("files/p1_photo_1_IMG_1.jpg", points[1]["M"])
        assertEquals("Родник", points[2]["B"])
        // The spring has no column M because its photo was not exported.
        assertEquals(null, points[2]["M"])
    }

    @Test
    fun copyToLayersAddsALayerShownOnTheMapWithoutOverwritingAnEarlierCopy() {
        val layersDir = File(AppHost.geotrail, "layers")
        // A missing config file gives an empty list, so the first wait starts from zero.
        fun layers(): List<ImportedLayer> = File(layersDir, "layers_config.json").takeIf { it.exists() }
            ?.let { Gson().fromJson<List<ImportedLayer>>(it.readText(), object : TypeToken<List<ImportedLayer>>() {}.type) }
            .orEmpty()
        // The second copy must take a new name with suffix _1 and a matching .kmz instead of
        // replacing the first.
        repeat(2) { copy ->
            openRouteMenu()
            AppHost.pickItem(3) // "Добавить копию в слои"
            AppHost.runUntil { layers().size == copy + 1 }
        }
        assertEquals(listOf("Маршрут_у_реки", "Маршрут_у_реки_1"), layers().map { it.name })
        assertEquals(listOf("Маршрут_у_реки.kmz", "Маршрут_у_реки_1.kmz").map { File(layersDir, it).path }, layers().map { it.filePath })
        // The toast checked is the one for the second copy.
        AppHost.runUntil { ShadowToast.getTextOfLatestToast() == "Добавлено в слои: Маршрут_у_реки_1 (2 точек, 2 файлов)" }

        val style = main.mapFragment!!.map!!.style!!
        val layer = layers().first()
        // The map source id is layer_source_ plus the layer id; the test waits until the style has
        // it before querying.
        AppHost.runUntil { style.getSource("layer_source_${layer.id}") != null }
        val features = style.getSourceAs<GeoJsonSource>("layer_source_${layer.id}")!!.querySourceFeatures(null)
        assertTrue(features.any { it.getStringProperty("name") == "Обнажение" })
        // The copy must show both the observations as named features and the track as a
        // LineString.
        assertTrue(features.any { it.geometry()!!.type() == "LineString" })
    }

    @Test
    fun exportIsOfferedOnlyForAFinishedRouteAndAnEmptyOneReportsNoData() {
        val data = LocalDataManager.getInstance(main)
        // An "Активный" route and a finished route with no track and no observations are added
        // beside r1, so the test waits for three rows.
        data.createRoute(route().copy(id = "a1", name = "Идёт", status = "Активный"))
        data.createRoute(route().copy(id = "e1", name = "Пустой", trackPoints = emptyList(), observationPoints = emptyList()))
        main.loadRoutesIntoDrawer()
        AppHost.runUntil { main.findViewById<RecyclerView>(R.id.rv_drawer_routes).adapter!!.itemCount == 3 }
        fun menuLabels(): List<String> {
            val adapter = AppHost.dialog().listView.adapter
            return (0 until adapter.count).map { adapter.getItem(it).toString() }
        }

        openRouteMenu("Идёт")
        assertFalse(menuLabels().contains("Экспорт"))
        // The first menu is closed so that the next dialog read is the empty route's menu.
        AppHost.dialog().dismiss()

        openRouteMenu("Пустой")
        // An empty finished route still offers export in the same position.
        assertEquals("Экспорт", menuLabels()[2])
        AppHost.pickItem(2)
        AppHost.pickItem(1) // SHP
        AppHost.pickItem(0)
        // Exporting it as SHP ends in an error toast, and no share activity is started.
        assertEquals("Ошибка экспорта: Нет данных для экспорта", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(main).nextStartedActivity)
    }
}
