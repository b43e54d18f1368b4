/*
 * A full-screen drawing editor that callers start through createIntent with a target folder and
 * file name. The toolbar, quick palette and choice dialogs all route into applyColor,
 * applyStrokeWidth and onCanvasSizeChosen, which update both the DrawingView and the controls that
 * mirror its state. The list dialogs call back through the static entry points in the companion.
 * Back and Cancel share one handler that asks for confirmation only when something was drawn.
 */
package ru.caltarel.geotrail.ui.drawing

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.databinding.ActivityDrawingBinding
import ru.caltarel.geotrail.databinding.DialogColorPickerBinding
import ru.caltarel.geotrail.utils.ToastHelper
import ru.caltarel.geotrail.utils.dpToPx

import unnamed.DrawingDialogClickListener

/**
 * Экран рисования: пользователь рисует на холсте [DrawingView], рисунок сохраняется в JPEG
 * в папку savePath под именем fileName. В результате (RESULT_OK) возвращаются "file_path"
 * (абсолютный путь файла) и "file_name".
 */
class DrawingActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra keys; createIntent fills all three, and onCreate requires the save path and
         * file name.
         */
        private const val EXTRA_ROUTE_ID = "route_id"
        private const val EXTRA_SAVE_PATH = "save_path"
        private const val EXTRA_FILE_NAME = "file_name"

        /**
         * Result extras the caller reads after RESULT_OK.
         */
        const val RESULT_FILE_PATH = "file_path"
        const val RESULT_FILE_NAME = "file_name"

        /**
         * JPEG quality on the 0–100 scale of Bitmap.compress.
         */
        private const val JPEG_QUALITY = 95

        // Быстрая палитра под панелью инструментов
        private val QUICK_COLORS = intArrayOf(
            Color.BLACK,
            Color.parseColor("#F44336"), // красный
            Color.parseColor("#FF9800"), // оранжевый
            Color.parseColor("#FFEB3B"), // жёлтый
            Color.parseColor("#4CAF50"), // зелёный
            Color.parseColor("#2196F3"), // синий
            Color.parseColor("#9C27B0"), // фиолетовый
            Color.parseColor("#795548"), // коричневый
            Color.parseColor("#9E9E9E"), // серый
            Color.WHITE
        )

        // Число в начале строки — толщина линии в пикселях
        private val STROKE_WIDTHS = arrayOf("2 px", "4 px", "6 px", "8 px", "12 px", "16 px", "24 px")

        // Первый пункт — холст по размеру области рисования, остальные — "ширина × высота"
        private val CANVAS_SIZES = arrayOf(
            "По размеру экрана",
            "800 × 600",
            "600 × 800",
            "1024 × 768",
            "768 × 1024",
            "1920 × 1080",
            "1080 × 1920"
        )

        // Палитра выбора цвета: оттенки, тона выбранного оттенка и серые, по 10 в ряд
        private const val SWATCHES_IN_ROW = 10

        // Entry points of unnamed.DrawingDialogClickListener, which the choice dialogs use
        @JvmStatic
        fun onCanvasSizeChosen(activity: DrawingActivity, options: Array<String>, dialog: DialogInterface, which: Int) {
            activity.onCanvasSizeChosen(options, dialog, which)
        }

        @JvmStatic
        fun onStrokeWidthChosen(activity: DrawingActivity, options: Array<String>, dialog: DialogInterface, which: Int) {
            activity.onStrokeWidthChosen(options, dialog, which)
        }

        /**
         * fileName is used as given, so the caller chooses a name that does not collide.
         */
        fun createIntent(context: Context, routeId: String, savePath: String, fileName: String): Intent {
            return Intent(context, DrawingActivity::class.java).apply {
                putExtra(EXTRA_ROUTE_ID, routeId)
                putExtra(EXTRA_SAVE_PATH, savePath)
                putExtra(EXTRA_FILE_NAME, fileName)
            }
        }
    }

    private lateinit var binding: ActivityDrawingBinding

    private lateinit var savePath: String
    private lateinit var fileName: String

    /**
     * Current tool state, mirrored into the view and toolbar by applyColor and applyStrokeWidth.
     * The 6f default matches "6 px" in STROKE_WIDTHS.
     */
    private var currentColor = Color.BLACK
    private var currentStrokeWidth = 6f
    /**
     * Index into CANVAS_SIZES, used to pre-check the size dialog; 0 is the screen-sized canvas.
     */
    private var canvasSizeIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDrawingBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Без папки и имени файла сохранять некуда
        savePath = intent.getStringExtra(EXTRA_SAVE_PATH) ?: run { finish(); return }
        fileName = intent.getStringExtra(EXTRA_FILE_NAME) ?: run { finish(); return }

        // The palette is built before applyColor so the initial color can mark its swatch.
        setupQuickPalette()
        setupToolbar()
        setupBackPressedHandling()

        // Pushes the defaults into the view and toolbar once the views exist.
        applyColor(currentColor)
        applyStrokeWidth(currentStrokeWidth)
    }

    private fun setupToolbar() {
        binding.btnColor.setOnClickListener { showColorPickerDialog() }
        binding.btnStrokeWidth.setOnClickListener { showStrokeWidthDialog() }
        binding.btnCanvasSize.setOnClickListener { showCanvasSizeDialog() }
        binding.btnGrid.setOnClickListener {
            binding.drawingView.toggleGrid()
            // Кнопка подсвечена, пока сетка видна
            binding.btnGrid.isSelected = binding.drawingView.isGridVisible()
        }
        binding.btnUndo.setOnClickListener { binding.drawingView.undo() }
        binding.btnClear.setOnClickListener { binding.drawingView.clear() }
        binding.btnSave.setOnClickListener { save() }
        // "Отмена" ведёт себя как системная кнопка "Назад"
        binding.btnCancel.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
    }

    private fun setupBackPressedHandling() {
        // An enabled callback tied to this activity's lifecycle, so it takes over back handling
        // while the screen is shown.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Пустой холст закрываем сразу, нарисованное — только после подтверждения
                if (binding.drawingView.hasUserDrawn()) {
                    showExitConfirmation { exitWithoutSaving() }
                } else {
                    exitWithoutSaving()
                }
            }
        })
    }

    private fun showExitConfirmation(onExit: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle("Рисунок не сохранён")
            .setMessage("Выйти без сохранения?")
            .setPositiveButton("Выйти") { _, _ -> onExit() }
            .setNegativeButton("Остаться", null)
            .show()
    }

    private fun exitWithoutSaving() {
        // RESULT_CANCELED carries no extras, so the caller gets no file path.
        setResult(RESULT_CANCELED)
        finish()
    }

    // --- Сохранение ---

    private fun save() {
        // bitmap is null until the view has its canvas, for example right after launch.
        val bitmap = binding.drawingView.bitmap
        if (bitmap == null) {
            ToastHelper.showShort(this, "Холст ещё не готов")
            return
        }
        val dir = File(savePath)
        // The mkdirs result is not checked; a missing folder surfaces as an IOException when the
        // stream opens.
        dir.mkdirs()
        val file = File(dir, fileName)
        try {
            // A false return from compress becomes an IOException, so one catch handles both
            // stream and encoder failures.
            FileOutputStream(file).use { out ->
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                    throw IOException("JPEG не записан")
                }
            }
        } catch (e: IOException) {
            // Недописанный файл не оставляем в папке маршрута
            file.delete()
            ToastHelper.showShort(this, "Не удалось сохранить рисунок: ${e.message}")
            return
        }
        // The result is set only after the file is fully written.
        setResult(RESULT_OK, Intent().apply {
            putExtra(RESULT_FILE_PATH, file.absolutePath)
            putExtra(RESULT_FILE_NAME, fileName)
        })
        finish()
    }

    // --- Цвет ---

    private fun setupQuickPalette() {
        for (color in QUICK_COLORS) {
            // Each swatch is a 32 dp circle with a 6 dp gap after it.
            val size = 32.dpToPx(this)
            val swatch = createSwatch(color).apply {
                layoutParams = LinearLayout.LayoutParams(size, size).apply {
                    marginEnd = 6.dpToPx(this@DrawingActivity)
                }
                // The color is stored as the tag so applyColor can find its swatch.
                tag = color
                setOnClickListener { applyColor(color) }
            }
            binding.quickPalette.addView(swatch)
        }
    }

    /** Делает цвет текущим: холст, кнопка цвета, превью толщины и отметка в быстрой палитре. */
    private fun applyColor(color: Int) {
        currentColor = color
        binding.drawingView.setColor(color)
        binding.btnColor.imageTintList = ColorStateList.valueOf(color)
        binding.strokePreview.setBackgroundColor(color)
        // Only a swatch whose tag equals the color is selected; a picker color not in the quick
        // list leaves none selected.
        for (i in 0 until binding.quickPalette.childCount) {
            val swatch = binding.quickPalette.getChildAt(i)
            swatch.isSelected = swatch.tag == color
        }
    }

    /** Кружок цвета; выделенный (isSelected) обводится чёрной рамкой. */
    private fun createSwatch(color: Int): View {
        return View(this).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(color)
            }
            // The selector is drawn over the fill and shows the ring while isSelected is true.
            foreground = ContextCompat.getDrawable(context, R.drawable.circle_color_selector)
        }
    }

    private fun showColorPickerDialog() {
        val picker = DialogColorPickerBinding.inflate(layoutInflater)
        // Local to this dialog; applied only when the user confirms.
        var selectedColor = currentColor
        var selectedSwatch: View? = null

        // Moves the selection mark to the new swatch. The swatch is null for the initial color, so
        // nothing is marked then.
        fun select(color: Int, swatch: View?) {
            selectedColor = color
            selectedSwatch?.isSelected = false
            swatch?.isSelected = true
            selectedSwatch = swatch
            picker.colorPreviewLarge.setBackgroundColor(color)
            // Alpha is masked off, so opaque red 0xFFFF0000 shows as "#FF0000".
            picker.colorHexValue.text = String.format("#%06X", 0xFFFFFF and color)
        }

        fun fillRow(row: LinearLayout, colors: List<Int>, onPick: (Int, View) -> Unit) {
            val height = 24.dpToPx(this)
            val margin = 1.dpToPx(this)
            for (color in colors) {
                val swatch = createSwatch(color).apply {
                    // Zero width with weight 1 spreads the ten swatches evenly over the row; each
                    // is 24 dp high with 1 dp margins.
                    layoutParams = LinearLayout.LayoutParams(0, height, 1f).apply {
                        setMargins(margin, margin, margin, margin)
                    }
                    setOnClickListener { onPick(color, it) }
                }
                row.addView(swatch)
            }
        }

        fun addShadeRow(colors: List<Int>) {
            val row = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
            picker.shadesContainer.addView(row)
            fillRow(row, colors) { color, view -> select(color, view) }
        }

        // Тона выбранного оттенка (от светлого к тёмному) и ряд серых от чёрного до белого
        fun fillShades(hue: Float) {
            // Old shade rows are removed first, so each hue pick replaces them.
            picker.shadesContainer.removeAllViews()
            val tints = (0 until SWATCHES_IN_ROW).map { i ->
                val half = SWATCHES_IN_ROW / 2
                // With half = 5, the first half raises saturation at full value: 0.2, 0.4 … 1.0.
                // The second half keeps full saturation and lowers value by sixths, from about
                // 0.83 at i=5 to about 0.17 at i=9.
                if (i < half) {
                    Color.HSVToColor(floatArrayOf(hue, (i + 1) / half.toFloat(), 1f))
                } else {
                    Color.HSVToColor(floatArrayOf(hue, 1f, 1f - (i - half + 1) / (half + 1).toFloat()))
                }
            }
            addShadeRow(tints)
            val grays = (0 until SWATCHES_IN_ROW).map { i ->
                val level = 255 * i / (SWATCHES_IN_ROW - 1)
                Color.rgb(level, level, level)
            }
            addShadeRow(grays)
        }

        // Ten hues 36 degrees apart: 0, 36 … 324.
        val hues = (0 until SWATCHES_IN_ROW).map { i -> 360f * i / SWATCHES_IN_ROW }
        fillRow(picker.hueRow, hues.map { Color.HSVToColor(floatArrayOf(it, 1f, 1f)) }) { color, view ->
            val hsv = FloatArray(3)
            // The tapped hue is read back from the color so the shade rows can be rebuilt before
            // the swatch is selected.
            Color.colorToHSV(color, hsv)
            fillShades(hsv[0])
            select(color, view)
        }

        val currentHsv = FloatArray(3)
        Color.colorToHSV(currentColor, currentHsv)
        // Shades start from the current color's hue. Black and grays have hue 0, so red tones
        // appear first.
        fillShades(currentHsv[0])
        select(currentColor, null)

        AlertDialog.Builder(this)
            .setTitle("Выберите цвет")
            .setView(picker.root)
            .setPositiveButton("Выбрать") { _, _ -> applyColor(selectedColor) }
            .setNegativeButton("Отмена", null)
            .show()
    }

    // --- Толщина линии ---

    private fun showStrokeWidthDialog() {
        val options = STROKE_WIDTHS
        // Finds the matching label: 6f gives "6 px" at index 2. A width not in the list gives -1,
        // so no item is checked.
        val checked = options.indexOf("${currentStrokeWidth.toInt()} px")
        AlertDialog.Builder(this)
            .setTitle("Толщина линии")
            .setSingleChoiceItems(options, checked, DrawingDialogClickListener(this, options, 1))
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun onStrokeWidthChosen(options: Array<String>, dialog: DialogInterface, which: Int) {
        // Takes the number before the space, so "12 px" becomes 12f. The choice applies at once
        // and closes the dialog.
        applyStrokeWidth(options[which].substringBefore(" ").toFloat())
        dialog.dismiss()
    }

    private fun applyStrokeWidth(width: Float) {
        currentStrokeWidth = width
        binding.drawingView.setStrokeWidth(width)
        // Полоска-превью толщиной в линию (не тоньше 1 px)
        binding.strokePreview.layoutParams = binding.strokePreview.layoutParams.apply {
            height = width.toInt().coerceAtLeast(1)
        }
        binding.tvStrokeWidthValue.text = "${width.toInt()} px"
    }

    // --- Размер холста ---

    private fun showCanvasSizeDialog() {
        val options = CANVAS_SIZES
        AlertDialog.Builder(this)
            .setTitle("Размер холста")
            .setSingleChoiceItems(options, canvasSizeIndex, DrawingDialogClickListener(this, options, 0))
            .setNegativeButton("Отмена", null)
            .show()
    }

    /** Новый размер создаёт чистый холст: нарисованное и история отмены сбрасываются. */
    private fun onCanvasSizeChosen(options: Array<String>, dialog: DialogInterface, which: Int) {
        // Remembered so the dialog pre-checks this size next time.
        canvasSizeIndex = which
        val drawingView = binding.drawingView
        // Option 0 takes the view's current size in pixels. Other options are parsed from the
        // label, so "1024 × 768" gives 1024 by 768.
        if (which == 0) {
            drawingView.setCanvasSize(drawingView.width, drawingView.height)
        } else {
            val (width, height) = options[which].split(" × ").map { it.toInt() }
            drawingView.setCanvasSize(width, height)
        }
        dialog.dismiss()
    }
}
