/*
 * Draws map marker icons and a direction arrow into new, square, transparent bitmaps using Android
 * Canvas, Paint and Path. Both functions allocate an ARGB_8888 bitmap of the requested size and
 * clear it. Each then parses the hex color into a fill paint, pairs it with a white outline paint,
 * and draws geometry set as fractions of the size, so the shapes scale with it.
 * createColoredMarker picks one shape by an exact, case-sensitive style string and falls back to a
 * circle. createDirectionArrow always draws the same right-pointing arrow. Nothing is kept between
 * calls, so every call returns a freshly allocated bitmap.
 */
package ru.caltarel.geotrail.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff

/**
 * Utility object for marker and arrow rendering.
 */
object MarkerUtils {

    /**
     * Creates a colored marker bitmap with the specified style, color and size.
     *
     * Supported styles: "pin", "flag", "circle", "square", "triangle", "diamond",
     * "star", "cross", "tree", "flagpole", "tent", "camera", "park", "shop", "home",
     * "building". Any other style is drawn as a circle.
     *
     * @param markerStyle The visual style of the marker
     * @param colorHex Hex color string (e.g., "#FF0000")
     * @param size Size of the bitmap in pixels
     * @return Bitmap of the marker with transparent background
     */
    fun createColoredMarker(markerStyle: String, colorHex: String, size: Int = 48): Bitmap {
        // Width and height are both size, so every shape is laid out in a size × size square; a
        // non-positive size makes Bitmap.createBitmap throw.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Clearing every pixel to fully transparent means only the shapes drawn below show up on
        // the map.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and this
        // function does not catch it, so a bad colorHex propagates to the caller.
        val color = Color.parseColor(colorHex)
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            style = Paint.Style.STROKE
            // The outline is thinner on small icons: size 32 or less gets 2 px, anything larger
            // gets 3 px.
            strokeWidth = if (size <= 32) 2f else 3f
        }

        val sizeF = size.toFloat()
        val centerX = sizeF / 2f
        val centerY = sizeF / 2f
        // The radius is 0.4 × size, leaving a 0.1 × size margin on each side for the outline and
        // for shapes that reach past the radius. For size 48: center (24, 24), radius 19.2. The
        // tree's widest tier, at 1.1 × radius = 21.12, still stays inside the 24 px half-width.
        val radius = sizeF / 2.5f

        // This shared path is used only by the pin, triangle, diamond and tent branches. Only one
        // branch runs per call, so it always starts empty; the other shapes build their own paths.
        val path = Path()

        // Matching is on the exact string, so "Pin" or " pin" reaches the else branch and is drawn
        // as a circle.
        when (markerStyle) {
            "pin" -> {
                // Classic teardrop-shaped location pin
                // Round top, pointed bottom
                path.moveTo(centerX, centerY - radius)
                // The right half goes from the top point (y = center − radius) to the tip (y =
                // center + radius). For size 48 that runs from y 4.8 to y 43.2, with control
                // points pulling the side out to x = center + radius.
                path.cubicTo(
                    centerX + radius, centerY - radius,
                    centerX + radius, centerY + radius * 0.5f,
                    centerX, centerY + radius
                )
                // The mirror curve returns to the starting top point, which closes the teardrop
                // without an explicit close().
                path.cubicTo(
                    centerX - radius, centerY + radius * 0.5f,
                    centerX - radius, centerY - radius,
                    centerX, centerY - radius
                )
                // Fill is drawn before stroke so the white outline stays on top; half the stroke
                // width overlaps the fill's edge. The same order is used for every shape below.
                canvas.drawPath(path, fillPaint)
                canvas.drawPath(path, strokePaint)
            }

            "flag" -> {
                // Flag on a pole
                val poleX = centerX - radius * 0.4f
                // For size 48 the pole sits at x = 24 − 7.68 = 16.32 and spans y 4.8 to 29.76. Its
                // 4 px width is fixed and does not scale with size.
                val poleTop = centerY - radius
                val poleBottom = centerY + radius * 0.3f

                // Draw pole
                canvas.drawRect(
                    poleX - 2f,
                    poleTop,
                    poleX + 2f,
                    poleBottom,
                    fillPaint
                )

                // Draw flag
                canvas.drawRect(poleX + 2f, poleTop + 2f, centerX + radius * 0.8f, poleTop + radius * 0.6f, fillPaint)

                // Pole and flag outline
                val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    // This separate outline paint has a fixed 2 px width, regardless of the
                    // size-dependent width of strokePaint.
                    this.color = Color.WHITE
                    style = Paint.Style.STROKE
                    strokeWidth = 2f
                }
                // The outline repeats the exact rectangles drawn with the fill, so the pole and
                // flag each get their own border.
                canvas.drawRect(poleX - 2f, poleTop, poleX + 2f, poleBottom, outlinePaint)
                canvas.drawRect(poleX + 2f, poleTop + 2f, centerX + radius * 0.8f, poleTop + radius * 0.6f, outlinePaint)
            }

            "circle" -> {
                // This is the same drawing as the else fallback.
                canvas.drawCircle(centerX, centerY, radius, fillPaint)
                canvas.drawCircle(centerX, centerY, radius, strokePaint)
            }

            "square" -> {
                // The square's side is 2 × radius, which is 38.4 px for size 48.
                canvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, fillPaint)
                canvas.drawRect(centerX - radius, centerY - radius, centerX + radius, centerY + radius, strokePaint)
            }

            "triangle" -> {
                // The base sits at 0.6 × radius below center rather than at the full radius, so
                // the triangle is shifted upward in the square.
                path.moveTo(centerX, centerY - radius)
                path.lineTo(centerX - radius, centerY + radius * 0.6f)
                path.lineTo(centerX + radius, centerY + radius * 0.6f)
                path.close()
                canvas.drawPath(path, fillPaint)
                canvas.drawPath(path, strokePaint)
            }

            "diamond" -> {
                // The horizontal points reach only 0.7 × radius, which makes the diamond taller
                // than it is wide.
                path.moveTo(centerX, centerY - radius)
                path.lineTo(centerX + radius * 0.7f, centerY)
                path.lineTo(centerX, centerY + radius)
                path.lineTo(centerX - radius * 0.7f, centerY)
                path.close()
                canvas.drawPath(path, fillPaint)
                canvas.drawPath(path, strokePaint)
            }

            // ─── Спортивные иконки ──────────────────────────────────────────────

            "star" -> {
                // 5-угольная звезда
                val innerRadius = radius * 0.4f
                val starPath = Path()
                // Ten vertices alternate between the outer radius (even i) and the inner radius
                // (odd i), which gives five points.
                for (i in 0 until 10) {
                    val r = if (i % 2 == 0) radius else innerRadius
                    // шаг 2π / 10
                    val angle = (i * 0.62831855f).toDouble()
                    val px = centerX + r * Math.cos(angle).toFloat()
                    val py = centerY + r * Math.sin(angle).toFloat()
                    if (i == 0) starPath.moveTo(px, py) else starPath.lineTo(px, py)
                }
                starPath.close()
                canvas.drawPath(starPath, fillPaint)
                canvas.drawPath(starPath, strokePaint)
            }

            "cross" -> {
                // Медицинский/судейский крест
                val halfW = radius * 0.4f / 2
                // For size 48, halfW = 3.84 and arm = 30.72. Each bar therefore reaches 15.36 px
                // from center, inside the 19.2 px frame circle.
                val arm = radius * 1.6f
                val cx = centerX
                val cy = centerY
                // вертикальная перекладина
                canvas.drawRect(cx - halfW, cy - arm / 2, cx + halfW, cy + arm / 2, fillPaint)
                // горизонтальная перекладина
                canvas.drawRect(cx - arm / 2, cy - halfW, cx + arm / 2, cy + halfW, fillPaint)
                // рамка
                canvas.drawCircle(cx, cy, radius, strokePaint)
            }

            "tree" -> {
                // Ёлка: три треугольных яруса + коричневый ствол
                val tier1 = Path().apply {
                    moveTo(centerX, centerY - radius)
                    lineTo(centerX - radius * 0.7f, centerY - radius * 0.2f)
                    lineTo(centerX + radius * 0.7f, centerY - radius * 0.2f)
                    close()
                }
                val tier2 = Path().apply {
                    moveTo(centerX, centerY - radius * 0.6f)
                    lineTo(centerX - radius * 0.9f, centerY + radius * 0.1f)
                    lineTo(centerX + radius * 0.9f, centerY + radius * 0.1f)
                    close()
                }
                val tier3 = Path().apply {
                    moveTo(centerX, centerY - radius * 0.2f)
                    lineTo(centerX - radius * 1.1f, centerY + radius * 0.4f)
                    lineTo(centerX + radius * 1.1f, centerY + radius * 0.4f)
                    close()
                }
                // Tiers are filled and outlined in order, top to bottom. Each lower tier is drawn
                // over the one above it, so its white outline cuts across the earlier tier.
                for (p in listOf(tier1, tier2, tier3)) {
                    canvas.drawPath(p, fillPaint)
                    canvas.drawPath(p, strokePaint)
                }
                // ствол под нижним ярусом
                val trunkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.parseColor("#8B4513")
                    style = Paint.Style.FILL
                }
                // The trunk is drawn last and starts at the base of the bottom tier (0.4 × radius
                // below center). It ends at 0.7 × radius, and it has no outline.
                canvas.drawRect(centerX - radius * 0.1f, centerY + radius * 0.4f, centerX + radius * 0.1f, centerY + radius * 0.7f, trunkPaint)
            }

            "flagpole" -> {
                // Древко + флаг без полоски
                val poleX = centerX
                // poleH is used both as the pole's half-height and as the flag's horizontal reach
                // from the pole.
                val poleH = radius * 0.8f
                // полотнище флага
                val flagPath = Path().apply {
                    moveTo(poleX + 2f, centerY - radius * 0.7f)
                    lineTo(poleX + poleH, centerY - radius * 0.5f)
                    lineTo(poleX + poleH, centerY - radius * 0.1f)
                    lineTo(poleX + 2f, centerY - radius * 0.3f)
                    close()
                }
                val poleFill = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.WHITE
                    style = Paint.Style.FILL
                }
                // The white pole is painted first, so the colored flag drawn next covers the part
                // of the pole it overlaps.
                canvas.drawRect(poleX - 2f, centerY - poleH, poleX + 2f, centerY + poleH, poleFill)
                canvas.drawPath(flagPath, fillPaint)
                canvas.drawPath(flagPath, strokePaint)
            }

            // ─── Локационные иконки ─────────────────────────────────────────────

            "tent" -> {
                // Палатка со входом
                path.moveTo(centerX, centerY - radius * 0.9f)
                path.lineTo(centerX - radius, centerY + radius * 0.4f)
                path.lineTo(centerX + radius, centerY + radius * 0.4f)
                path.close()
                canvas.drawPath(path, fillPaint)
                canvas.drawPath(path, strokePaint)
                // вход
                val entrance = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.WHITE
                    style = Paint.Style.FILL
                }
                // The entrance's bottom edge matches the tent's base at 0.4 × radius below center.
                // It is drawn after the outline, so it sits over the stroke there.
                canvas.drawRect(centerX - radius * 0.2f, centerY + radius * 0.1f, centerX + radius * 0.2f, centerY + radius * 0.4f, entrance)
            }

            "camera" -> {
                // Корпус фотоаппарата (прямоугольник со скосом)
                val body = Path().apply {
                    moveTo(centerX - radius * 0.6f, centerY - radius * 0.3f)
                    lineTo(centerX + radius * 0.6f, centerY - radius * 0.3f)
                    lineTo(centerX + radius * 0.7f, centerY + radius * 0.3f)
                    lineTo(centerX - radius * 0.7f, centerY + radius * 0.3f)
                    close()
                }
                canvas.drawPath(body, fillPaint)
                canvas.drawPath(body, strokePaint)
                // объектив
                val lensPath = Path().apply {
                    // The lens is a circle of 0.25 × radius. It is filled in the marker color over
                    // the body, so only its white outline separates it from the body.
                    addCircle(centerX, centerY, radius * 0.25f, Path.Direction.CW)
                }
                canvas.drawPath(lensPath, fillPaint)
                canvas.drawPath(lensPath, strokePaint)
                // блик
                val glare = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.WHITE
                    style = Paint.Style.FILL
                }
                // The glare is a small white dot offset up and to the left of the lens center.
                canvas.drawCircle(centerX - radius * 0.1f, centerY - radius * 0.1f, radius * 0.06f, glare)
            }

            "park" -> {
                // Крона + ствол
                val crown = Path().apply {
                    // The crown is centered 0.2 × radius above center with radius 0.7 × radius, so
                    // its bottom edge is at 0.5 × radius below center.
                    addCircle(centerX, centerY - radius * 0.2f, radius * 0.7f, Path.Direction.CW)
                }
                canvas.drawPath(crown, fillPaint)
                canvas.drawPath(crown, strokePaint)
                // ствол
                val trunk = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.parseColor("#8B4513")
                    style = Paint.Style.FILL
                }
                // The trunk spans 0.1 to 0.5 × radius below center. It is drawn after the crown,
                // so it covers the crown's lower part and its outline there.
                canvas.drawRect(centerX - radius * 0.1f, centerY + radius * 0.1f, centerX + radius * 0.1f, centerY + radius * 0.5f, trunk)
            }

            "shop" -> {
                // Корпус магазина
                val body = Path().apply {
                    // The body runs from 0.3 × radius above center to 0.5 × radius below it. The
                    // awning below starts on the body's top edge.
                    moveTo(centerX - radius * 0.7f, centerY + radius * 0.5f)
                    lineTo(centerX - radius * 0.7f, centerY - radius * 0.3f)
                    lineTo(centerX + radius * 0.7f, centerY - radius * 0.3f)
                    lineTo(centerX + radius * 0.7f, centerY + radius * 0.5f)
                    close()
                }
                canvas.drawPath(body, fillPaint)
                canvas.drawPath(body, strokePaint)
                // навес
                val awning = Path().apply {
                    moveTo(centerX - radius * 0.9f, centerY - radius * 0.3f)
                    lineTo(centerX, centerY - radius * 0.8f)
                    lineTo(centerX + radius * 0.9f, centerY - radius * 0.3f)
                    close()
                }
                // The awning is drawn after the body, so its outline overlays the body's top
                // outline.
                canvas.drawPath(awning, fillPaint)
                canvas.drawPath(awning, strokePaint)
                // окно
                val window = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.WHITE
                    style = Paint.Style.FILL
                }
                // The window is a thin strip only 0.15 × radius tall, just under the awning line.
                canvas.drawRect(centerX - radius * 0.3f, centerY - radius * 0.2f, centerX + radius * 0.3f, centerY - radius * 0.05f, window)
            }

            "home" -> {
                // Стены
                val walls = Path().apply {
                    moveTo(centerX - radius * 0.7f, centerY + radius * 0.4f)
                    lineTo(centerX - radius * 0.7f, centerY - radius * 0.2f)
                    lineTo(centerX + radius * 0.7f, centerY - radius * 0.2f)
                    lineTo(centerX + radius * 0.7f, centerY + radius * 0.4f)
                    close()
                }
                canvas.drawPath(walls, fillPaint)
                canvas.drawPath(walls, strokePaint)
                // крыша
                val roof = Path().apply {
                    moveTo(centerX - radius * 0.9f, centerY - radius * 0.2f)
                    // The roof peak is at 0.9 × radius above center, and its eaves stick out 0.2 ×
                    // radius past the walls on each side.
                    lineTo(centerX, centerY - radius * 0.9f)
                    lineTo(centerX + radius * 0.9f, centerY - radius * 0.2f)
                    close()
                }
                canvas.drawPath(roof, fillPaint)
                canvas.drawPath(roof, strokePaint)
                // дверь
                val door = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.WHITE
                    style = Paint.Style.FILL
                }
                // The door's bottom matches the wall base at 0.4 × radius below center.
                canvas.drawRect(centerX - radius * 0.15f, centerY + radius * 0.1f, centerX + radius * 0.15f, centerY + radius * 0.4f, door)
            }

            "building" -> {
                // Здание с сеткой окон 3×3
                val body = Path().apply {
                    moveTo(centerX - radius * 0.8f, centerY - radius * 0.7f)
                    lineTo(centerX + radius * 0.8f, centerY - radius * 0.7f)
                    lineTo(centerX + radius * 0.8f, centerY + radius * 0.7f)
                    lineTo(centerX - radius * 0.8f, centerY + radius * 0.7f)
                    close()
                }
                canvas.drawPath(body, fillPaint)
                canvas.drawPath(body, strokePaint)
                // окна
                val windowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    this.color = Color.WHITE
                    style = Paint.Style.FILL
                }
                // The window side is 0.15 × radius, which is 2.88 px for size 48.
                val windowSize = radius * 0.15f
                val offsets = listOf(-0.4f, 0f, 0.4f)
                // The 3 × 3 grid comes from using the same three offsets for both axes. Each
                // offset is scaled by 0.6 × radius, so window centers sit at center and at ±0.24 ×
                // radius (±4.608 px for size 48).
                for (dx in offsets) {
                    for (dy in offsets) {
                        val wx = dx * radius * 0.6f + centerX
                        val wy = dy * radius * 0.6f + centerY
                        canvas.drawRect(
                            wx - windowSize / 2f,
                            wy - windowSize / 2f,
                            wx + windowSize / 2f,
                            wy + windowSize / 2f,
                            windowPaint
                        )
                    }
                }
            }

            else -> {
                // Unknown style: plain circle
                canvas.drawCircle(centerX, centerY, radius, fillPaint)
                canvas.drawCircle(centerX, centerY, radius, strokePaint)
            }
        }

        // The caller gets a new bitmap on each call; nothing is cached or reused.
        return bitmap
    }

    /**
     * Creates a bitmap with a direction arrow shape.
     *
     * @param colorHex Hex color string (e.g., "#FFA500")
     * @param size Size of the bitmap in pixels
     * @return Bitmap of the arrow pointing right
     */
    fun createDirectionArrow(colorHex: String, size: Int = 48): Bitmap {
        // The canvas setup matches createColoredMarker, but this arrow's stroke width is always 3
        // px, whatever the size.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        // Unlike createColoredMarker, an unparseable colorHex here is caught, and the arrow is
        // drawn in the fixed fallback color instead of throwing.
        val color = try {
            Color.parseColor(colorHex)
        } catch (e: Exception) {
            Color.parseColor("#FFA500") // fallback to orange
        }

        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            style = Paint.Style.FILL
        }
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 3f
            // Round joins and caps soften the outline at the arrow's sharp corners.
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }

        val s = size.toFloat()
        // The arrow is a seven-point outline in fractions of size. The shaft runs from x 0.08 to
        // 0.62 between y 0.36 and 0.64, and the head widens to y 0.15–0.85 and ends at the tip
        // (0.95, 0.5). For size 48 the tip is at (45.6, 24), and the shaft spans y 17.28 to 30.72.
        val arrowPath = Path().apply {
            moveTo(s * 0.08f, s * 0.36f)
            lineTo(s * 0.62f, s * 0.36f)
            lineTo(s * 0.62f, s * 0.15f)
            lineTo(s * 0.95f, s * 0.50f)
            lineTo(s * 0.62f, s * 0.85f)
            lineTo(s * 0.62f, s * 0.64f)
            lineTo(s * 0.08f, s * 0.64f)
            close()
        }
        canvas.drawPath(arrowPath, fillPaint)
        canvas.drawPath(arrowPath, strokePaint)

        return bitmap
    }
}
