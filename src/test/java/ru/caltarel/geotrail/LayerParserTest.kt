/*
 * Checks LayerParser against KML, KMZ, GPX, GeoJSON and shapefile input. The input comes from
 * resource files under /layers, zip archives built in the test and shapefiles written by
 * AppHost.writeShapefile. Each test parses a file into a FeatureCollection, finds features by
 * their record_id and compares their properties and coordinates. Most tests then check the time
 * range in epoch milliseconds and the start and end points, taken either from the parsed
 * collection or straight from the file. Unreadable or unsupported input must give null from parse
 * and null pairs from the extract functions.
 */
package ru.caltarel.geotrail

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import org.robolectric.RobolectricTestRunner

import ru.caltarel.geotrail.utils.LayerParser

@RunWith(RobolectricTestRunner::class)
class LayerParserTest {

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Test inputs come from the classpath folder /layers; the !! fails the test if a resource is
     * absent.
     */
    private fun res(name: String) = File(javaClass.getResource("/layers/$name")!!.toURI())
    /**
     * Converts an ISO-8601 instant to epoch milliseconds, the unit of the time ranges LayerParser
     * returns.
     */
    private fun ms(iso: String) = Instant.parse(iso).toEpochMilli()
    /**
     * Features are numbered in source order, and parts of a split multi-geometry add a part index,
     * as in 3-0 and 3-1; first throws if no feature matches.
     */
    private fun FeatureCollection.rec(id: String): Feature =
        features()!!.first { it.getStringProperty("record_id") == id }
    /**
     * Missing keys yield null in the list, so one assertion can check both present and absent
     * properties.
     */
    private fun Feature.props(vararg keys: String) = keys.map { getStringProperty(it) }
    /**
     * Coordinates follow GeoJSON order: longitude, latitude, then altitude.
     */
    private fun Point.lla() = listOf(longitude(), latitude(), altitude())
    private fun Feature.line() = (geometry() as LineString).coordinates()

    /**
     * Writes the entries in the given order, one name and byte array each; use closes the stream
     * so the archive is complete before parsing.
     */
    private fun zip(file: File, vararg entries: Pair<String, ByteArray>) =
        ZipOutputStream(file.outputStream()).use { z ->
            entries.forEach { (n, b) -> z.putNextEntry(ZipEntry(n)); z.write(b); z.closeEntry() }
        }

    @Test
    fun kml() {
        val file = res("sample.kml")
        val fc = LayerParser.parse(file)!!
        assertEquals(6, fc.features()!!.size)

        val well = fc.rec("0")
        assertEquals(listOf(37.5, 55.7, 150.0), (well.geometry() as Point).lla())
        // ExtendedData, время, тип точки; из ссылок остаётся только относительная
        assertEquals(listOf("Скважина 1", "12.5", "W-1", "point", "observation", "2024-05-01T08:00:00Z", "photo 1.jpg"),
            well.props("name", "depth", "ident", "geometry_type", "pointType", "time", "attached_files"))
        // The description keeps its raw HTML, including the link that attached_files is taken
        // from.
        assertTrue(well.getStringProperty("description").contains("<a href=\"photo 1.jpg\">"))

        assertEquals(3, fc.rec("1").line().size)
        assertEquals(listOf("line", "event"), fc.rec("1").props("geometry_type", "segmentType"))

        // The outer ring comes first, then the inner ring.
        val area = (fc.rec("2").geometry() as Polygon).coordinates()
        assertEquals(listOf(5, 4), area.map { it.size }) // внутреннее кольцо замкнуто
        assertEquals(area[1].first(), area[1].last())

        // MultiGeometry разложена на две точки с общими свойствами
        assertEquals(listOf(38.1, 56.1), (fc.rec("3-1").geometry() as Point).coordinates())
        assertEquals("Пара", fc.rec("3-0").getStringProperty("name"))

        val track = fc.rec("4") // gx:Track
        assertEquals(listOf(38.3, 56.3, 110.0), track.line()[1].lla())
        // The track's end property equals the upper bound of the time range checked below.
        assertEquals(listOf("normal", "2024-05-01T11:05:00Z"), track.props("segmentType", "end"))

        val time = ms("2024-05-01T06:00:00Z") to ms("2024-05-01T11:05:00Z")
        // The lower bound, 06:00, is earlier than the well's own 08:00 timestamp, so it is set by
        // another feature; the file-based call must agree with the collection-based one.
        assertEquals(time, LayerParser.extractTimeRangeFromFc(fc))
        assertEquals(time, LayerParser.extractTimeRange(file))
        // (широта, долгота): начало линии «Профиль», конец gx:Track
        val ends = (55.70 to 37.50) to (56.3 to 38.3)
        // Endpoints come back as (latitude, longitude), the reverse of the order lla uses.
        assertEquals(ends, LayerParser.extractStartEndPointsFromFeatureCollection(fc))
        assertEquals(ends, LayerParser.extractStartEndPoints(file))
    }

    @Test
    fun kmzGroundOverlays() {
        val kml = """<kml xmlns:gx="http://www.google.com/kml/ext/2.2"><Document>
            <GroundOverlay><name>Орто</name><drawOrder>2</drawOrder><Icon><href>files/ortho.png</href></Icon>
             <LatLonBox><north>56</north><south>55.5</south><east>38</east><west>37</west><rotation>0</rotation></LatLonBox>
            </GroundOverlay>
            <GroundOverlay><Icon><href>files/quad.png</href></Icon>
             <gx:LatLonQuad><coordinates>37,55 38,55 38,56 37,56</coordinates></gx:LatLonQuad></GroundOverlay>
            <Placemark><description><![CDATA[<a href="p_0_IMG%201.jpg">IMG</a> <img src="files/missing.png"/>]]></description>
             <Point><coordinates>37.5,55.7</coordinates></Point></Placemark>
            </Document></kml>"""
        // The upper-case extension checks that KMZ is recognised regardless of case.
        val kmz = tmp.newFile("route.KMZ")
        // These assertions never decode the images; only the entry names matter.
        val png = byteArrayOf(1, 2)
        // The archive stores the photo name with a literal space while the description links it
        // with %20, so the link must be decoded before the lookup; files/missing.png has no entry.
        zip(kmz, "doc.kml" to kml.toByteArray(), "files/ortho.png" to png, "files/quad.png" to png, "p_0_IMG 1.jpg" to png)

        val fc = LayerParser.parse(kmz)!!
        // Three features: the two overlays and then the placemark, with record ids in that order.
        assertEquals(3, fc.features()!!.size)
        val ortho = fc.rec("0")
        // overlay_href keeps the path inside the archive, while overlay_image is only its last
        // segment.
        assertEquals(listOf("ground_overlay", "files/ortho.png", "ortho.png", "Орто"),
            ortho.props("geometry_type", "overlay_href", "overlay_image", "name"))
        assertEquals(listOf(56.0, 55.5, 38.0, 37.0, 0.0, 2.0),
            listOf("north", "south", "east", "west", "rotation", "drawOrder").map { ortho.getNumberProperty(it).toDouble() })
        // The box becomes a closed ring from the south-west corner: (west, south), (east, south),
        // (east, north), (west, north), then back to the start, which gives five positions.
        val ring = (ortho.geometry() as Polygon).coordinates()[0].map { it.coordinates() }
        assertEquals(listOf(listOf(37.0, 55.5), listOf(38.0, 55.5), listOf(38.0, 56.0), listOf(37.0, 56.0), listOf(37.0, 55.5)), ring)

        val quad = fc.rec("1")
        assertEquals(listOf("ground_overlay", "quad.png"), quad.props("geometry_type", "overlay_image"))
        // The four LatLonQuad corners plus the repeated first one make five positions.
        assertEquals(5, (quad.geometry() as Polygon).coordinates()[0].size)

        // Ссылка раскодирована и найдена в архиве, отсутствующий файл отброшен
        assertEquals("p_0_IMG 1.jpg", fc.rec("2").getStringProperty("attached_files"))
        // Overlays and a lone point give no endpoints, and no feature has a time, so both pairs
        // are empty.
        assertEquals(null to null, LayerParser.extractStartEndPointsFromFeatureCollection(fc))
        assertEquals(null to null, LayerParser.extractTimeRangeFromFc(fc))
    }

    @Test
    fun gpx() {
        val file = res("sample.gpx")
        val f = LayerParser.parse(file)!!.features()!!
        // Два trkseg, rte, wpt — в этом порядке
        assertEquals(listOf("line", "line", "line", "point"), f.map { it.getStringProperty("geometry_type") })
        assertEquals(listOf(37.62, 55.76, 150.0), f[0].line()[0].lla())
        assertEquals(listOf("Маршрут 1", "пеший", "2024-06-01T06:00:00Z", "2024-06-01T06:10:00Z"),
            f[0].props("name", "type", "begin", "end"))
        assertEquals("2024-06-01T06:30:00Z", f[1].getStringProperty("end"))
        // The route has a name but no times, so begin is absent.
        assertEquals(listOf("План", null), f[2].props("name", "begin"))

        assertEquals(listOf(37.61, 55.75, 145.5), (f[3].geometry() as Point).lla())
        // The waypoint's record_id is 3 because it follows the three lines.
        assertEquals(listOf("Лагерь", "Стоянка", "observation", "camp.jpg", "3"),
            f[3].props("name", "desc", "pointType", "attached_files", "record_id"))

        // 05:59 is earlier than the first segment's begin of 06:00, so the lower bound comes from
        // another timestamp in the file.
        assertEquals(ms("2024-06-01T05:59:00Z") to ms("2024-06-01T06:30:00Z"), LayerParser.extractTimeRange(file))
        // Трек со временем важнее маршрута без времени
        assertEquals((55.76 to 37.62) to (55.79 to 37.65), LayerParser.extractStartEndPoints(file))
    }

    @Test
    fun geoJson() {
        val fc = LayerParser.parse(res("sample.geojson"))!!
        // A point plus a MultiLineString split into two lines give three features.
        assertEquals(3, fc.features()!!.size)
        val point = fc.rec("0")
        assertEquals(listOf(30.3, 59.9, 5.0), (point.geometry() as Point).lla())
        assertEquals(listOf("Точка", "observation", "point"), point.props("name", "pointType", "geometry_type"))
        assertFalse(point.hasProperty("note")) // null-значение удалено
        // MultiLineString разложен на две линии
        assertEquals(listOf(30.2, 59.2), fc.rec("1-1").line()[0].coordinates())
        // Each part copies the parent's properties and gets its own geometry_type.
        assertEquals(listOf("Линии", "line"), fc.rec("1-1").props("name", "geometry_type"))

        assertEquals(ms("2024-07-01T10:00:00Z") to ms("2024-07-01T12:00:00Z"), LayerParser.extractTimeRangeFromFc(fc))
        // Neither endpoint is the point at latitude 59.9, so the endpoints come from the line
        // features only.
        assertEquals((59.0 to 30.0) to (59.3 to 30.3), LayerParser.extractStartEndPointsFromFeatureCollection(fc))
    }

    @Test
    fun shapefileWithPrj() {
        val shpFile = AppHost.writeShapefile(tmp.newFolder("shp"), "river")

        // single() fails unless exactly one feature is produced.
        val line = LayerParser.parse(shpFile)!!.features()!!.single()
        assertEquals(listOf("Ручей", "line"), line.props("name", "geometry_type"))
        val pts = line.line()
        assertEquals(3, pts.size)
        assertEquals(39.0, pts[0].longitude(), 1e-6)
        assertTrue(pts[0].latitude() in 55.8..56.1)

        val (start, end) = LayerParser.extractStartEndPoints(shpFile)
        // Both endpoints must equal the first and last parsed positions, in (latitude, longitude)
        // order.
        assertEquals(pts[0].latitude() to pts[0].longitude(), start)
        assertEquals(pts[2].latitude() to pts[2].longitude(), end)
        // No time is found in this shapefile, so both bounds are null.
        assertEquals(null to null, LayerParser.extractTimeRange(shpFile))
    }

    @Test
    fun shapefileDeletedDbfRow() {
        val line = listOf(500000.0 to 6200000.0, 500000.0 to 6210000.0)
        // The first DBF name begins with '*', and the feature for that record comes back without a
        // name.
        val shp = AppHost.writeShapefile(tmp.newFolder("del"), "river",
            records = listOf(listOf(line), listOf(line)), names = listOf("*Старый", "Ручей"))
        // Удалённая строка DBF остаётся на своём месте: вторая запись получает вторую строку
        assertEquals(listOf(null, "Ручей"), LayerParser.parse(shp)!!.features()!!.map { it.getStringProperty("name") })
    }

    @Test
    fun shapefileMultiPartRecords() {
        // Линия из двух частей — две линии с атрибутами записи
        val lines = AppHost.writeShapefile(tmp.newFolder("lines"), "river", prj = null,
            records = listOf(listOf(listOf(37.0 to 55.0, 37.1 to 55.0), listOf(38.0 to 56.0, 38.1 to 56.0))))
        // The two parts of record 0 become features 0-0 and 0-1.
        val fc = LayerParser.parse(lines)!!
        assertEquals(listOf(37.0, 37.1), fc.rec("0-0").line().map { it.longitude() })
        assertEquals(listOf(38.0, 38.1), fc.rec("0-1").line().map { it.longitude() })
        assertEquals("Ручей", fc.rec("0-1").getStringProperty("name"))

        // Два острова (по часовой стрелке), у первого — дыра (против часовой)
        fun square(x: Double, y: Double, d: Double) = listOf(x to y, x to y + d, x + d to y + d, x + d to y, x to y)
        // Shape type 5 is the shapefile polygon type; all three rings belong to a single record.
        val islands = AppHost.writeShapefile(tmp.newFolder("islands"), "lake", type = 5, prj = null,
            records = listOf(listOf(square(37.0, 55.0, 1.0), square(37.2, 55.2, 0.2).reversed(), square(39.0, 55.0, 1.0))))
        val multi = LayerParser.parse(islands)!!.features()!!.single().geometry() as MultiPolygon
        // [[5, 5], [5]] means the reversed square inside the first island becomes that island's
        // hole, while the second island is a polygon of its own; every ring has five positions
        // because square closes it.
        assertEquals(listOf(listOf(5, 5), listOf(5)), multi.coordinates().map { p -> p.map { it.size } })
    }

    @Test
    fun shapefileWktPrj() {
        // OGC WKT: AUTHORITY сфероида идёт раньше AUTHORITY самой системы координат
        val utm = """PROJCS["WGS 84 / UTM zone 37N",GEOGCS["WGS 84",DATUM["WGS_1984",""" +
            """SPHEROID["WGS 84",6378137,298.257223563,AUTHORITY["EPSG","7030"]],AUTHORITY["EPSG","6326"]],""" +
            """PRIMEM["Greenwich",0],UNIT["degree",0.0174532925199433],AUTHORITY["EPSG","4326"]],""" +
            """PROJECTION["Transverse_Mercator"],PARAMETER["latitude_of_origin",0],PARAMETER["central_meridian",39],""" +
            """PARAMETER["scale_factor",0.9996],PARAMETER["false_easting",500000],PARAMETER["false_northing",0],""" +
            """UNIT["metre",1,AUTHORITY["EPSG","9001"]],AUTHORITY["EPSG","32637"]]"""
        // In a transverse Mercator projection, a longitude of exactly 39 occurs only at the false
        // easting of 500000 in a zone centred on 39°, so the parser must use the projection
        // parameters from this WKT.
        val shp = AppHost.writeShapefile(tmp.newFolder("utm"), "river", prj = utm)
        assertEquals(39.0, LayerParser.parse(shp)!!.features()!!.single().line()[0].longitude(), 1e-6)

        // ESRI WKT: Меркатор с центральным меридианом и сдвигом; Web Mercator — на сфере
        val gcs = """GEOGCS["GCS_WGS_1984",DATUM["D_WGS_1984",SPHEROID["WGS_1984",6378137.0,298.257223563]],""" +
            """PRIMEM["Greenwich",0.0],UNIT["Degree",0.0174532925199433]]"""
        // Spherical Mercator northing for latitude 56° with radius 6378137: R · ln(tan(π/4 +
        // φ/2)).
        val y = 6378137 * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(56.0) / 2)) // 56° на сфере
        // A single record with a single two-point part, 10 km apart in easting at that northing.
        val line = listOf(listOf(listOf(500000.0 to y, 510000.0 to y)))
        val merc = AppHost.writeShapefile(tmp.newFolder("merc"), "river", records = line,
            prj = """PROJCS["Mercator_39",$gcs,PROJECTION["Mercator"],PARAMETER["False_Easting",500000.0],""" +
                """PARAMETER["False_Northing",0.0],PARAMETER["Central_Meridian",39.0],UNIT["Meter",1.0]]""")
        // Only the longitude is checked: easting 500000 equals the false easting, so it must map
        // to the central meridian of 39° whatever the ellipsoid.
        assertEquals(39.0, LayerParser.parse(merc)!!.features()!!.single().line()[0].longitude(), 1e-6)
        val web = AppHost.writeShapefile(tmp.newFolder("web"), "river", records = line,
            prj = """PROJCS["WGS_1984_Web_Mercator_Auxiliary_Sphere",$gcs,PROJECTION["Mercator_Auxiliary_Sphere"],""" +
                """PARAMETER["Central_Meridian",0.0],PARAMETER["Auxiliary_Sphere_Type",0.0],UNIT["Meter",1.0]]""")
        // The latitude comes back as 56° only if the Web Mercator inverse uses the sphere, because
        // y was computed on one; an ellipsoidal inverse would give a different value.
        assertEquals(56.0, LayerParser.parse(web)!!.features()!!.single().line()[0].latitude(), 1e-6)
    }

    @Test
    fun malformedOrUnsupportedGiveNull() {
        // The XML is cut off in the middle of the document.
        val broken = tmp.newFile("broken.kml").apply { writeText("<kml><Placemark><name>x</name><Point><coordinates>1,2") }
        assertNull(LayerParser.parse(broken))
        // The extract functions return null pairs for such input instead of throwing.
        assertEquals(null to null, LayerParser.extractTimeRange(broken))
        assertEquals(null to null, LayerParser.extractStartEndPoints(broken))

        // A .kmz that is not a zip, and a zip without any .kml entry, both give null.
        assertNull(LayerParser.parse(tmp.newFile("fake.kmz").apply { writeText("not a zip") }))
        assertNull(LayerParser.parse(tmp.newFile("nokml.kmz").also { zip(it, "a.png" to byteArrayOf(1)) }))
        assertNull(LayerParser.parse(tmp.newFile("bad.geojson").apply { writeText("[1, 2") }))
        // A well-formed GPX with no tracks, routes or waypoints gives null, not an empty
        // collection.
        assertNull(LayerParser.parse(tmp.newFile("empty.gpx").apply { writeText("<gpx version=\"1.1\"/>") }))
        assertNull(LayerParser.parse(tmp.newFile("notes.txt").apply { writeText("hello") }))
        // A file that does not exist gives null rather than an exception.
        assertNull(LayerParser.parse(File(tmp.root, "missing.kml")))
    }
}
