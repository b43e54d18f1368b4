package ru.caltarel.geotrail

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import org.robolectric.RobolectricTestRunner

import ru.caltarel.geotrail.utils.LayerParser

@RunWith(RobolectricTestRunner::class)
class LayerParserTest {

    @get:Rule
    val tmp = TemporaryFolder()

    private fun res(name: String) = File(javaClass.getResource("/layers/$name")!!.toURI())

    private fun ms(iso: String) = Instant.parse(iso).toEpochMilli()

    private fun FeatureCollection.byRecord(id: String): Feature =
        features()!!.first { it.getStringProperty("record_id") == id }

    private fun assertLonLat(lon: Double, lat: Double, p: Point) {
        assertEquals(lon, p.longitude(), 1e-9)
        assertEquals(lat, p.latitude(), 1e-9)
    }

    @Test
    fun kmlPlacemarksGeometriesPropertiesAndTime() {
        val file = res("sample.kml")
        val fc = LayerParser.parse(file)!!
        assertEquals(6, fc.features()!!.size)

        val well = fc.byRecord("0")
        val wellPt = well.geometry() as Point
        assertLonLat(37.5, 55.7, wellPt)
        assertEquals(150.0, wellPt.altitude(), 1e-9)
        assertEquals("Скважина 1", well.getStringProperty("name"))
        assertTrue(well.getStringProperty("description").contains("<a href=\"photo 1.jpg\">"))
        assertEquals("12.5", well.getStringProperty("depth"))
        assertEquals("W-1", well.getStringProperty("ident"))
        assertEquals("point", well.getStringProperty("geometry_type"))
        assertEquals("observation", well.getStringProperty("pointType"))
        assertEquals("2024-05-01T08:00:00Z", well.getStringProperty("time"))
        // Только относительная ссылка, https отброшен
        assertEquals("photo 1.jpg", well.getStringProperty("attached_files"))

        val profile = fc.byRecord("1")
        assertEquals(3, (profile.geometry() as LineString).coordinates().size)
        assertEquals("event", profile.getStringProperty("segmentType"))
        assertEquals("line", profile.getStringProperty("geometry_type"))

        val area = fc.byRecord("2").geometry() as Polygon
        assertEquals(2, area.coordinates().size)
        assertEquals(5, area.coordinates()[0].size)
        // Внутреннее кольцо замкнуто парсером
        assertEquals(4, area.coordinates()[1].size)
        assertEquals(area.coordinates()[1].first(), area.coordinates()[1].last())
        assertEquals("polygon", fc.byRecord("2").getStringProperty("geometry_type"))

        // MultiGeometry разложена на две точки с общими свойствами
        assertLonLat(38.0, 56.0, fc.byRecord("3-0").geometry() as Point)
        assertLonLat(38.1, 56.1, fc.byRecord("3-1").geometry() as Point)
        assertEquals("Пара", fc.byRecord("3-1").getStringProperty("name"))

        val track = fc.byRecord("4")
        assertEquals(2, (track.geometry() as LineString).coordinates().size)
        assertEquals("normal", track.getStringProperty("segmentType"))
        assertEquals("2024-05-01T11:05:00Z", track.getStringProperty("end"))

        val expectedTime = ms("2024-05-01T06:00:00Z") to ms("2024-05-01T11:05:00Z")
        assertEquals(expectedTime, LayerParser.extractTimeRangeFromFc(fc))
        assertEquals(expectedTime, LayerParser.extractTimeRange(file))
        // (широта, долгота): начало линии «Профиль», конец gx:Track
        val ends = (55.70 to 37.50) to (56.3 to 38.3)
        assertEquals(ends, LayerParser.extractStartEndPointsFromFeatureCollection(fc))
        assertEquals(ends, LayerParser.extractStartEndPoints(file))
    }

    @Test
    fun kmzGroundOverlaysAndMediaLinks() {
        val kml = """<?xml version="1.0" encoding="UTF-8"?>
            <kml xmlns="http://www.opengis.net/kml/2.2" xmlns:gx="http://www.google.com/kml/ext/2.2"><Document>
             <GroundOverlay><name>Ортофото</name><drawOrder>2</drawOrder><Icon><href>files/ortho.png</href></Icon>
              <LatLonBox><north>56.0</north><south>55.5</south><east>38.0</east><west>37.0</west><rotation>0</rotation></LatLonBox>
             </GroundOverlay>
             <GroundOverlay><name>Квад</name><Icon><href>files/quad.png</href></Icon>
              <gx:LatLonQuad><coordinates>37,55 38,55 38,56 37,56</coordinates></gx:LatLonQuad>
             </GroundOverlay>
             <Placemark><name>Точка 1</name>
              <description><![CDATA[<a href="point_0_photo_IMG%201.jpg">IMG 1.jpg</a> <img src="files/missing.png"/>]]></description>
              <Point><coordinates>37.5,55.7</coordinates></Point>
             </Placemark>
            </Document></kml>"""
        val kmz = tmp.newFile("route.KMZ")
        ZipOutputStream(kmz.outputStream()).use { zip ->
            for ((name, bytes) in listOf(
                "doc.kml" to kml.toByteArray(),
                "files/ortho.png" to byteArrayOf(1, 2, 3),
                "files/quad.png" to byteArrayOf(4, 5),
                "point_0_photo_IMG 1.jpg" to byteArrayOf(6)
            )) {
                zip.putNextEntry(ZipEntry(name)); zip.write(bytes); zip.closeEntry()
            }
        }

        val fc = LayerParser.parse(kmz)!!
        assertEquals(3, fc.features()!!.size)

        val ortho = fc.byRecord("0")
        assertEquals("ground_overlay", ortho.getStringProperty("geometry_type"))
        assertEquals("files/ortho.png", ortho.getStringProperty("overlay_href"))
        assertEquals("ortho.png", ortho.getStringProperty("overlay_image"))
        assertEquals("Ортофото", ortho.getStringProperty("name"))
        assertEquals(56.0, ortho.getNumberProperty("north").toDouble(), 0.0)
        assertEquals(55.5, ortho.getNumberProperty("south").toDouble(), 0.0)
        assertEquals(38.0, ortho.getNumberProperty("east").toDouble(), 0.0)
        assertEquals(37.0, ortho.getNumberProperty("west").toDouble(), 0.0)
        assertEquals(0.0, ortho.getNumberProperty("rotation").toDouble(), 0.0)
        assertEquals(2, ortho.getNumberProperty("drawOrder").toInt())
        val ring = (ortho.geometry() as Polygon).coordinates()[0]
        assertEquals(5, ring.size)
        assertLonLat(37.0, 55.5, ring[0])
        assertLonLat(38.0, 56.0, ring[2])
        assertEquals(ring.first(), ring.last())

        val quad = fc.byRecord("1")
        assertEquals("ground_overlay", quad.getStringProperty("geometry_type"))
        assertEquals("quad.png", quad.getStringProperty("overlay_image"))
        assertEquals(5, (quad.geometry() as Polygon).coordinates()[0].size)

        // Ссылка раскодирована и найдена в архиве, отсутствующий файл отброшен
        val point = fc.byRecord("2")
        assertEquals("point_0_photo_IMG 1.jpg", point.getStringProperty("attached_files"))

        // Нет линий и времени — нет и диапазонов
        assertEquals(null to null, LayerParser.extractStartEndPointsFromFeatureCollection(fc))
        assertEquals(null to null, LayerParser.extractTimeRangeFromFc(fc))
    }

    @Test
    fun gpxTracksRoutesWaypoints() {
        val file = res("sample.gpx")
        val fc = LayerParser.parse(file)!!
        val features = fc.features()!!
        // Два trkseg, один rte, одна wpt — в этом порядке
        assertEquals(listOf("line", "line", "line", "point"), features.map { it.getStringProperty("geometry_type") })

        val seg1 = features[0]
        val seg1Pts = (seg1.geometry() as LineString).coordinates()
        assertEquals(2, seg1Pts.size)
        assertLonLat(37.62, 55.76, seg1Pts[0])
        assertEquals(150.0, seg1Pts[0].altitude(), 1e-9)
        assertEquals("Маршрут 1", seg1.getStringProperty("name"))
        assertEquals("пеший", seg1.getStringProperty("type"))
        assertEquals("2024-06-01T06:00:00Z", seg1.getStringProperty("begin"))
        assertEquals("2024-06-01T06:10:00Z", seg1.getStringProperty("end"))
        assertEquals("2024-06-01T06:30:00Z", features[1].getStringProperty("end"))

        assertEquals("План", features[2].getStringProperty("name"))
        assertNull(features[2].getStringProperty("begin"))

        val wpt = features[3]
        val wptPt = wpt.geometry() as Point
        assertLonLat(37.61, 55.75, wptPt)
        assertEquals(145.5, wptPt.altitude(), 1e-9)
        assertEquals("Лагерь", wpt.getStringProperty("name"))
        assertEquals("Стоянка", wpt.getStringProperty("desc"))
        assertEquals("observation", wpt.getStringProperty("pointType"))
        assertEquals("camp.jpg", wpt.getStringProperty("attached_files"))
        assertEquals("3", wpt.getStringProperty("record_id"))

        assertEquals(ms("2024-06-01T05:59:00Z") to ms("2024-06-01T06:30:00Z"), LayerParser.extractTimeRange(file))
        // Трек со временем важнее маршрута без времени
        assertEquals((55.76 to 37.62) to (55.79 to 37.65), LayerParser.extractStartEndPoints(file))
    }

    @Test
    fun geoJsonMultiGeometriesFlattened() {
        val file = res("sample.geojson")
        val fc = LayerParser.parse(file)!!
        assertEquals(3, fc.features()!!.size)

        val point = fc.byRecord("0")
        assertEquals(5.0, (point.geometry() as Point).altitude(), 1e-9)
        assertEquals("Точка", point.getStringProperty("name"))
        assertFalse(point.hasProperty("note"))
        assertEquals("observation", point.getStringProperty("pointType"))
        assertEquals("point", point.getStringProperty("geometry_type"))

        val second = fc.byRecord("1-1")
        assertTrue(second.geometry() is LineString)
        assertEquals("Линии", second.getStringProperty("name"))
        assertEquals("line", second.getStringProperty("geometry_type"))

        assertEquals(ms("2024-07-01T10:00:00Z") to ms("2024-07-01T12:00:00Z"), LayerParser.extractTimeRangeFromFc(fc))
        assertEquals((59.0 to 30.0) to (59.3 to 30.3), LayerParser.extractStartEndPointsFromFeatureCollection(fc))
    }

    @Test
    fun shapefileDelegatesToShpParserWithPrj() {
        val dir = tmp.newFolder("shp")
        // Полилиния в UTM 37N: x=500000 лежит на осевом меридиане 39°
        val xy = listOf(500000.0 to 6200000.0, 500000.0 to 6210000.0, 510000.0 to 6210000.0)
        val content = ByteBuffer.allocate(44 + 4 + 16 * xy.size).order(ByteOrder.LITTLE_ENDIAN).apply {
            putInt(3)
            repeat(4) { putDouble(0.0) }
            putInt(1); putInt(xy.size); putInt(0)
            xy.forEach { (x, y) -> putDouble(x); putDouble(y) }
        }.array()
        val shp = ByteBuffer.allocate(100 + 8 + content.size).apply {
            order(ByteOrder.BIG_ENDIAN); putInt(9994); position(24); putInt((100 + 8 + content.size) / 2)
            order(ByteOrder.LITTLE_ENDIAN); putInt(1000); putInt(3)
            position(100); order(ByteOrder.BIG_ENDIAN); putInt(1); putInt(content.size / 2); put(content)
        }.array()
        val shpFile = File(dir, "river.SHP").apply { writeBytes(shp) }

        val name = "Ручей".toByteArray(Charsets.UTF_8)
        val dbf = ByteBuffer.allocate(32 + 32 + 1 + 1 + 20 + 1).order(ByteOrder.LITTLE_ENDIAN).apply {
            put(3); put(124); put(1); put(1); putInt(1); putShort(65); putShort(21)
            position(32); put("NAME".toByteArray()); position(32 + 11); put('C'.code.toByte())
            position(32 + 16); put(20)
            position(64); put(0x0D); put(' '.code.toByte()); put(name)
            position(65 + 21); put(0x1A)
        }.array()
        File(dir, "river.dbf").writeBytes(dbf)
        File(dir, "river.prj").writeText("+proj=utm +zone=37 +datum=WGS84 +units=m +no_defs")

        val fc = LayerParser.parse(shpFile)
        assertNotNull(fc)
        val line = fc!!.features()!!.single()
        assertEquals("Ручей", line.getStringProperty("name"))
        assertEquals("line", line.getStringProperty("geometry_type"))
        val pts = (line.geometry() as LineString).coordinates()
        assertEquals(3, pts.size)
        assertEquals(39.0, pts[0].longitude(), 1e-6)
        assertTrue(pts[0].latitude() in 55.8..56.1)

        val (start, end) = LayerParser.extractStartEndPoints(shpFile)
        assertEquals(pts[0].latitude(), start!!.first, 1e-9)
        assertEquals(39.0, start.second, 1e-6)
        assertEquals(pts[2].longitude(), end!!.second, 1e-9)
        assertTrue(end.second > 39.0)
        assertEquals(null to null, LayerParser.extractTimeRange(shpFile))
    }

    @Test
    fun malformedOrUnsupportedFilesGiveNull() {
        val broken = tmp.newFile("broken.kml").apply {
            writeText("<kml><Document><Placemark><name>x</name><Point><coordinates>1,2")
        }
        assertNull(LayerParser.parse(broken))
        assertEquals(null to null, LayerParser.extractTimeRange(broken))
        assertEquals(null to null, LayerParser.extractStartEndPoints(broken))

        assertNull(LayerParser.parse(tmp.newFile("fake.kmz").apply { writeText("not a zip") }))
        val noKml = tmp.newFile("empty.kmz")
        ZipOutputStream(noKml.outputStream()).use { it.putNextEntry(ZipEntry("a.png")); it.write(1); it.closeEntry() }
        assertNull(LayerParser.parse(noKml))
        assertNull(LayerParser.parse(tmp.newFile("bad.geojson").apply { writeText("[1, 2") }))
        assertNull(LayerParser.parse(tmp.newFile("empty.gpx").apply { writeText("<gpx version=\"1.1\"/>") }))
        assertNull(LayerParser.parse(tmp.newFile("notes.txt").apply { writeText("hello") }))
        assertNull(LayerParser.parse(File(tmp.root, "missing.kml")))
    }
}
