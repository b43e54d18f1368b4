/*
 * Builds and shows a modal editor for one imported map layer's style: color, line width, opacity,
 * marker style and three label or arrow toggles. show() inflates the layout, binds every lateinit
 * view, wires listeners, loads the layer's current values and hides cards that don't fit the
 * layer's kind. Slider, spinner and palette changes write into selectedColor, selectedMarkerStyle
 * or the widgets themselves, and redraw a live preview line and marker. The save handler copies
 * the layer with these values and hands it to onSave, and nothing is written back before that.
 * show() must run before any handler, since they all touch lateinit views and dialog.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isGone
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.slider.Slider

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.utils.MarkerUtils
import ru.caltarel.geotrail.utils.dpToPx

import unnamed.LayerSettingsClickListener

/**
 * The layer passed in is only read here; edits leave the dialog only as a copy given to onSave.
 */
class LayerSettingsDialog(
    private val context: Context,
    private val layer: ImportedLayer,
    private val layersManager: LayersManager,
    private val onSave: (ImportedLayer) -> Unit
) {
    private lateinit var dialog: AlertDialog
    private lateinit var colorPreview: View
    private lateinit var colorValue: TextView
    private lateinit var lineWidthSlider: Slider
    private lateinit var lineWidthValue: TextView
    private lateinit var markerStyleSpinner: Spinner
    /**
     * Starts as the layer's style, but setupMarkerStyleSpinner replaces it with the spinner's
     * value, so an unlisted stored style becomes the first entry.
     */
    private var selectedMarkerStyle = layer.markerStyle
    private lateinit var labelsPointsSwitch: SwitchCompat
    private lateinit var labelsLinesSwitch: SwitchCompat
    private lateinit var arrowsOnLinesSwitch: SwitchCompat
    /**
     * Set each time the picker opens; the picker's cancel button clears it, while a cell pick only
     * dismisses the dialog.
     */
    private var colorPickerDialog: AlertDialog? = null
    private lateinit var opacitySlider: Slider
    private lateinit var opacityValue: TextView
    private lateinit var previewLine: View
    private lateinit var previewMarker: ImageView
    /**
     * Hex string; after a palette pick it is always "#RRGGBB" with no alpha. An empty value is
     * kept and saved as-is, and only the swatch and preview substitute a fallback.
     */
    private var selectedColor = layer.color

    // Entry points of unnamed.LayerSettingsClickListener: 0 save, 1 cancel, other the color preview
    companion object {
        @JvmStatic
        fun onSaveClicked(layerDialog: LayerSettingsDialog, view: View) {
            with(layerDialog) {
                val newLayer = layer.copy(
                    color = selectedColor,
                    lineWidth = lineWidthSlider.value,
                    opacity = opacitySlider.value,
                    markerStyle = selectedMarkerStyle,
                    labelsPointsEnabled = labelsPointsSwitch.isChecked,
                    labelsLinesEnabled = labelsLinesSwitch.isChecked,
                    arrowsOnLinesEnabled = arrowsOnLinesSwitch.isChecked,
                    markerColor = layer.markerColor ?: "#FFFFFF" // сохраняем без изменений, по умолчанию белый
                )
                onSave(newLayer)
                dialog.dismiss()
            }
        }

        @JvmStatic
        fun onCancelClicked(layerDialog: LayerSettingsDialog, view: View) {
            layerDialog.dialog.dismiss()
        }

        @JvmStatic
        fun onColorPreviewClicked(layerDialog: LayerSettingsDialog, view: View) {
            layerDialog.showColorPickerDialog()
        }
    }

    private lateinit var cardPreview: View
    private lateinit var cardLine: View
    private lateinit var cardOpacity: View
    private lateinit var cardMarker: View
    private lateinit var cardLabels: View
    private lateinit var previewLineBlock: View
    private lateinit var previewMarkerBlock: View

    /**
     * A kind matching no branch leaves every card visible. The opacity card is never hidden, so a
     * raster layer shows only opacity and the buttons.
     */
    private fun applyKindVisibility(view: View) {
        val kind = layersManager.getLayerKind(layer)
        when (kind) {
            "raster" -> {
                cardPreview.isGone = true
                cardLine.isGone = true
                cardMarker.isGone = true
                cardLabels.isGone = true
            }
            "polygon" -> {
                // Lines and polygons get the same treatment: no marker card, no marker preview and
                // no point-label row.
                cardMarker.isGone = true
                previewMarkerBlock.isGone = true
                hideLabelSwitch(view, R.id.labels_points_switch)
            }
            "line" -> {
                cardMarker.isGone = true
                previewMarkerBlock.isGone = true
                hideLabelSwitch(view, R.id.labels_points_switch)
            }
            "point" -> {
                // Points keep the marker UI but lose the line card, line preview, line-label row
                // and arrows row.
                cardLine.isGone = true
                previewLineBlock.isGone = true
                hideLabelSwitch(view, R.id.labels_lines_switch)
                hideLabelSwitch(view, R.id.arrows_on_lines_switch)
            }
        }
    }

    /**
     * Hides the switch's parent row rather than the switch, so its label goes with it; a missing
     * id or a parent that isn't a View leaves everything unchanged.
     */
    private fun hideLabelSwitch(root: View, switchId: Int) {
        val switchView = root.findViewById<View>(switchId)
        (switchView?.parent as? View)?.isGone = true
    }

    /**
     * 24 hues times 3 saturations times 3 values gives 216 colors in hue-major order, so each hue
     * fills 9 consecutive cells of the 8-column grid.
     */
    private fun generateColorPalette(): List<Int> {
        val colors = mutableListOf<Int>()
        val hRange = 0..345 step 15 // 24 оттенка
        val sRange = 50..100 step 25 // 3 насыщенности
        val vRange = 50..100 step 25 // 3 яркости
        for (h in hRange) {
            for (s in sRange) {
                for (v in vRange) {
                    colors.add(Color.HSVToColor(floatArrayOf(h.toFloat(), s / 100f, v / 100f)))
                }
            }
        }
        return colors
    }

    private fun setupColorPicker() {
        // Passes this dialog and code 2 to the same listener type that the save (0) and cancel (1)
        // buttons receive in show().
        colorPreview.setOnClickListener(LayerSettingsClickListener(this, 2))
    }

    private fun setupLineWidthSlider() {
        // The label truncates, so 3.7 shows "3 px"; the preview line's height uses the same
        // truncated value in raw pixels.
        lineWidthSlider.addOnChangeListener { slider: Slider, value: Float, fromUser: Boolean ->
            lineWidthValue.text = "${value.toInt()} px"
            updatePreviewLineWidth(value)
        }
    }

    private fun setupMarkerStyleSpinner() {
        // Both arrays are index-aligned: position i shows markerStyles[i] and stores
        // markerValues[i], so they must change together.
        val markerStyles = arrayOf("Круг", "Пин", "Квадрат", "Звезда", "Треугольник", "Ромб", "Флаг", "Крест", "Палатка", "Ёлка", "Флагшток", "Дом", "Камера", "Парк", "Здание", "Магазин")
        val markerValues = arrayOf("circle", "pin", "square", "star", "triangle", "diamond", "flag", "cross", "tent", "tree", "flagpole", "home", "camera", "park", "building", "shop")
        val adapter = object : ArrayAdapter<String>(context, R.layout.item_marker_spinner, markerStyles) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses a recycled row when the spinner offers one, otherwise inflates the same
                // row layout.
                val view = convertView ?: android.view.LayoutInflater.from(context).inflate(R.layout.item_marker_spinner, parent, false)
                val iconView = view.findViewById<ImageView>(R.id.iv_marker_icon)
                val nameView = view.findViewById<TextView>(R.id.tv_marker_name)
                val style = markerValues[position]
                nameView.text = markerStyles[position]
                // Icons are tinted with the color current at bind time, so rows redrawn after a
                // palette pick show the new color.
                val color = if (selectedColor.isNotEmpty()) selectedColor else "#FFA500"
                iconView.setImageBitmap(ru.caltarel.geotrail.utils.MarkerUtils.createColoredMarker(style, color, 32))
                return view
            }
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                return getView(position, convertView, parent)
            }
        }
        markerStyleSpinner.adapter = adapter
        // A null or unlisted stored style gives -1, which falls back to index 0.
        val currentIndex = markerValues.indexOf(layer.markerStyle).takeIf { it >= 0 } ?: 0
        markerStyleSpinner.setSelection(currentIndex)
        selectedMarkerStyle = markerValues[currentIndex]
        markerStyleSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedMarkerStyle = markerValues[position]
                updatePreview()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun setupOpacitySlider() {
        opacitySlider.addOnChangeListener { slider: Slider, value: Float, fromUser: Boolean ->
            opacityValue.text = "${(value * 100).toInt()}%"
            updatePreviewOpacity(value)
        }
    }

    private fun showColorPickerDialog() {
        val palette = generateColorPalette()
        val recyclerView = RecyclerView(context)
        // 216 cells in 8 columns make 27 rows.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 8)
        recyclerView.adapter = ColorGridAdapter(palette) { colorInt ->
            selectedColor = String.format("#%06X", 0xFFFFFF and colorInt)
            colorPreview.setBackgroundColor(colorInt)
            colorValue.text = selectedColor
            updatePreview()
            colorPickerDialog?.dismiss()
        }
        // A fresh palette and dialog are built on every opening, overwriting any earlier
        // reference.
        colorPickerDialog = AlertDialog.Builder(context)
            .setTitle("Выберите цвет")
            .setView(recyclerView)
            .setPositiveButton("Отмена") { d, _ ->
                colorPickerDialog?.dismiss()
                colorPickerDialog = null
            }
            .create()
        colorPickerDialog?.show()
    }

    inner class ColorGridAdapter(
        private val colors: List<Int>,
        private val onColorSelected: (Int) -> Unit
    ) : RecyclerView.Adapter<ColorGridAdapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = View(parent.context).apply {
                // Square cells of 48 by 48, converted through dpToPx.
                layoutParams = ViewGroup.LayoutParams(48.dpToPx(context), 48.dpToPx(context))
                setPadding(4, 4, 4, 4)
            }
            return ViewHolder(view)
        }
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.setBackgroundColor(colors[position])
            // The callback receives the full ARGB int; alpha is stripped only when it is turned
            // into selectedColor.
            holder.itemView.setOnClickListener { onColorSelected(colors[position]) }
        }
        override fun getItemCount() = colors.size
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    /**
     * Supplies a fallback only for an empty string; any other value goes to Color.parseColor as
     * stored, and parseColor throws on a string it can't parse.
     */
    private fun displayColor(): String = if (selectedColor.isNotEmpty()) selectedColor else "#FFA500"

    /**
     * Re-applies width, color, marker and opacity in one pass, so a color or style change leaves
     * every preview part consistent.
     */
    private fun updatePreview() {
        updatePreviewLineWidth(lineWidthSlider.value)
        previewLine.setBackgroundColor(Color.parseColor(displayColor()))
        val markerBitmap = ru.caltarel.geotrail.utils.MarkerUtils.createColoredMarker(selectedMarkerStyle, displayColor(), 32)
        previewMarker.setImageBitmap(markerBitmap)
        updatePreviewOpacity(opacitySlider.value)
    }

    private fun updatePreviewLineWidth(width: Float) {
        // Reassigning the same LayoutParams object makes the view request a new layout; a width of
        // 2.9 gives a height of 2 pixels.
        val params = previewLine.layoutParams
        params.height = width.toInt()
        previewLine.layoutParams = params
    }

    private fun updatePreviewOpacity(opacity: Float) {
        // The slider value goes straight to view alpha, so 0.75 draws both preview parts at alpha
        // 0.75.
        previewLine.alpha = opacity
        previewMarker.alpha = opacity
    }

    fun show() {
        Log.d("LayerSettingsDialog", "layer.markerStyle = ${layer.markerStyle}")
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, since the AlertDialog supplies the container.
        val view = inflater.inflate(R.layout.dialog_layer_settings, null)
        colorPreview = view.findViewById(R.id.color_preview)
        colorValue = view.findViewById(R.id.color_value)
        lineWidthSlider = view.findViewById(R.id.line_width_slider)
        lineWidthValue = view.findViewById(R.id.line_width_value)
        markerStyleSpinner = view.findViewById(R.id.marker_style_spinner)
        opacitySlider = view.findViewById(R.id.opacity_slider)
        opacityValue = view.findViewById(R.id.opacity_value)
        labelsPointsSwitch = view.findViewById(R.id.labels_points_switch)
        labelsLinesSwitch = view.findViewById(R.id.labels_lines_switch)
        arrowsOnLinesSwitch = view.findViewById(R.id.arrows_on_lines_switch)
        previewLine = view.findViewById(R.id.preview_line)
        previewMarker = view.findViewById(R.id.preview_marker)
        cardPreview = view.findViewById(R.id.card_preview)
        cardLine = view.findViewById(R.id.card_line)
        cardOpacity = view.findViewById(R.id.card_opacity)
        cardMarker = view.findViewById(R.id.card_marker)
        cardLabels = view.findViewById(R.id.card_labels)
        previewLineBlock = view.findViewById(R.id.preview_line_block)
        previewMarkerBlock = view.findViewById(R.id.preview_marker_block)
        // Listeners are attached before the initial values are set, so the slider assignments
        // below already fire them and update the preview.
        setupColorPicker()
        setupLineWidthSlider()
        setupOpacitySlider()
        setupMarkerStyleSpinner()
        // The swatch uses the fallback color, while the text shows selectedColor unchanged, even
        // when it is empty.
        colorPreview.setBackgroundColor(Color.parseColor(displayColor()))
        colorValue.text = selectedColor
        // Material Slider rejects a value outside its valueFrom..valueTo range, so opacitySafe and
        // lineWidth must fit the ranges set in the layout.
        opacitySlider.value = layer.opacitySafe
        opacityValue.text = "${(opacitySlider.value * 100).toInt()}%"
        lineWidthSlider.value = layer.lineWidth
        lineWidthValue.text = "${layer.lineWidth.toInt()} px"
        labelsPointsSwitch.isChecked = layer.labelsPointsEnabled
        labelsLinesSwitch.isChecked = layer.labelsLinesEnabled
        arrowsOnLinesSwitch.isChecked = layer.arrowsOnLinesEnabled
        updatePreview()
        // Each button's listener gets this dialog and its own code: 0 for save, 1 for cancel.
        view.findViewById<Button>(R.id.btn_save_settings).setOnClickListener(LayerSettingsClickListener(this, 0))
        view.findViewById<Button>(R.id.btn_cancel_settings).setOnClickListener(LayerSettingsClickListener(this, 1))
        dialog = AlertDialog.Builder(context)
            .setTitle("Настройки слоя: ${layer.name}")
            .setView(view)
            .setCancelable(true)
            .create()
        // Runs after create() but before show(), on views already bound above.
        applyKindVisibility(view)
        dialog.show()
    }
}
