/*
 * Converts a shapefile set (the .shp geometry file plus the optional .dbf attributes and .prj
 * projection text that share its base name) into a MapLibre FeatureCollection in WGS84
 * longitude/latitude. parse reads the DBF rows first into a list indexed by row. It then turns the
 * PRJ text into a proj4j CoordinateTransform, either from an EPSG name, a PROJ string, or a PROJ
 * string rebuilt from WKT by regex. Next it reads the SHP header and walks the records in order.
 * Each record goes, with the DBF row of the same index and the one shared transform, to a
 * per-shape-type parser. That parser reprojects every coordinate, retries with the axes exchanged
 * when the result leaves the lon/lat range, and copies the attributes as string properties.
 * Missing pieces degrade rather than fail: no PRJ or no usable CRS keeps the raw coordinates, no
 * DBF gives empty attributes, and an exception while reading records makes parse return null.
 */
package ru.caltarel.geotrail.utils

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import java.util.regex.Pattern
import org.locationtech.proj4j.CRSFactory
import org.locationtech.proj4j.CoordinateReferenceSystem
import org.locationtech.proj4j.CoordinateTransform
import org.locationtech.proj4j.CoordinateTransformFactory
import org.locationtech.proj4j.ProjCoordinate
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon
import unnamed.ErrorLogger

/**
 * Holds no mutable state: every method builds its own factories, streams and buffers, so separate
 * parse calls share nothing but the two constants.
 */
object ShpParser {
    private const val TAG = "ShpParser"
    /**
     * Decodes every DBF field value, whatever code page the DBF header declares; field names are
     * decoded separately with Charsets.UTF_8 in readDbf.
     */
    private val DBF_CHARSET = Charset.forName("UTF-8")

    /**
     * Values from the fixed 100-byte SHP header; recordCount is an estimate derived from the file
     * length, and readShpRecords dispatches on each record's own type rather than on shapeType
     * here.
     */
    data class ShpHeader(
        val shapeType: Int,
        val minX: Double,
        val minY: Double,
        val maxX: Double,
        val maxY: Double,
        val recordCount: Int
    )

    // Создание CoordinateReferenceSystem из строки EPSG (например, "EPSG:32640")
    private fun createCRSFromEpsg(epsgCode: String): CoordinateReferenceSystem? {
        // Any exception from the factory, for example for a name it cannot resolve, becomes a
        // warning log and a null result.
        return try {
            CRSFactory().createFromName(epsgCode)
        } catch (e: Exception) {
            Log.w(TAG, "Не удалось создать CRS по EPSG-коду $epsgCode: ${e.message}")
            null
        }
    }

    /**
     * The string is parsed as +key=value pairs; "custom" is only the name given to the resulting
     * CRS. Failures are logged and mapped to null, which leads parse to keep raw coordinates.
     */
    private fun createCRSFromProj(projString: String): CoordinateReferenceSystem? {
        return try {
            CRSFactory().createFromParameters("custom", projString)
        } catch (e: Exception) {
            ErrorLogger.logError("Не удалось создать CRS из PROJ-строки: ", e.message, TAG)
            null
        }
    }

    // Пытаемся определить тип CRS: это PROJ-строка или WKT
    private fun createCRSFromString(crsString: String): CoordinateReferenceSystem? {
        // Trimming lets a PRJ file with leading whitespace or a trailing newline still be seen as
        // a PROJ string, and the trimmed text is what the end-anchored EPSG pattern in
        // createCRSFromWkt receives.
        val trimmed = crsString.trim()
        // Only the "+proj=" prefix decides the route; every other text, WKT or not, goes to the
        // WKT path.
        return if (trimmed.startsWith("+proj=")) {
            // Это PROJ4-строка
            createCRSFromProj(trimmed)
        }
        else{
            // Иначе считаем, что это WKT
            createCRSFromWkt(trimmed)
        }
    }

    // Создание CRS из WKT-строки — пытаемся распарсить или найти EPSG в авторитете
    private fun createCRSFromWkt(wkt: String): CoordinateReferenceSystem? {
        // 1. Ищем AUTHORITY["EPSG","xxxxx"] самой системы координат (последний узел корня)
        val epsgPattern = Pattern.compile("AUTHORITY\\[\"EPSG\",\"(\\d+)\"\\]\\]$", Pattern.CASE_INSENSITIVE)
        // The trailing "$" lets the match succeed only at the very end of the text, so it depends
        // on createCRSFromString having trimmed trailing whitespace away.
        val matcher = epsgPattern.matcher(wkt)
        // Only the AUTHORITY["EPSG","n"] that closes the root node names the CRS; those of inner
        // nodes (SPHEROID, DATUM, GEOGCS, UNIT) are not used. The pattern allows no spaces inside
        // the brackets. If that EPSG name cannot be created (proj4j without its EPSG file cannot
        // create any), the PROJ-string path below is tried.
        if (matcher.find()) {
            // Example: WKT ending in AUTHORITY["EPSG","32640"]] produces the name EPSG:32640.
            val epsgCode = "EPSG:${matcher.group(1)}"
            Log.d(TAG, "Найден EPSG-код: $epsgCode")
            try {
                // Returning from inside the try means a successful lookup skips the WKT rebuild
                // entirely; an exception only logs and falls through to step 2.
                return CRSFactory().createFromName(epsgCode)
            } catch (e: Exception) {
                ErrorLogger.logError("Не удалось создать CRS по EPSG-коду: ", e.message, TAG)
            }
        }

        // 2. Если нет AUTHORITY или CRS по коду не создана — пробуем построить PROJ-строку из WKT
        return try {
            // The rebuild and the factory call share one try, so a malformed PROJ string assembled
            // from odd WKT values also ends as a logged null rather than an exception reaching
            // parse.
            val projString = buildProjStringFromWkt(wkt)
            if (projString != null) {
                Log.d(TAG, "Создана PROJ-строка: $projString")
                CRSFactory().createFromParameters("custom", projString)
            } else {
                Log.w(TAG, "Не удалось создать PROJ-строку из WKT")
                null
            }
        } catch (e: Exception) {
            ErrorLogger.logError("Ошибка создания CRS из WKT: ", e.message, TAG)
            null
        }
    }

    /**
     * Rebuilds a PROJ.4 definition from WKT by regex searches over the whole text, not by walking
     * its tree. It picks a projection name, an ellipsoid or a fixed towgs84 block, and PARAMETER
     * values, then fills one template per supported projection family. Returns null when no
     * projection name is found or the name matches no family.
     */
    private fun buildProjStringFromWkt(wkt: String): String? {
        // Извлекаем имя проекции
        var projection: String? = null
        // The first PROJECTION["..."] in the text wins; the name is captured as written and
        // upper-cased later for the family tests.
        val projMatcher = Pattern.compile(
            "PROJECTION\\s*\\[\\s*\"([^\"]+)\"\\s*]",
            Pattern.CASE_INSENSITIVE
        ).matcher(wkt)

        if (projMatcher.find()) {
            projection = projMatcher.group(1)
        } else {
            // Для PROJCS WKT: берём название системы координат как hint
            val projcsMatcher = Pattern.compile(
                "PROJCS\\s*\\[\\s*\"([^\"]+)\"",
                Pattern.CASE_INSENSITIVE
            ).matcher(wkt)
            // The fallback takes the PROJCS display name, so the family tests below become
            // substring checks on that name, e.g. a name containing GAUSS-KRUGER still selects the
            // tmerc template.
            if (projcsMatcher.find()) {
                projection = projcsMatcher.group(1)
            }
        }

        // A plain geographic WKT has neither PROJECTION nor PROJCS, so it stops here with null,
        // and parse then keeps its coordinates unchanged.
        val projUpper = projection?.uppercase() ?: return null

        // Извлекаем множитель единиц измерения (значение дальше не используется)
        val unitMatcher = Pattern.compile(
            "UNIT\\s*\\[\\s*\"([^\"]+)\"\\s*,\\s*([^\\]]+)",
            Pattern.CASE_INSENSITIVE
        ).matcher(wkt)
        if (unitMatcher.find()) {
            val unitFactor = unitMatcher.group(2).trim().toDoubleOrNull()
        }

        // Извлекаем datum / спеccероид для определения датума
        var datumType = "WGS84"
        // Used only in the unsupported-projection log message.
        var datumName = ""
        // When set, the fixed towgs84 block with the krass ellipsoid replaces the ellipsoid chosen
        // by the spheroid tests.
        var needsKrasovsky = false

        // Needs DATUM followed by SPHEROID with no "]" between the datum name and SPHEROID, which
        // holds when SPHEROID is the first child of DATUM; groups 3 and 4 capture the two spheroid
        // numbers, but only groups 1 and 2 are read.
        val datumMatcher = Pattern.compile(
            "DATUM\\s*\\[\\s*\"([^\"]+)\"[^\\]]*SPHEROID\\s*\\[\\s*\"([^\"]+)\"\\s*,\\s*([^\\],]+)\\s*,\\s*([^\\]]+)",
            Pattern.CASE_INSENSITIVE
        ).matcher(wkt)

        if (datumMatcher.find()) {
            val groupDatumName = datumMatcher.group(1)
            val spheroidNameActual = datumMatcher.group(2)
            datumName = groupDatumName

            // Tests run in order and the first hit wins; a name matching none leaves WGS84.
            // Example: SPHEROID["Krasovsky_1940",...] sets krass.
            when {
                spheroidNameActual.contains("WGS 84", ignoreCase = true) -> datumType = "WGS84"
                spheroidNameActual.contains("GRS 80", ignoreCase = true) -> datumType = "GRS80"
                spheroidNameActual.contains("Krasovsky", ignoreCase = true) ||
                        spheroidNameActual.contains("Krassovsky", ignoreCase = true) -> datumType = "krass"
            }

            // Проверяем, является ли датум одним из российских систем координат
            val isRussianDatum = groupDatumName.contains("Pulkovo", ignoreCase = true) ||
                groupDatumName.contains("SK-42", ignoreCase = true) ||
                groupDatumName.contains("SK-95", ignoreCase = true) ||
                groupDatumName.contains("SK42", ignoreCase = true) ||
                groupDatumName.contains("SK95", ignoreCase = true)

            // The test is on the datum name, not the spheroid, so DATUM["D_Pulkovo_1942",...]
            // selects the towgs84 block whatever the spheroid test above chose.
            if (isRussianDatum) {
                // Для российской системы координат нужны параметры перехода к WGS84
                needsKrasovsky = true
            }
        } else {
            // Пробуем найти спеccерoid отдельно
            val spheroidMatcher = Pattern.compile(
                "SPHEROID\\s*\\[\\s*\"([^\"]+)\"",
                Pattern.CASE_INSENSITIVE
            ).matcher(wkt)
            // Reached only when the combined DATUM...SPHEROID pattern fails; here only the
            // single-s Krasovsky spelling and GRS 80 change the ellipsoid, and needsKrasovsky
            // stays false.
            if (spheroidMatcher.find()) {
                val spheroidNameActual = spheroidMatcher.group(1)
                when {
                    spheroidNameActual.contains("Krasovsky", ignoreCase = true) -> {
                        datumType = "krass"
                    }

                    spheroidNameActual.contains("GRS 80", ignoreCase = true) -> datumType = "GRS80"
                }
            }
        }

        // Для российских датумов добавляем параметры towgs84 и эллипсоид Красовского
        val datumParams = if (needsKrasovsky) {
            "+towgs84=23.92,-141.27,-80.9,0,0.35,0.82,-0.12 +ellps=krass"
        } else {
            "+ellps=$datumType"
        }
        // Zone hint from a name such as WGS_1984_UTM_Zone_40N: group 1 holds the zone digits (40),
        // group 2 an optional N or S. The search covers the whole WKT, not only the PROJCS name.
        val utmZoneMatch = Regex("""UTM[_ ]?Zone[_ ]?(\d{1,2})([NS]?)""", RegexOption.IGNORE_CASE).find(wkt)
        val utmZoneFromName: Pair<Int, Boolean>? = utmZoneMatch?.let { match ->
            val zone = match.groupValues[1].toIntOrNull()
            val isSouth = match.groupValues[2].equals("S", ignoreCase = true)
            // Unparsable digits or a zone outside 1..60 drop the hint, leaving only the zone
            // derived from the central meridian.
            if (zone != null && zone in 1..60) Pair(zone, isSouth) else null
        }

        // Строим PROJ-строку в зависимости от проекции
        return when {
            // Поперечная проекция Меркатора / Гаусса-Крюгера
            projUpper.contains("TRANSVERSE_MERCATOR") ||
                    projUpper.contains("GAUSS_KRUGER") ||
                    projUpper.contains("GAUSSKRUGER") ||
                    projUpper.contains("GAUSS-KRUGER") -> {
                // findParam matches names case-insensitively; a missing value falls back to a
                // neutral default as text (0 offsets, scale 1.0), so every key in the template
                // always gets a value.
                val centralMeridian = findParam(wkt, "central_meridian")
                    ?: findParam(wkt, "longitude_of_center") ?: "0"
                val scaleFactor = findParam(wkt, "scale_factor") ?: "1.0"
                val falseEasting = findParam(wkt, "false_easting") ?: "0"
                val falseNorthing = findParam(wkt, "false_northing") ?: "0"
                val latOrigin = findParam(wkt, "latitude_of_origin") ?: "0"

                // The numeric copies serve only the UTM test below; the PROJ strings use the
                // original text values.
                val scale = scaleFactor.toDoubleOrNull() ?: 1.0
                val fe = falseEasting.toDoubleOrNull() ?: 0.0
                val meridian = centralMeridian.toDoubleOrNull() ?: 0.0

                // Пытаемся определить 6-градусную зону по центральному меридиану
                val zoneFromMeridian = if (canDeriveZoneFromMeridian(meridian)) {
                    ((meridian + 183.0) / 6.0).toInt()
                } else null

                // Проверяем, является ли это UTM (зона 1-60, scale≈0.9996, FE в пределах 100000..900000)
                val utmZone = utmZoneFromName?.first ?: zoneFromMeridian

                // The meridian zone is (cm + 183) / 6 truncated, e.g. cm 57 gives 240 / 6 = 40 and
                // cm 39 gives 222 / 6 = 37; a zone from the name takes precedence. UTM is chosen
                // only if the scale is within 0.001 of 0.9996 and the false easting lies in
                // 100000..900000, so a Gauss-Kruger system with scale 1.0 falls through to tmerc.
                if (utmZone != null && utmZone in 1..60 && kotlin.math.abs(scale - 0.9996) < 0.001 && fe in 100000.0..900000.0) {
                    // The hemisphere comes only from the name match; a zone derived from the
                    // meridian is always written without +south.
                    val hemisphere = if (utmZoneFromName?.second == true) " +south" else ""
                    "+proj=utm +zone=$utmZone$hemisphere $datumParams +units=m +no_defs"
                } else {
                    // Это либо Гаусс-Крюгер, либо обычная Transverse Mercator
                    "+proj=tmerc +lat_0=$latOrigin +lon_0=$centralMeridian +k=$scaleFactor +x_0=$falseEasting +y_0=$falseNorthing $datumParams +units=m +no_defs"
                }
            }

            // Обычный Меркатор; Web Mercator (Auxiliary_Sphere у ESRI, Pseudo-Mercator у EPSG)
            // считается на сфере с радиусом большой полуоси WGS84
            projUpper.contains("MERCATOR") -> {
                // Reached only after the tmerc test fails, because TRANSVERSE_MERCATOR also
                // contains MERCATOR; the order of the when branches is what keeps the two apart.
                val centralMeridian = findParam(wkt, "central_meridian") ?: "0"
                val scaleFactor = findParam(wkt, "scale_factor") ?: "1.0"
                val falseEasting = findParam(wkt, "false_easting") ?: "0"
                val falseNorthing = findParam(wkt, "false_northing") ?: "0"
                // Both markers are searched in the whole WKT text, so "Pseudo" anywhere, including
                // the PROJCS name, selects the sphere.
                val sphere = wkt.contains("Auxiliary_Sphere", ignoreCase = true) || wkt.contains("Pseudo", ignoreCase = true)
                // Equal +a and +b make a sphere of the WGS84 semi-major radius; otherwise
                // datumParams supplies the ellipsoid and any towgs84 shift.
                val ellipsoid = if (sphere) "+a=6378137 +b=6378137" else datumParams

                "+proj=merc +lon_0=$centralMeridian +k=$scaleFactor +x_0=$falseEasting +y_0=$falseNorthing $ellipsoid +units=m +no_defs"
            }

            // Коническая равноугольная (Lambert Conformal Conic)
            projUpper.contains("LAMBERT_CONFORMAL_CONIC") -> {
                // The conic templates write no scale factor; both standard parallels default to
                // "0" when absent.
                val centralMeridian = findParam(wkt, "central_meridian") ?: "0"
                val parallel1 = findParam(wkt, "standard_parallel_1") ?: "0"
                val parallel2 = findParam(wkt, "standard_parallel_2") ?: "0"
                val falseEasting = findParam(wkt, "false_easting") ?: "0"
                val falseNorthing = findParam(wkt, "false_northing") ?: "0"
                val latOrigin = findParam(wkt, "latitude_of_origin") ?: "0"

                "+proj=lcc +lat_1=$parallel1 +lat_2=$parallel2 +lat_0=$latOrigin +lon_0=$centralMeridian +x_0=$falseEasting +y_0=$falseNorthing $datumParams +units=m +no_defs"
            }

            // Равновеликая коническая (Albers)
            projUpper.contains("ALBERS") -> {
                // Tested after the Lambert branch, so a name containing both markers takes the LCC
                // template.
                val centralMeridian = findParam(wkt, "central_meridian") ?: "0"
                val parallel1 = findParam(wkt, "standard_parallel_1") ?: "0"
                val parallel2 = findParam(wkt, "standard_parallel_2") ?: "0"
                val falseEasting = findParam(wkt, "false_easting") ?: "0"
                val falseNorthing = findParam(wkt, "false_northing") ?: "0"
                val latOrigin = findParam(wkt, "latitude_of_origin") ?: "0"

                "+proj=aea +lat_1=$parallel1 +lat_2=$parallel2 +lat_0=$latOrigin +lon_0=$centralMeridian +x_0=$falseEasting +y_0=$falseNorthing $datumParams +units=m +no_defs"
            }

            // Географические координаты (lon/lat)
            projUpper.contains("LONGITUDE_LATITUDE") || projUpper.contains("GEOGRAPHIC") -> {
                "+proj=longlat +datum=WGS84 +no_defs"
            }

            else -> {
                // Any other projection name ends here; the null makes createCRSFromWkt log and
                // return null, so parse keeps the raw coordinates.
                Log.w(TAG, "Неподдерживаемая проекция: $projection (datum=$datumName)")
                null
            }
        }
    }

    /**
     * Returns the raw text after the comma up to the next "," or "]", trimmed and stripped of
     * quotes, e.g. PARAMETER["False_Easting",500000.0] yields "500000.0". paramName goes into the
     * regex unescaped, so callers pass plain names with letters and underscores only, and the
     * first matching PARAMETER wins.
     */
    private fun findParam(wkt: String, paramName: String): String? {
        val pattern = Pattern.compile(
            "PARAMETER\\s*\\[\\s*\"$paramName\"\\s*,\\s*([^,\\]]+)",
            Pattern.CASE_INSENSITIVE
        )
        val matcher = pattern.matcher(wkt)
        return if (matcher.find()) {
            matcher.group(1).trim().trim('"').toString()
        } else null
    }

    /**
     * Zero is excluded because the fallback "0" for a missing central_meridian would otherwise
     * give (0 + 183) / 6 = 30 for every such WKT. 180 gives 363 / 6 = 60, while -180 gives 3 / 6 =
     * 0, which the 1..60 check at the call site rejects.
     */
    private fun canDeriveZoneFromMeridian(cm: Double): Boolean {
        // Меридиан в пределах -180..180 и не равен нулю
        return cm in -180.0..180.0 && cm != 0.0
    }

    // Функция для создания CoordinateTransform из CoordinateReferenceSystem в WGS84
    private fun createTransform(srcCRS: CoordinateReferenceSystem): CoordinateTransform? {
        // A fresh WGS84 longitude/latitude CRS is built on each call; the resulting transform
        // writes longitude into dst.x and latitude into dst.y in degrees, which every shape parser
        // relies on.
        return try {
            val wgs84CRS = CRSFactory().createFromParameters("WGS84", "+proj=longlat +datum=WGS84 +no_defs")
            val transformFactory = CoordinateTransformFactory()
            transformFactory.createTransform(srcCRS, wgs84CRS)
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка создания преобразования координат", e)
            null
        }
    }

    /**
     * The order matters: DBF rows and the transform are prepared first because readShpRecords
     * consumes both for each record. Returns null for a missing .shp file, when no feature is
     * produced, or when any exception escapes header or record reading.
     */
    fun parse(shpFile: File): FeatureCollection? {
        if (!shpFile.exists()) {
            Log.e(TAG, "SHP файл не найден: ${shpFile.absolutePath}")
            return null
        }

        // Ищем DBF файл рядом с SHP
        val dbfFile = File(shpFile.parent, "${shpFile.nameWithoutExtension}.dbf")
        Log.d(TAG, "Поиск DBF: ${dbfFile.absolutePath}, существует=${dbfFile.exists()}")

        // A DBF that fails part way through still contributes the rows read so far, because
        // readDbf catches its own exceptions and returns what it collected.
        val dbfData = if (dbfFile.exists()) {
            readDbf(dbfFile)
        } else {
            Log.w(TAG, "DBF файл не найден: ${dbfFile.absolutePath}. Будет импортирована только геометрия без атрибутов.")
            emptyList()
        }

        val prjText = readPrj(shpFile)
        Log.d(TAG, "PRJ: ${prjText?.take(200) ?: "NULL"}")

        // Логируем содержимое PRJ файла
        Log.d(TAG, "=== Содержимое PRJ ===")
        Log.d(TAG, prjText ?: "NULL")

        // transform stays null in three cases: no .prj, a CRS that cannot be built, or a transform
        // that cannot be created. With null, the parsers take the stored coordinates as
        // longitude/latitude without any range check.
        val transform = if (prjText != null) {
            val crs = createCRSFromString(prjText)
            if (crs != null) {
                createTransform(crs).also { tr ->
                    if (tr != null) {
                        Log.d(TAG, "Перепроецирование включено")
                    } else {
                        Log.w(TAG, "Не удалось создать трансформацию, координаты останутся как есть")
                    }
                }
            } else {
                Log.w(TAG, "Не удалось распарсить .prj, координаты останутся как есть")
                null
            }
        } else {
            Log.d(TAG, "Файл .prj не найден, предполагается WGS84")
            null
        }

        // Exceptions from readShpHeader, readShpRecords or any shape parser (buffer underflow,
        // out-of-range subList indexes, proj4j failures) end here as null, and features already
        // collected are discarded.
        return try {
            val header = readShpHeader(shpFile)
            Log.d(TAG, "SHP заголовок: тип=${header.shapeType}, записей=${header.recordCount}")
            val features = readShpRecords(shpFile, header, dbfData, transform)
            if (features.isEmpty()) {
                Log.e(TAG, "Не найдено ни одной записи в SHP")
                null
            } else {
                Log.d(TAG, "Успешно прочитано ${features.size} объектов")
                FeatureCollection.fromFeatures(features)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка парсинга SHP", e)
            null
        }
    }

    /**
     * readText uses UTF-8 by default and returns the whole file untrimmed; trimming happens in
     * createCRSFromString.
     */
    private fun readPrj(shpFile: File): String? {
        val prjFile = File(shpFile.parent, "${shpFile.nameWithoutExtension}.prj")
        return if (prjFile.exists()) prjFile.readText() else null
    }

    /**
     * The fixed 100-byte header mixes byte orders: the file length at offset 24 is big-endian,
     * while the version at 28, the shape type at 32 and the four bound doubles from 36 are
     * little-endian.
     */
    private fun readShpHeader(shpFile: File): ShpHeader {
        FileInputStream(shpFile).use { fis ->
            val buffer = ByteBuffer.allocate(100).order(ByteOrder.BIG_ENDIAN)
            // On a file shorter than 100 bytes, the bytes that were not read stay zero, giving
            // shape type 0 and zero bounds.
            fis.read(buffer.array())

            // Читаем длину файла (в 16-битных словах) из big-endian
            buffer.position(24)
            // The length is counted in 16-bit words, so the size in bytes is this value times 2.
            val fileLengthShorts = buffer.int  // длина файла в shorts

            // Теперь переключаемся на little-endian для остальных заголовков
            buffer.order(ByteOrder.LITTLE_ENDIAN)

            // Читаем версию (4 байта), значение не используется
            buffer.position(28)
            // Changing the byte order after reading position 24 only affects later reads, and
            // position 28 puts the next two int reads on the version and the shape type.
            val version = buffer.int

            // Читаем тип формы
            val shapeType = buffer.int

            // Читаем границы (4 double = 32 байта)
            val xMin = buffer.double
            val yMin = buffer.double
            val xMax = buffer.double
            val yMax = buffer.double

            // Приблизительное число записей по длине файла за вычетом заголовка (50 shorts)
            val recordCountEstimated = (fileLengthShorts - 50) / 4

            // Dividing by 4 treats each record as at least 4 words, which is the 8-byte record
            // header alone, so the figure is an upper bound; e.g. 1050 words give (1050 - 50) / 4
            // = 250.
            Log.d(TAG, "SHP header: type=$shapeType, bounds=[$xMin,$yMin - $xMax,$yMax], records=$recordCountEstimated")

            return ShpHeader(shapeType, xMin, yMin, xMax, yMax, recordCountEstimated)
        }
    }

    /**
     * Returns one map per DBF row in file order, with deleted rows included as empty maps, so list
     * index i lines up with SHP record i. A bad header returns an empty list; any exception is
     * logged, and the rows collected so far are returned.
     */
    private fun readDbf(dbfFile: File): List<Map<String, String>> {
        val attributes = mutableListOf<Map<String, String>>()
        try {
            dbfFile.inputStream().use { fis ->
                val header = ByteArray(32)
                // A DBF shorter than its 32-byte main header yields no attributes.
                if (fis.read(header) != 32) {
                    Log.e(TAG, "Не удалось прочитать заголовок DBF")
                    return emptyList()
                }
                val headerBuffer = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN)
                // Offsets follow the dBASE layout: record count (int) at 4, header length (short)
                // at 8, record length (short) at 10, all little-endian. The shorts are signed, so
                // values above 32767 read as negative, and a negative recordLen is rejected below.
                val numRecords = headerBuffer.getInt(4)
                val headerLen = headerBuffer.getShort(8)  // смещение начала данных в байтах (header length)
                val recordLen = headerBuffer.getShort(10)

                Log.d(TAG, "DBF: записей=$numRecords, длина записи=$recordLen, начало данных=$headerLen")

                // Читаем описание полей
                val fields = mutableListOf<Triple<String, Char, Int>>()
                // Field descriptors are 32 bytes each; the list ends at a descriptor starting with
                // the 0x0D terminator or when the stream runs out.
                while (true) {
                    val fieldDesc = ByteArray(32)
                    if (fis.read(fieldDesc) != 32) break
                    if (fieldDesc[0] == 0x0D.toByte()) break

                    // The name occupies bytes 0..10 padded with zeros, which trimEnd removes; the
                    // type is byte 11 and the length is byte 16 read unsigned, so 0xFE gives 254.
                    val nameBytes = fieldDesc.sliceArray(0..10)
                    val fieldName = String(nameBytes, Charsets.UTF_8).trimEnd(0.toChar())
                    val type = fieldDesc[11].toInt().toChar()
                    val length = fieldDesc[16].toInt() and 0xFF

                    // Duplicate names are kept in the list, but in each row map the later value
                    // overwrites the earlier one under the same key.
                    if (fieldName.isNotEmpty() && length > 0) {
                        fields.add(Triple(fieldName, type, length))
                    }
                }
                Log.d(TAG, "DBF: найдено полей: ${fields.size}. Имена полей: ${fields.map { it.first }}")

                // Позиционируемся на начало данных (после описаний полей)
                val currentPos = fis.channel.position()
                // The descriptor loop has already consumed the 0x0D byte, so the position usually
                // equals headerLen; the jump covers headers with extra bytes after the terminator.
                // The channel position stays in step with the stream's reads.
                if (currentPos != headerLen.toLong()) {
                    Log.d(TAG, "Перемещаемся с позиции ${fis.channel.position()} на dataStart=$headerLen")
                    fis.channel.position(headerLen.toLong())
                }

                // Читаем все записи
                val totalRecordsLen = recordLen.toLong() * numRecords
                // Multiplying as Long avoids Int overflow, and comparing with the file length
                // rejects headers that claim more data than the file holds, e.g. 1000 rows of 120
                // bytes need 120000 bytes.
                if (numRecords < 0 || recordLen < 0 || totalRecordsLen > dbfFile.length()) {
                    Log.e(TAG, "Некорректный заголовок DBF: записей=$numRecords, длина записи=$recordLen")
                    return emptyList()
                }
                // The whole data block is read in one call and then walked with a ByteBuffer
                // cursor that advances one flag byte plus the kept fields' lengths per row.
                val recordsData = ByteArray(totalRecordsLen.toInt())
                fis.read(recordsData)
                val buffer = ByteBuffer.wrap(recordsData)

                var validRecords = 0
                for (i in 0 until numRecords) {
                    val record = mutableMapOf<String, String>()
                    // The first byte of each row is the deletion flag: a space for a live row, "*"
                    // for a deleted one.
                    val deleted = buffer.get()
                    if (i < 5) {
                        Log.d(TAG, "Запись #$i: первый байт = $deleted (символ '${deleted.toInt().toChar()}')")
                    }

                    // 0x2A ('*') marks a deleted row. Its field bytes are still consumed so the
                    // buffer stays on the next row's flag, and an empty map takes its place so
                    // later rows keep the index of their shape record.
                    if (deleted == 0x2A.toByte()) {
                        // Вся запись удалена, пропускаем поля
                        for ((_, _, length) in fields) {
                            buffer.get(ByteArray(length))
                        }
                        attributes.add(emptyMap())
                        continue
                    }

                    // Обрабатываем только не удалённые записи
                    for ((idx, fieldData) in fields.withIndex()) {
                        val (fieldName, _, length) = fieldData
                        val fieldBytes = ByteArray(length)
                        buffer.get(fieldBytes)

                        // Преобразуем байты в строку с нужной кодировкой
                        val fieldValueRaw = String(fieldBytes, DBF_CHARSET)

                        // Очищаем строку от непечатаемых символов и нулевых байтов
                        val fieldValue = fieldValueRaw.filter { it != '\u0000' && (it.code > 31 || it == '\t' || it == '\n' || it == '\r') }.trim()

                        // Логируем поля первых двух записей
                        if (i < 2 && idx < 3) { // Логируем только первые 3 поля
                            val hexString = fieldBytes.joinToString(" ") { "%02X".format(it) }
                            Log.d(TAG, "Поле #$idx '$fieldName' (длина $length): hex=[$hexString], строка='$fieldValue'")
                        }

                        // Control characters other than tab, CR and LF are dropped and the value
                        // is trimmed, so blank or space-padded fields are stored as "" and the key
                        // is present even when empty.
                        record[fieldName] = fieldValue
                    }

                    // validRecords counts live rows only, while attributes grows by one entry for
                    // every row.
                    attributes.add(record)
                    validRecords++
                }
                Log.d(TAG, "DBF: прочитано $validRecords непустых записей из $numRecords")

                // Логируем первую запись для проверки (у удалённой — пустую)
                if (attributes.isNotEmpty()) {
                    Log.d(TAG, "Первая запись: ${attributes.first().entries.joinToString()}")
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logErrorWithThrowable("Ошибка чтения DBF: ", e.message, TAG, e)
        }
        return attributes
    }

    /**
     * Walks the records one after another after the 100-byte header. It pairs the k-th record
     * (counted by position, not by the record number stored in the file) with DBF row k, and
     * collects the features. Parsers that yield several features per record add them to the list
     * directly.
     */
    private fun readShpRecords(
        shpFile: File,
        header: ShpHeader,
        dbfData: List<Map<String, String>>,
        transform: CoordinateTransform?
    ): List<Feature> {
        val features = mutableListOf<Feature>()
        FileInputStream(shpFile).use { fis ->
            // Пропускаем заголовок SHP (100 байт)
            fis.skip(100)
            var recordIndex = 0
            // The loop ends at the end of the stream, on a short header read, or on a content
            // length that is negative or larger than what remains; features gathered so far are
            // kept.
            while (fis.available() > 0) {
                val recordHeader = ByteArray(8)
                if (fis.read(recordHeader) != 8) break
                val recordHeaderBuffer = ByteBuffer.wrap(recordHeader).order(ByteOrder.BIG_ENDIAN)
                val numRecord = recordHeaderBuffer.int
                // The content length is stored in 16-bit words; e.g. 10 words are 20 bytes,
                // exactly a point record (a 4-byte type plus two doubles).
                val contentLength = recordHeaderBuffer.int * 2 // в байтах
                if (contentLength < 0 || contentLength > fis.available()) {
                    Log.w(TAG, "Некорректная длина записи SHP: $contentLength (запись #$recordIndex)")
                    break
                }

                val contentBytes = ByteArray(contentLength)
                if (fis.read(contentBytes) != contentLength) break
                // Each record gets its own buffer, so bytes a parser leaves unread (M values, Z
                // arrays) cannot shift the start of the next record.
                val content = ByteBuffer.wrap(contentBytes).order(ByteOrder.LITTLE_ENDIAN)
                // Dispatch uses each record's own type, so mixed files are handled record by
                // record; a null shape (type 0) falls to the unsupported branch, produces nothing,
                // and still advances recordIndex.
                val shapeType = content.int

                // Получаем атрибуты для данной записи из DBF
                val attrs = dbfData.getOrNull(recordIndex) ?: emptyMap()
                // Оставляем лог для первых 3 записей
                if (recordIndex < 3) {
                    Log.d(TAG, "Запись #$recordIndex: атрибуты = $attrs")
                }

                val feature: Feature? = when (shapeType) {
                    // Point and its M variant both read only X and Y; any trailing M value stays
                    // unread in the record buffer.
                    1, 21 -> parsePoint(content, recordIndex, attrs, transform)
                    3, 13, 23 -> {
                        // Each part of a polyline is a feature of its own, added here as for a
                        // multipoint.
                        features.addAll(parsePolyline(content, recordIndex, attrs, transform))
                        null
                    }
                    // The Z and M polygon variants share one parser, which reads only the X/Y
                    // section; the Z and M arrays after the points are ignored.
                    5, 15, 25 -> parsePolygon(content, recordIndex, attrs, transform)
                    8, 18, 28 -> {
                        val multiFeatures = parseMultiPoint(content, recordIndex, attrs, transform)
                        features.addAll(multiFeatures)
                        null // уже добавлены все точки
                    }
                    // Type 11 has its own parser so that its Z value can become the altitude.
                    11 -> parsePointZ(content, recordIndex, attrs, transform)
                    else -> {
                        Log.w(TAG, "Неподдерживаемый тип геометрии: $shapeType (запись #$recordIndex)")
                        null
                    }
                }

                // Adding after the when keeps every feature in record order, whether it comes from
                // a single-feature parser or from a branch that added a list.
                feature?.let { features.add(it) }
                recordIndex++
            }
        }
        return features
    }

    /**
     * Reads X and Y and reprojects them if a transform exists; on an out-of-range result it
     * retries with X and Y exchanged and drops the point (null) if both attempts fail. Without a
     * transform the stored values are used as longitude/latitude unchecked.
     */
    private fun parsePoint(
        buffer: ByteBuffer,
        recordIndex: Int,
        attributes: Map<String, String>,
        transform: CoordinateTransform?
    ): Feature? {
        // The reads continue from the record buffer right after the 4-byte type that
        // readShpRecords already consumed.
        var x = buffer.double
        var y = buffer.double

        // Логируем ДО преобразования
        if (transform != null) {
            Log.d(TAG, "Точка #$recordIndex ДО трансформации: x=$x, y=$y")
        }

        // Преобразуем координаты в WGS84 если нужно
        if (transform != null) {
            val src = ProjCoordinate(x, y)
            val dst = ProjCoordinate()
            transform.transform(src, dst)

            // Проверяем, что координаты в пределах WGS84
            if (dst.y !in -90.0..90.0 || dst.x !in -180.0..180.0) {
                // Возможно, оси перепутаны
                val srcSwapped = ProjCoordinate(y, x) // подставляем исходные координаты в обратном порядке
                // The retry feeds the stored Y as easting and X as northing, for files that store
                // northing first; its result is taken only if it also lands in -90..90 latitude
                // and -180..180 longitude, both inclusive.
                val dstSwapped = ProjCoordinate()
                transform.transform(srcSwapped, dstSwapped)
                val newLat = dstSwapped.y
                if (newLat in -90.0..90.0 && dstSwapped.x in -180.0..180.0) {
                    x = dstSwapped.x
                    y = newLat
                    Log.d(TAG, "Точка #$recordIndex: оси перепутаны, исправлено: lon=$x, lat=$y")
                } else {
                    Log.w(TAG, "Точка #$recordIndex: координаты после трансформации невалидны: lon=${dst.x}, lat=${dst.y}")
                    return null
                }
            } else {
                x = dst.x // x - это долгота (lon)
                y = dst.y // y - это широта (lat)
            }

            // Логируем ПОСЛЕ преобразования
            Log.d(TAG, "Точка #$recordIndex ПОСЛЕ трансформации: x=$x, y=$y")
        }

        // fromLngLat takes longitude first, matching x = longitude from the transform.
        val point = Point.fromLngLat(x, y)
        val feature = Feature.fromGeometry(point)
        // The fixed properties are set before the DBF attributes, so a DBF column named
        // geometry_type, pointType or record_id overwrites them.
        feature.addStringProperty("geometry_type", "point")
        feature.addStringProperty("pointType", "observation") // по умолчанию - обзорная точка
        // record_id is the record's position in the SHP file as text, e.g. "0" for the first
        // record.
        feature.addStringProperty("record_id", "$recordIndex")

        // Добавляем все атрибуты из DBF (Altitude и другие)
        attributes.forEach { (key, value) ->
            feature.addStringProperty(key, value)
        }

        // Дополнительно ищем имя точки в стандартных полях
        var name = feature.getStringProperty("NAME")
        // NAME is looked up with exact case among the properties, which hold the DBF values. The
        // alternatives below match case-insensitively in DBF column order, and the first matching
        // key wins even if its value is blank, in which case the lookup moves on to ident and then
        // type.
        if (name.isNullOrBlank()) {
            name = attributes.entries.find { (k, _) ->
                listOf(
                    "NAME_FULL", "TITLE", "LABEL",
                    "DESCRIPTION", "NAME_1", "NAME_2",
                    "ИМЯ", "НАЗВАНИЕ", "НАИМЕНОВАНИЕ", "ident"
                ).any { it.equals(k, ignoreCase = true) }
            }?.value
            if (name.isNullOrBlank()) {
                name = attributes["ident"]
            }
            if (name.isNullOrBlank()) {
                name = attributes["type"]  // Если хоть что-то есть
            }
        }

        if (!name.isNullOrBlank()) {
            // The lower-case "name" key is added next to any DBF NAME column, which stays as it
            // was.
            feature.addStringProperty("name", name)
            Log.d(TAG, "Точка #$recordIndex: name = '$name'")
        }

        // Добавляем altitude как число, если оно есть в ALT или похожих полях
        var altStr = feature.getStringProperty("ALT")
        // ALT is looked up with exact case and the alternatives case-insensitively; only the first
        // matching column is tried, even if its value is blank.
        if (altStr.isNullOrBlank()) {
            altStr = attributes.entries.find { (k, _) ->
                listOf(
                    "ELEV", "ELEVATION", "ALTITUDE", "Z", "HEIGHT",
                    "ВЫСОТА", "H"
                ).any { it.equals(k, ignoreCase = true) }
            }?.value
        }
        if (!altStr.isNullOrBlank()) {
            try {
                val altValue = altStr.toDouble()
                feature.addStringProperty("altitude", altValue.toString())
                Log.d(TAG, "Точка #$recordIndex: altitude = $altValue")
            } catch (e: NumberFormatException) {
                Log.w(TAG, "Точка #$recordIndex: значение высоты '$altStr' не является числом")
            }
        }

        if (recordIndex < 3) {
            Log.d(TAG, "Feature #$recordIndex: свойства = ${feature.properties()?.entrySet()?.joinToString()}")
        }
        return feature
    }

    /**
     * Skips the 32-byte bounding box, then emits one point feature per coordinate pair with
     * record_id "record-index", e.g. "7-2" for the third point of record 7. A point out of range
     * in both axis orders is skipped, not fatal, and no name or altitude is derived here.
     */
    private fun parseMultiPoint(
        buffer: ByteBuffer,
        recordIndex: Int,
        attributes: Map<String, String>,
        transform: CoordinateTransform?
    ): List<Feature> {
        val box = ByteArray(32)
        buffer.get(box) // пропускаем bbox (4 double)
        // A zero or negative count gives an empty list; a count larger than the data throws
        // BufferUnderflowException, which parse catches.
        val numPoints = buffer.int
        val result = mutableListOf<Feature>()

        for (i in 0 until numPoints) {
            var x = buffer.double
            var y = buffer.double

            if (transform != null) {
                // Пробуем обычный порядок (x, y)
                val src = ProjCoordinate(x, y)
                val dst = ProjCoordinate()
                transform.transform(src, dst)
                val newLon = dst.x
                val newLat = dst.y

                var isValid = newLat in -90.0..90.0 && newLon in -180.0..180.0

                // Если не подошло, пробуем перепутанный порядок (y, x)
                if (!isValid) {
                    val srcSwapped = ProjCoordinate(y, x)
                    val dstSwapped = ProjCoordinate()
                    transform.transform(srcSwapped, dstSwapped)
                    val swappedLon = dstSwapped.x
                    val swappedLat = dstSwapped.y

                    if (swappedLat in -90.0..90.0 && swappedLon in -180.0..180.0) {
                        x = swappedLon
                        y = swappedLat
                        isValid = true
                    }
                } else {
                    x = newLon
                    y = newLat
                }

                // Точки с невалидными координатами пропускаем
                if (!isValid) {
                    continue
                }
            }

            val point = Point.fromLngLat(x, y)
            val feature = Feature.fromGeometry(point)
            feature.addStringProperty("geometry_type", "point")
            feature.addStringProperty("pointType", "observation") // по умолчанию - обзорная точка
            feature.addStringProperty("record_id", "$recordIndex-$i")

            // Добавляем все атрибуты из DBF
            attributes.forEach { (key, value) ->
                feature.addStringProperty(key, value)
            }

            result.add(feature)
        }
        return result
    }

    // Вариант разбора MultiPoint с подробным логированием, именем и высотой
    private fun parseMultiPoints(
        buffer: ByteBuffer,
        recordIndex: Int,
        attributes: Map<String, String>,
        transform: CoordinateTransform?
    ): List<Feature> {
        val box = ByteArray(32)
        buffer.get(box) // пропускаем bbox (4 double)
        val numPoints = buffer.int
        val result = mutableListOf<Feature>()

        for (i in 0 until numPoints) {
            var x = buffer.double
            var y = buffer.double

            if (transform != null) {
                // Логируем ДО трансформации только для первой точки первых трёх записей
                if (recordIndex < 3 && i == 0) {
                    Log.d(TAG, "MultiPoint #$recordIndex точка $i ДО трансформации: x=$x, y=$y")
                }

                // Пробуем обычный порядок (x, y)
                val src = ProjCoordinate(x, y)
                val dst = ProjCoordinate()
                transform.transform(src, dst)
                val newLon = dst.x
                val newLat = dst.y

                // Проверяем валидность
                var isValid = newLat in -90.0..90.0 && newLon in -180.0..180.0

                // Если не подошло, пробуем перепутанный порядок (y, x)
                if (!isValid) {
                    val srcSwapped = ProjCoordinate(y, x)
                    val dstSwapped = ProjCoordinate()
                    transform.transform(srcSwapped, dstSwapped)
                    val swappedLon = dstSwapped.x
                    val swappedLat = dstSwapped.y

                    if (swappedLat in -90.0..90.0 && swappedLon in -180.0..180.0) {
                        x = swappedLon
                        y = swappedLat
                        isValid = true
                        if (recordIndex < 3 && i == 0) {
                            Log.d(TAG, "  Оси перепутаны, исправлено: lon=$x, lat=$y")
                        }
                    }
                } else {
                    x = newLon
                    y = newLat
                }

                if (!isValid) {
                    // When both attempts fail, the logged values are the unswapped transform
                    // result, because x and y still hold the stored coordinates.
                    Log.w(TAG, "MultiPoint #$recordIndex точка $i: невалидные координаты после трансформации: lon=$newLon, lat=$newLat")
                    continue // пропускаем точку
                }

                // Логируем ПОСЛЕ трансформации только для первой точки первых трёх записей
                if (recordIndex < 3 && i == 0) {
                    Log.d(TAG, "MultiPoint #$recordIndex точка $i ПОСЛЕ трансформации: x=$x, y=$y")
                }
            }

            val point = Point.fromLngLat(x, y)
            val feature = Feature.fromGeometry(point)
            feature.addStringProperty("geometry_type", "point")
            feature.addStringProperty("pointType", "observation") // по умолчанию - обзорная точка
            feature.addStringProperty("record_id", "$recordIndex-$i")

            // Добавляем все атрибуты из DBF
            attributes.forEach { (key, value) ->
                feature.addStringProperty(key, value)
            }

            // Добавляем имя точки (name) из известных полей
            var name = feature.getStringProperty("NAME")
            if (name.isNullOrBlank()) {
                name = attributes.entries.find { (k, _) ->
                    listOf(
                        "NAME_FULL", "TITLE", "LABEL",
                        "DESCRIPTION", "NAME_1", "NAME_2",
                        "ИМЯ", "НАЗВАНИЕ", "НАИМЕНОВАНИЕ", "ident"
                    ).any { it.equals(k, ignoreCase = true) }
                }?.value
                if (name.isNullOrBlank()) {
                    name = attributes["ident"]
                }
                if (name.isNullOrBlank()) {
                    name = attributes["type"]
                }
            }
            if (!name.isNullOrBlank()) {
                feature.addStringProperty("name", name)
                Log.d(TAG, "MultiPoint #$recordIndex точка $i: name = '$name'")
            }

            // Добавляем altitude как число, если оно есть в ELEV/ALT
            var altStr = feature.getStringProperty("ALT")
            if (altStr.isNullOrBlank()) {
                altStr = attributes.entries.find { (k, _) ->
                    listOf(
                        "ELEV", "ELEVATION", "ALTITUDE", "Z", "HEIGHT",
                        "ВЫСОТА", "H"
                    ).any { it.equals(k, ignoreCase = true) }
                }?.value
            }
            if (!altStr.isNullOrBlank()) {
                try {
                    val altValue = altStr.toDouble()
                    feature.addStringProperty("altitude", altValue.toString())
                    Log.d(TAG, "MultiPoint #$recordIndex точка $i: altitude = $altValue")
                } catch (e: NumberFormatException) {
                    Log.w(TAG, "MultiPoint #$recordIndex точка $i: значение высоты '$altStr' не является числом")
                }
            }

            result.add(feature)
        }
        return result
    }

    /**
     * Content is X, Y, Z and an optional M. Z becomes the altitude unless it is 0 or NaN, in which
     * case the DBF altitude columns are tried instead.
     */
    private fun parsePointZ(
        buffer: ByteBuffer,
        recordIndex: Int,
        attributes: Map<String, String>,
        transform: CoordinateTransform?
    ): Feature? {
        var x = buffer.double
        var y = buffer.double
        val z = buffer.double // altitude
        // Reading M only when 8 bytes remain keeps a record without M from underflowing.
        val m = if (buffer.remaining() >= 8) buffer.double else null // M не используется

        // Логируем ДО трансформации
        if (transform != null) {
            Log.d(TAG, "ТочкаZ #$recordIndex ДО трансформации: x=$x, y=$y")
        }

        // Only X and Y go through the transform; Z is kept in its stored units.
        if (transform != null) {
            // Пробуем обычный порядок
            val src = ProjCoordinate(x, y)
            val dst = ProjCoordinate()
            transform.transform(src, dst)
            val newLon = dst.x
            val newLat = dst.y

            var isValid = newLat in -90.0..90.0 && newLon in -180.0..180.0

            if (!isValid) {
                // Пробуем перепутанный порядок
                val srcSwapped = ProjCoordinate(y, x)
                val dstSwapped = ProjCoordinate()
                transform.transform(srcSwapped, dstSwapped)
                val swappedLon = dstSwapped.x
                val swappedLat = dstSwapped.y

                if (swappedLat in -90.0..90.0 && swappedLon in -180.0..180.0) {
                    x = swappedLon
                    y = swappedLat
                    isValid = true
                    Log.d(TAG, "ТочкаZ #$recordIndex: оси перепутаны, исправлено: lon=$x, lat=$y")
                }
            } else {
                x = newLon
                y = newLat
            }

            if (!isValid) {
                Log.w(TAG, "ТочкаZ #$recordIndex: координаты после трансформации невалидны: lon=$newLon, lat=$newLat")
                return null
            }
            Log.d(TAG, "ТочкаZ #$recordIndex ПОСЛЕ трансформации: x=$x, y=$y")
        }

        val point = Point.fromLngLat(x, y)
        val feature = Feature.fromGeometry(point)
        feature.addStringProperty("geometry_type", "point")
        feature.addStringProperty("pointType", "observation") // по умолчанию - обзорная точка
        feature.addStringProperty("record_id", "$recordIndex")

        // Добавляем все атрибуты из DBF (включая ALT, NAME, TYPE и др.)
        attributes.forEach { (key, value) ->
            feature.addStringProperty(key, value)
        }

        // Zero counts as no height, so a point truly at 0 takes its altitude from the attributes
        // instead. Z is written after the DBF copy, so it overrides a DBF column named altitude,
        // and such a column also counts as present at the check further down.
        if (z != 0.0 && !z.isNaN()) {
            feature.addStringProperty("altitude", z.toString())
            Log.d(TAG, "ТочкаZ #$recordIndex: altitude из геометрии = $z")
        }

        // Добавляем имя точки (name) из известных полей
        var name = feature.getStringProperty("NAME")
        if (name.isNullOrBlank()) {
            name = attributes.entries.find { (k, _) ->
                listOf(
                    "NAME_FULL", "TITLE", "LABEL",
                    "DESCRIPTION", "NAME_1", "NAME_2",
                    "ИМЯ", "НАЗВАНИЕ", "НАИМЕНОВАНИЕ", "ident"
                ).any { it.equals(k, ignoreCase = true) }
            }?.value
            if (name.isNullOrBlank()) {
                name = attributes["ident"]
            }
            if (name.isNullOrBlank()) {
                name = attributes["type"]
            }
        }
        if (!name.isNullOrBlank()) {
            feature.addStringProperty("name", name)
            Log.d(TAG, "ТочкаZ #$recordIndex: name = '$name'")
        }

        // Если высоты из геометрии (Z) нет, берём её из атрибутов
        if (!feature.hasProperty("altitude")) {
            var altStr = feature.getStringProperty("ALT")
            if (altStr.isNullOrBlank()) {
                altStr = attributes.entries.find { (k, _) ->
                    listOf(
                        "ELEV", "ELEVATION", "ALTITUDE", "Z", "HEIGHT",
                        "ВЫСОТА", "H"
                    ).any { it.equals(k, ignoreCase = true) }
                }?.value
            }
            if (!altStr.isNullOrBlank()) {
                try {
                    val altValue = altStr.toDouble()
                    feature.addStringProperty("altitude", altValue.toString())
                    Log.d(TAG, "ТочкаZ #$recordIndex: altitude = $altValue (из атрибутов)")
                } catch (e: NumberFormatException) {
                    Log.w(TAG, "ТочкаZ #$recordIndex: значение высоты '$altStr' не является числом")
                }
            }
        }

        if (recordIndex < 3) {
            Log.d(TAG, "Feature (PointZ) #$recordIndex: свойства = ${feature.properties()?.entrySet()?.joinToString()}")
        }
        return feature
    }

    /**
     * Reads the bounding box, the part count, the point count, the part offsets and then all
     * points, reprojecting each. A point that fails both axis orders discards the whole record.
     * Properties are gathered once and copied onto one LineString feature per part.
     */
    private fun parsePolyline(
        buffer: ByteBuffer,
        recordIndex: Int,
        attributes: Map<String, String>,
        transform: CoordinateTransform?
    ): List<Feature> {
        val box = ByteArray(32)
        buffer.get(box)
        val numParts = buffer.int
        val numPoints = buffer.int
        // Caps numParts by the bytes left at four per offset, so a corrupt count cannot allocate a
        // huge array; e.g. 40 remaining bytes allow at most 10 parts.
        if (numParts < 0 || numParts > buffer.remaining() / 4) {
            Log.w(TAG, "Линия #$recordIndex: некорректное число частей $numParts")
            return emptyList()
        }
        // Part offsets split the points into one LineString per part at the end.
        val parts = IntArray(numParts)
        for (i in 0 until numParts) {
            parts[i] = buffer.int
        }
        // Points are collected in file order across all parts; the part offsets index into this
        // flat list.
        val points = mutableListOf<Point>()
        for (i in 0 until numPoints) {
            var x = buffer.double
            var y = buffer.double

            // Логируем только первую и последнюю точки для контроля
            if (i == 0 || i == numPoints - 1) {
                Log.d(TAG, "Линия #$recordIndex точка ${i + 1} из $numPoints: ДО трансформации x=$x, y=$y")
            }

            if (transform != null) {
                val src = ProjCoordinate(x, y)
                val dst = ProjCoordinate()
                transform.transform(src, dst)
                val newLon = dst.x
                val newLat = dst.y

                var isValid = newLat in -90.0..90.0 && newLon in -180.0..180.0

                if (!isValid) {
                    // Пробуем перепутанный порядок
                    val srcSwapped = ProjCoordinate(y, x)
                    val dstSwapped = ProjCoordinate()
                    transform.transform(srcSwapped, dstSwapped)
                    val swappedLon = dstSwapped.x
                    val swappedLat = dstSwapped.y

                    if (swappedLat in -90.0..90.0 && swappedLon in -180.0..180.0) {
                        x = swappedLon
                        y = swappedLat
                        isValid = true
                        if (i == 0 || i == numPoints - 1) {
                            Log.d(TAG, "  Оси перепутаны, исправлено: lon=$x, lat=$y")
                        }
                    } else {
                        Log.w(TAG, "  Невалидные координаты после трансформации: lon=$newLon, lat=$newLat")
                        // Пропускаем проблемную полилинию целиком
                        return emptyList()
                    }
                } else {
                    x = newLon
                    y = newLat
                }
            }

            if (i == 0 || i == numPoints - 1) {
                Log.d(TAG, "Линия #$recordIndex точка ${i + 1} из $numPoints: ПОСЛЕ трансформации x=$x, y=$y")
            }

            points.add(Point.fromLngLat(x, y))
        }
        // Свойства собираются на фиче без геометрии, линии частей получают их копии
        val feature = Feature.fromGeometry(null)
        // These are set before the DBF copy, so DBF columns with the same names override them;
        // record_id may be replaced once more per part at the end.
        feature.addStringProperty("geometry_type", "line")
        feature.addStringProperty("record_id", "$recordIndex")

        // Добавляем все атрибуты из DBF
        attributes.forEach { (key, value) ->
            feature.addStringProperty(key, value)
        }

        // Добавляем имя полилинии (name) из известных полей
        var name = feature.getStringProperty("NAME")
        if (name.isNullOrBlank()) {
            name = attributes.entries.find { (k, _) ->
                listOf(
                    "NAME_FULL", "TITLE", "LABEL",
                    "DESCRIPTION", "NAME_1", "NAME_2",
                    "ИМЯ", "НАЗВАНИЕ", "НАИМЕНОВАНИЕ", "ident"
                ).any { it.equals(k, ignoreCase = true) }
            }?.value
            if (name.isNullOrBlank()) {
                name = attributes["ident"]
            }
            if (name.isNullOrBlank()) {
                name = attributes["type"]
            }
        }
        if (!name.isNullOrBlank()) {
            feature.addStringProperty("name", name)
            Log.d(TAG, "Линия #$recordIndex: найдено имя '$name'")
        }

        if (recordIndex < 3) {
            Log.d(TAG, "Feature (линия) #$recordIndex: свойства = ${feature.properties()?.entrySet()?.joinToString()}")
        }
        // One LineString feature per part (MapRenderer draws and labels plain LineString only);
        // with several parts record_id becomes "record-part", e.g. "4-1", as for a multipoint.
        // Part i runs from parts[i] to the next offset, the last to numPoints; offsets outside
        // 0..numPoints make subList throw, which ends the parse.
        return parts.indices.map { p ->
            val end = if (p < numParts - 1) parts[p + 1] else numPoints
            // deepCopy gives every part its own property object, so a per-part record_id does not
            // leak into the other parts. Example: offsets [0, 5] with 9 points give points 0–4 and
            // 5–8; with numParts 0 the record yields no feature.
            Feature.fromGeometry(LineString.fromLngLats(points.subList(parts[p], end)), feature.properties()?.deepCopy())
                .apply { if (numParts > 1) addStringProperty("record_id", "$recordIndex-$p") }
        }
    }

    /**
     * Reads the same layout as parsePolyline, but a point that fails both axis orders returns null
     * for the whole polygon; the rings are then closed, classified by winding and grouped into
     * polygons.
     */
    private fun parsePolygon(
        buffer: ByteBuffer,
        recordIndex: Int,
        attributes: Map<String, String>,
        transform: CoordinateTransform?
    ): Feature? {
        val box = ByteArray(32)
        buffer.get(box)
        val numParts = buffer.int
        val numPoints = buffer.int
        // The same bound on the part count as in parsePolyline.
        if (numParts < 0 || numParts > buffer.remaining() / 4) {
            Log.w(TAG, "Polygon #$recordIndex: некорректное число частей $numParts")
            return null
        }
        val parts = IntArray(numParts)
        for (i in 0 until numParts) {
            parts[i] = buffer.int
        }
        val points = mutableListOf<Point>()
        for (i in 0 until numPoints) {
            var x = buffer.double
            var y = buffer.double

            if (transform != null) {
                val src = ProjCoordinate(x, y)
                val dst = ProjCoordinate()
                transform.transform(src, dst)
                val newLon = dst.x
                val newLat = dst.y

                var isValid = newLat in -90.0..90.0 && newLon in -180.0..180.0

                if (!isValid) {
                    // Пробуем перепутанный порядок
                    val srcSwapped = ProjCoordinate(y, x)
                    val dstSwapped = ProjCoordinate()
                    transform.transform(srcSwapped, dstSwapped)
                    val swappedLon = dstSwapped.x
                    val swappedLat = dstSwapped.y

                    if (swappedLat in -90.0..90.0 && swappedLon in -180.0..180.0) {
                        x = swappedLon
                        y = swappedLat
                        isValid = true
                    } else {
                        Log.w(TAG, "Polygon #$recordIndex точка $i: невалидные координаты после трансформации")
                        return null
                    }
                } else {
                    x = newLon
                    y = newLat
                }
            }

            points.add(Point.fromLngLat(x, y))
        }

        // Rings grouped by polygon: a clockwise ring (outer in a shapefile) starts a polygon, a
        // counter-clockwise one (hole) joins the polygon before it.
        val polygons: MutableList<MutableList<List<Point>>> = mutableListOf()
        for (i in 0 until numParts) {
            val startIdx = parts[i]
            val endIdx = if (i < numParts - 1) parts[i + 1] else numPoints
            // Rings with fewer than three stored points are dropped before closing, so they can
            // never become a polygon or a hole.
            if (endIdx - startIdx < 3) continue
            val ringPoints = points.subList(startIdx, endIdx).toMutableList()
            // Замыкаем кольцо
            if (ringPoints.first().latitude() != ringPoints.last().latitude() ||
                ringPoints.first().longitude() != ringPoints.last().longitude()
            ) {
                // Closing appends a copy of the first point, as GeoJSON requires a closed ring; a
                // ring of 3 distinct points becomes 4.
                ringPoints.add(Point.fromLngLat(ringPoints.first().longitude(), ringPoints.first().latitude()))
            }
            // Shoelace sum over lon/lat: negative for a clockwise ring.
            val area = ringPoints.zipWithNext { a, b -> a.longitude() * b.latitude() - b.longitude() * a.latitude() }.sum()
            // Example: the ring (0,0),(0,1),(1,1),(1,0),(0,0) in lon/lat sums to -2, so it is
            // clockwise and opens a new polygon; the reversed ring sums to +2 and joins the
            // previous polygon as a hole. The first kept ring always opens a polygon whatever its
            // winding, and a sum of exactly 0 counts as a hole.
            if (area < 0 || polygons.isEmpty()) polygons.add(mutableListOf(ringPoints)) else polygons.last().add(ringPoints)
        }
        // Reached when every ring was too short, so the record yields no feature.
        if (polygons.isEmpty()) return null
        // One outer ring gives a Polygon, several a MultiPolygon; in each, GeoJSON treats the
        // first ring as the exterior and the rest as holes.
        val polygon = if (polygons.size == 1) Polygon.fromLngLats(polygons[0]) else MultiPolygon.fromLngLats(polygons)
        // Later DBF columns named geometry_type or record_id overwrite the values set just below.
        val feature = Feature.fromGeometry(polygon)
        feature.addStringProperty("geometry_type", "polygon")
        feature.addStringProperty("record_id", "$recordIndex")

        // Добавляем все атрибуты из DBF
        attributes.forEach { (key, value) ->
            feature.addStringProperty(key, value)
        }

        // Добавляем имя полигона (name) из известных полей
        val name = extractName(feature, attributes)
        if (!name.isNullOrBlank()) {
            feature.addStringProperty("name", name)
        }

        return feature
    }

    /**
     * Fallback chain for a display name: the NAME property with exact case, then the first
     * attribute whose key matches the list case-insensitively, then "ident" with exact case, and
     * finally "type", returned even when blank or absent, so callers still check isNullOrBlank.
     */
    private fun extractName(feature: Feature, attributes: Map<String, String>): String? {
        // Ищем в стандартных полях
        var name = feature.getStringProperty("NAME")
        if (!name.isNullOrBlank()) return name
        val possibleNames = listOf("NAME_FULL", "TITLE", "LABEL", "DESCRIPTION", "NAME_1", "NAME_2", "ИМЯ", "НАЗВАНИЕ", "НАИМЕНОВАНИЕ", "ident")
        // find stops at the first matching key in DBF column order; if its value is blank, the
        // chain moves on to ident.
        name = attributes.entries.find { entry -> possibleNames.any { it.equals(entry.key, ignoreCase = true) } }?.value
        // Если имя не нашлось, пробуем поле ident или type
        if (name.isNullOrBlank()) {
            name = attributes["ident"]
        }
        if (!name.isNullOrBlank()) return name
        return attributes["type"]
    }
}
