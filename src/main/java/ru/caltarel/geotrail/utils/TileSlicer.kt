package ru.caltarel.geotrail.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.util.LruCache

import java.io.File
import java.io.FileOutputStream

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.tan

import org.maplibre.geojson.Feature
import org.maplibre.geojson.Polygon

/**
 * TileSlicer — нарезка оверлей-PNG по их GeoJSON-фичам в XYZ-тайлы 256×256.
 *
 * ═══════════════════════════════════════════════════════════════════
 * ВХОД
 * ═══════════════════════════════════════════════════════════════════
 *  - overlays:  List<Feature> из Polygon-фич, у которых properties имеют:
 *                 "overlay_href"  — путь к PNG (например "map_72/ortho.png")
 *                 "overlay_image" — запасной вариант, если overlay_href не задан
 *  - imagesBaseDir: корень, относительно которого разрешаются href
 *
 * ═══════════════════════════════════════════════════════════════════
 * ВЫХОД
 * ═══════════════════════════════════════════════════════════════════
 *  - outputDir/{z}/{x}/{y}.png   (XYZ-структура для MapLibre)
 *
 * ═══════════════════════════════════════════════════════════════════
 * ЗУМ
 * ═══════════════════════════════════════════════════════════════════
 *  Берётся большее из двух оценок: по ширине кадра в градусах (log2(360 / span))
 *  и по пиксельному разрешению картинки. Результат ограничен [MIN_ZOOM, MAX_ZOOM].
 *
 * ═══════════════════════════════════════════════════════════════════
 * АНТИ-OOM
 * ═══════════════════════════════════════════════════════════════════
 *  - sliceAtZoom обрабатывает по одному тайлу-Bitmap, каждый сразу сохраняем и recycle
 *  - декодированные исходные Bitmap держатся в общем LruCache
 */
object TileSlicer {

    private const val TAG = "TileSlicer"
    private const val TILE_SIZE = 256

    /** Минимальный зум */
    private const val MIN_ZOOM = 5

    /** Максимальный зум */
    private const val MAX_ZOOM = 19

    /**
     * Максимальное количество тайлов на один зум. Если в выбранный зум
     * получается больше — такой зум пропускается.
     */
    private const val MAX_TILE_COUNT = 40_000

    /** Поправка, добавляемая к оценке зума по пиксельному разрешению. */
    private const val DENSITY_CORRECTION = 0.4919

    // ── Геометрия тайлов (WebMercator) ───────────────────────────────────────

    fun lonToTileX(lon: Double, z: Int): Int =
        floor((lon + 180.0) / 360.0 * (1 shl z)).toInt()

    /**
     * Row 0 is at the north. Latitude must stay strictly between -90 and 90, because at ±90 cos is
     * 0 and the logarithm has no finite value.
     */
    fun latToTileY(lat: Double, z: Int): Int {
        val rad = Math.toRadians(lat)
        return floor(
            (1.0 - ln(tan(rad) + 1.0 / cos(rad)) / PI) / 2.0 * (1 shl z)
        ).toInt()
    }

    /**
     * For example, lon=0 at z=1 gives 0.5*256*2 = 256, the left edge of column 1.
     */
    fun lonToGlobalPixelX(lon: Double, z: Int): Double =
        (lon + 180.0) / 360.0 * TILE_SIZE * (1 shl z)

    /**
     * This is the unfloored counterpart of latToTileY scaled by TILE_SIZE. For example, lat=0 at
     * z=1 gives 0.5*256*2 = 256.
     */
    fun latToGlobalPixelY(lat: Double, z: Int): Double {
        val rad = Math.toRadians(lat)
        return (0.5 - ln((1.0 + sin(rad)) / (1.0 - sin(rad))) / (4.0 * PI)) *
                TILE_SIZE * (1 shl z)
    }

    /**
     * This returns the west edge of column tx.
     */
    fun tileXToLon(tx: Int, z: Int): Double =
        tx.toDouble() / (1 shl z) * 360.0 - 180.0

    /**
     * This returns the latitude of the north edge of row ty, so ty+1 gives its south edge.
     */
    fun tileYToLat(ty: Int, z: Int): Double =
        Math.toDegrees(atan(sinh(PI - 2.0 * PI * ty.toDouble() / (1 shl z))))

    // ── Вспомогательные структуры ────────────────────────────────────────────

    /**
     * Результат нарезки. zoom/minZoom — верхний и нижний зумы итогового набора.
     * Для multi-zoom режима min/maxTileX/Y относятся к bbox верхнего зума.
     */
    data class Result(
        val zoom: Int,
        val minTileX: Int,
        val minTileY: Int,
        val maxTileX: Int,
        val maxTileY: Int,
        val tileCount: Int,
        val minZoom: Int = zoom
    )

    /**
     * The order of the fields matters, because slice and sliceMultiZoom destructure Bbox by
     * position.
     */
    data class Bbox(val minLon: Double, val maxLon: Double, val minLat: Double, val maxLat: Double)

    // ── Расчёт bbox по всем оверлей-фичам ────────────────────────────────────

    private fun calculateBbox(overlays: List<Feature>): Bbox? {
        var minLon =  Double.MAX_VALUE
        var maxLon = -Double.MAX_VALUE
        var minLat =  Double.MAX_VALUE
        var maxLat = -Double.MAX_VALUE
        var has = false
        for (feature in overlays) {
            val polygon = feature.geometry() as? Polygon ?: continue
            // Only the first ring, the outer boundary, defines the extent.
            val ring = polygon.coordinates()?.firstOrNull() ?: continue
            for (point in ring) {
                minLon = min(minLon, point.longitude())
                maxLon = max(maxLon, point.longitude())
                minLat = min(minLat, point.latitude())
                maxLat = max(maxLat, point.latitude())
                has = true
            }
        }
        // null means no Polygon feature had an outer ring with points. Inner rings (holes) are
        // never read.
        if (!has) return null
        return Bbox(minLon, maxLon, minLat, maxLat)
    }

    // ── Выбор zoom по размеру bbox и разрешению пикселей ─────────────────────

    /**
     * Выбирает максимальный зум как большее из двух оценок:
     *   1. по span (ширине кадра по долготе);
     *   2. по пиксельному разрешению (ширина картинки / span).
     * Результат ограничен [MIN_ZOOM, MAX_ZOOM].
     */
    private fun pickZoom(
        overlays: List<Feature>,
        minLon: Double, maxLon: Double,
        imagesBaseDir: File
    ): Int {
        var zFromSpan = 0
        var zFromRes = 0

        for (feature in overlays) {
            val polygon = feature.geometry() as? Polygon ?: continue
            val ring = polygon.coordinates()?.firstOrNull() ?: continue

            var featMinLon = Double.MAX_VALUE
            var featMaxLon = -Double.MAX_VALUE
            for (pt in ring) {
                featMinLon = min(featMinLon, pt.longitude())
                featMaxLon = max(featMaxLon, pt.longitude())
            }
            val span = featMaxLon - featMinLon
            // Features with near-zero width are skipped. If every feature is skipped, both
            // estimates stay 0 and the result is raised to MIN_ZOOM.
            if (span < 1e-6) continue

            // For example, span=0.01° gives log2(36000)=15.14, which rounds to 15.
            val zSpan = log2(360.0 / span).roundToInt()
            if (zSpan > zFromSpan) zFromSpan = zSpan

            val href = feature.getStringProperty("overlay_href")
                ?: feature.getStringProperty("overlay_image")
                ?: continue
            val file = findImageFile(imagesBaseDir, href) ?: continue

            // Only the image header is read, so no pixel memory is allocated. If the file cannot
            // be decoded, outWidth stays non-positive and the check below skips the feature.
            val opts = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(file.absolutePath, opts)
            val imgW = opts.outWidth
            if (imgW <= 0) continue

            // For example, imgW=4096 and span=0.01° give log2(409600)+0.4919=19.14, which rounds
            // to 19 and is within MAX_ZOOM.
            val suggested = (log2(imgW.toDouble() / span) + DENSITY_CORRECTION).roundToInt()
            if (suggested > zFromRes) zFromRes = suggested
        }

        // Берём БОЛЬШЕЕ из двух оценок.
        val zMax = max(zFromSpan, zFromRes)
        Log.d(TAG, "pickZoom: по span=$zFromSpan, по разрешению=$zFromRes → $zMax")
        return zMax.coerceIn(MIN_ZOOM, MAX_ZOOM)
    }

    // ── Рендер одного тайла (виртуальный Canvas + alpha composite) ───────────

    /**
     * Рисует один 256×256 тайл, складывая все фичи, пересекающиеся с его bbox.
     * Возвращает true, если хоть что-то нарисовано и тайл сохранён.
     */
    private fun renderTile(
        overlays: List<Feature>,
        imagesBaseDir: File,
        bitmapCache: LruCache<String, Bitmap>,
        z: Int, tx: Int, ty: Int,
        outputDir: File
    ): Boolean {
        val tLon0 = tileXToLon(tx, z)
        val tLon1 = tileXToLon(tx + 1, z)
        // Y grows southward, so tLat0 > tLat1. The overlap test below depends on that order.
        val tLat0 = tileYToLat(ty, z)   // верхняя (Y меньше)
        val tLat1 = tileYToLat(ty + 1, z) // нижняя

        // §Собираем все фичи, пересекающиеся с тайлом
        val relevant = overlays.filter { feat ->
            val poly = feat.geometry() as? Polygon ?: return@filter false
            val ring = poly.coordinates()?.firstOrNull() ?: return@filter false
            var fMinLon = Double.MAX_VALUE; var fMaxLon = -Double.MAX_VALUE
            var fMinLat = Double.MAX_VALUE; var fMaxLat = -Double.MAX_VALUE
            for (pt in ring) {
                fMinLon = min(fMinLon, pt.longitude()); fMaxLon = max(fMaxLon, pt.longitude())
                fMinLat = min(fMinLat, pt.latitude()); fMaxLat = max(fMaxLat, pt.latitude())
            }
            // Интерсект с тайлом
            !(fMaxLon < tLon0 || fMinLon > tLon1 || fMaxLat < tLat1 || fMinLat > tLat0)
        }
        if (relevant.isEmpty()) return false

        val tileBmp = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888)
        val canvas  = Canvas(tileBmp)
        val paint   = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        var drewAny = false
        for (feat in relevant) {
            val href = feat.getStringProperty("overlay_href")
                ?: feat.getStringProperty("overlay_image") ?: continue
            val file = findImageFile(imagesBaseDir, href) ?: continue
            if (!file.exists()) continue

            // Исходник берём из кэша, иначе декодируем и кладём в кэш
            val srcBmp = bitmapCache.get(file.absolutePath) ?: run {
                val bmp = decodeSafe(file) ?: return@run null
                bitmapCache.put(file.absolutePath, bmp)
                bmp
            } ?: continue

            val poly = feat.geometry() as? Polygon ?: continue
            val ring = poly.coordinates()?.firstOrNull() ?: continue

            var fMinLon = Double.MAX_VALUE; var fMaxLon = -Double.MAX_VALUE
            var fMinLat = Double.MAX_VALUE; var fMaxLat = -Double.MAX_VALUE
            for (pt in ring) {
                fMinLon = min(fMinLon, pt.longitude()); fMaxLon = max(fMaxLon, pt.longitude())
                fMinLat = min(fMinLat, pt.latitude()); fMaxLat = max(fMaxLat, pt.latitude())
            }

            // The whole image is stretched onto the feature's lon/lat bounding box, not onto the
            // polygon outline. maxLat maps to the smaller Y.
            val sPxX0 = lonToGlobalPixelX(fMinLon, z)
            val sPxY0 = latToGlobalPixelY(fMaxLat, z) // верхняя граница
            val sPxX1 = lonToGlobalPixelX(fMaxLon, z)
            val sPxY1 = latToGlobalPixelY(fMinLat, z) // нижняя граница

            // These offsets may be negative or exceed 256 when the image extends past the tile.
            // The canvas clips the overflow.
            val dstL = (sPxX0 - tx * TILE_SIZE).toFloat()
            val dstT = (sPxY0 - ty * TILE_SIZE).toFloat()
            val dstR = (sPxX1 - tx * TILE_SIZE).toFloat()
            val dstB = (sPxY1 - ty * TILE_SIZE).toFloat()

            // Features are drawn in list order, so later overlays are painted over earlier ones.
            canvas.drawBitmap(
                srcBmp,
                Rect(0, 0, srcBmp.width, srcBmp.height),
                Rect(dstL.roundToInt(), dstT.roundToInt(), dstR.roundToInt(), dstB.roundToInt()),
                paint
            )
            drewAny = true
        }

        // tileBmp is recycled on every exit path after creation, so only one tile bitmap is alive
        // at a time.
        if (!drewAny) { tileBmp.recycle(); return false }

        // §SAVE
        val tileFile = File(outputDir, "$z/$tx").also { it.mkdirs() }
            .let { File(it, "$ty.png") }
        return try {
            FileOutputStream(tileFile).use { tileBmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            tileBmp.recycle()
            true
        } catch (e: Exception) {
            Log.e(TAG, "Не удалось сохранить тайл $z/$tx/$ty", e)
            tileBmp.recycle()
            false
        }
    }

    // ── Нарезка тайлов на заданном зуме ──────────────────────────────────────

    /**
     * Рендер тайлов ОДНОГО зума по готовому bbox-у. Используется из `slice`
     * (одиночный зум) и из `sliceMultiZoom` (каскад).
     *
     * @param clearOutput если true — удаляет outputDir ПЕРЕД стартом. Для
     *   multi-zoom ставят false, чтобы накапливать тайлы нескольких зумов.
     * @param session — токен отмены. `isCancelled` опрашивается на каждом
     *   тайле; при вызове `cancel()` из любого потока нарезка прерывается.
     * @return результат с посчитанными диапазонами тайлов, либо null, если зум
     *   ниже MIN_ZOOM или тайлов больше MAX_TILE_COUNT.
     */
    private fun sliceAtZoom(
        overlays: List<Feature>,
        imagesBaseDir: File,
        outputDir: File,
        z: Int,
        minLon: Double, maxLon: Double, minLat: Double, maxLat: Double,
        onProgress: ((done: Int, total: Int) -> Unit)?,
        bitmapCache: LruCache<String, Bitmap> = LruCache<String, Bitmap>(48 * 1024 * 1024),
        clearOutput: Boolean = true,
        session: SliceSession? = null
    ): Result? {
        if (z < MIN_ZOOM) {
            Log.w(TAG, "sliceAtZoom: z=$z < MIN_ZOOM=$MIN_ZOOM — пропуск")
            return null
        }

        // maxLat gives the smaller row index, because tile Y grows southward.
        val minTx = lonToTileX(minLon, z)
        val maxTx = lonToTileX(maxLon, z)
        val minTy = latToTileY(maxLat, z)
        val maxTy = latToTileY(minLat, z)
        // For example, x 10..12 and y 20..23 give 3*4 = 12 tiles. Each tile of the bbox range is
        // counted, including tiles that no feature covers.
        val totalTiles = (maxTx - minTx + 1) * (maxTy - minTy + 1)

        // A null here skips only this zoom. sliceMultiZoom moves on to the next zoom.
        if (totalTiles > MAX_TILE_COUNT) {
            Log.w(TAG, "sliceAtZoom: z=$z даёт $totalTiles тайлов > MAX=$MAX_TILE_COUNT — пропуск уровня")
            return null
        }

        Log.d(TAG, "sliceAtZoom: z=$z, tiles=$totalTiles " +
                "(x $minTx..$maxTx, y $minTy..$maxTy), clearOutput=$clearOutput")

        // This deletes the entire outputDir, including tiles of other zooms, so it must stay false
        // once tiles have been saved.
        if (clearOutput && outputDir.exists()) outputDir.deleteRecursively()
        outputDir.mkdirs()

        var saved = 0
        var empty = 0
        for (tx in minTx..maxTx) {
            for (ty in minTy..maxTy) {
                // The cancellation check runs before every tile. It returns a Result holding only
                // the tiles saved so far, and sliceMultiZoom then returns null at its next zoom
                // check.
                if (session?.isCancelled == true) {
                    Log.w(TAG, "sliceAtZoom: отменено на z=$z (x=$tx, y=$ty), сделано $saved")
                    return Result(z, minTx, minTy, maxTx, maxTy, tileCount = saved, minZoom = z)
                }
                val ok = renderTile(overlays, imagesBaseDir, bitmapCache, z, tx, ty, outputDir)
                if (ok) saved++ else empty++
                val done = saved + empty
                if (done % 50 == 0 || done == totalTiles) onProgress?.invoke(done, totalTiles)
            }
        }

        Log.d(TAG, "sliceAtZoom: z=$z завершено — сохранено $saved, пустых $empty")
        // A cancelled run also ends with saved == 0 when it stops early, so the warning is only
        // logged when the run was not cancelled.
        if (saved == 0 && (session == null || !session.isCancelled)) {
            Log.e(TAG, "⚠️ z=$z: не сохранено ни одного тайла. Проверьте, что картинки лежат в " +
                    "${imagesBaseDir.absolutePath} и overlay_href в фичах задан корректно")
        }
        return Result(z, minTx, minTy, maxTx, maxTy, tileCount = saved, minZoom = z)
    }

    // ── Одиночный зум ────────────────────────────────────────────────────────

    fun slice(
        overlays: List<Feature>,
        imagesBaseDir: File,
        outputDir: File,
        onProgress: ((done: Int, total: Int) -> Unit)? = null
    ): Result? {
        if (overlays.isEmpty()) return null
        val bbox = calculateBbox(overlays) ?: return null
        val (minLon, maxLon, minLat, maxLat) = bbox

        val zoom = pickZoom(overlays, minLon, maxLon, imagesBaseDir)
        Log.d(TAG, "slice: bbox=[lat $minLat..$maxLat, lon $minLon..$maxLon], zoom=$zoom")
        return sliceAtZoom(overlays, imagesBaseDir, outputDir, zoom,
            minLon, maxLon, minLat, maxLat, onProgress)
    }

    // ── Multi-zoom каскад с грубого к точному ────────────────────────────────

    /**
     * Рендерит один и тот же регион на нескольких зумах, от ГРУБОГО к ТОЧНОМУ.
     * outputDir очищается ПЕРЕД стартом нарезки; кэш исходных Bitmap общий
     * для всех зумов.
     *
     * @param levels — сколько зумов в каскаде. Итоговый диапазон
     *   [max(MIN_ZOOM, zPixel − (levels−1)), zPixel].
     * @param session — токен отмены. При вызове `cancel()` нарезка прервётся
     *   при следующей итерации цикла по тайлам.
     * @param onProgress callback: (donePercentTotal, currentZoom, completedTiles, totalTiles).
     * @return Result самого высокого зума, на котором сохранены тайлы, с minZoom
     *   нижнего зума каскада; null при отмене или если ничего не сохранено.
     */
    fun sliceMultiZoom(
        overlays: List<Feature>,
        imagesBaseDir: File,
        outputDir: File,
        levels: Int = 3,
        session: SliceSession? = null,
        onProgress: ((percent: Int, zoom: Int, doneTiles: Int, totalTiles: Int) -> Unit)? = null
    ): Result? {
        if (overlays.isEmpty()) return null
        val bbox = calculateBbox(overlays) ?: return null
        val (minLon, maxLon, minLat, maxLat) = bbox

        val zMax = pickZoom(overlays, minLon, maxLon, imagesBaseDir)
        // This is clamped so the cascade never starts below MIN_ZOOM. For example, zMax=6 and
        // levels=3 give 4, which is raised to 5, leaving two levels.
        val zMin = (zMax - (levels - 1)).coerceAtLeast(MIN_ZOOM)
        Log.d(TAG, "sliceMultiZoom: zMax=$zMax, zMin=$zMin, levels=$levels")

        // Предвычисляем сколько тайлов будет на каждом зуме — для прогресса.
        val perZoom = mutableMapOf<Int, Int>()
        var grandTotal = 0
        for (z in zMin..zMax) {
            val minTx = lonToTileX(minLon, z)
            val maxTx = lonToTileX(maxLon, z)
            val minTy = latToTileY(maxLat, z)
            val maxTy = latToTileY(minLat, z)
            val n = (maxTx - minTx + 1) * (maxTy - minTy + 1)
            perZoom[z] = n
            grandTotal += n
        }
        Log.d(TAG, "sliceMultiZoom: суммарно тайлов=$grandTotal по зумам $zMin..$zMax")

        // This clears the directory even if every zoom is later skipped. Until some zoom saves
        // tiles, each sliceAtZoom clears it again, which only removes leftovers from skipped or
        // empty zooms.
        if (outputDir.exists()) outputDir.deleteRecursively()
        outputDir.mkdirs()

        val bitmapCache = object : LruCache<String, Bitmap>(64 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }
        var doneTotal = 0
        var primaryResult: Result? = null
        var hasSaved = false

        for (z in zMin..zMax) {
            if (session?.isCancelled == true) {
                Log.w(TAG, "sliceMultiZoom: отменено на зуме $z")
                return null
            }
            val cntZ = perZoom[z] ?: 0
            // The percent covers all zooms. For example, grandTotal=400, doneTotal=100 and d=50
            // give 150*100/400 = 37. The percent is reported only every 50 tiles of the current
            // zoom and at that zoom's last tile.
            val cb: ((Int, Int) -> Unit)? = onProgress?.let { p ->
                { d, _ -> p((if (grandTotal > 0) (doneTotal + d) * 100 / grandTotal else 0), z, doneTotal + d, grandTotal) }
            }

            // clearOutput = true, пока ни один зум ещё ничего не сохранил.
            val result = sliceAtZoom(overlays, imagesBaseDir, outputDir, z,
                minLon, maxLon, minLat, maxLat, onProgress = cb,
                bitmapCache = bitmapCache, clearOutput = !hasSaved,
                session = session)

            if (session?.isCancelled == true) {
                Log.w(TAG, "sliceMultiZoom: отменено на зуме $z")
                return null
            }
            if (result != null && result.tileCount > 0) {
                // Zooms run in ascending order, so the last successful zoom is the highest one.
                primaryResult = result // перезаписываем — берём самый высокий зум
                hasSaved = true
            }
            // cntZ is added even when sliceAtZoom skipped the zoom, so the progress still advances
            // by that zoom's share.
            doneTotal += cntZ
        }

        // The result carries the highest zoom's tile range and the lowest zoom of the cascade. It
        // is null when no zoom saved anything.
        return primaryResult?.copy(minZoom = zMin)
    }

    // ── Вспомогательное: decodeFile без OOM ──────────────────────────────────

    private fun decodeSafe(file: File): Bitmap? = try {
        // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both failures
        // return null, and the feature is then skipped.
        BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
            .let { BitmapFactory.decodeFile(file.absolutePath, it) }
    } catch (e: OutOfMemoryError) {
        Log.e(TAG, "OOM при декодировании ${file.name}", e)
        null
    } catch (e: Exception) {
        Log.e(TAG, "Ошибка декодирования ${file.name}", e)
        null
    }

    /**
     * The lookups run in order: the exact relative path, then the basename in baseDir, then a
     * recursive walk. Only the walk compares names case-insensitively, and it returns the first
     * match in walk order.
     */
    private fun findImageFile(baseDir: File, href: String): File? {
        // 1. Пробуем ровно по href (относительный путь)
        val direct = File(baseDir, href)
        if (direct.exists()) return direct

        // 2. Пробуем по basename
        val basename = href.substringAfterLast('/')
        val byName   = File(baseDir, basename)
        if (byName.exists()) return byName

        // 3. Рекурсивный поиск файла с тем же именем
        return baseDir.walkTopDown()
            .firstOrNull { it.isFile && it.name.equals(basename, ignoreCase = true) }
    }

    class SliceSession {
        /**
         * The flag can be set only through cancel(), never back to false.
         */
        @Volatile
        var isCancelled: Boolean = false
            private set

        fun cancel() { isCancelled = true }
    }
}
