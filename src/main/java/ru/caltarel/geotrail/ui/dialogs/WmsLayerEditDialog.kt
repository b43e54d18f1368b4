/*
 * Shows a dialog that creates or edits a stored raster map layer of type XYZ, WMS or WMTS and
 * saves it through CustomWmsManager. All views and state live in local variables inside show():
 * currentType and currentTileJson are shared by the URL watcher, the type dropdown, the
 * capabilities button and the save handler. Typing a URL runs type detection, which calls
 * applyTypeUi to switch field groups and fill blank defaults. A URL ending in .json is fetched as
 * TileJSON instead. The save button validates the fields, fills remaining blanks with defaults,
 * writes the layer, calls onSaved and only then closes the dialog.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.slider.Slider
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.CustomWmsManager
import ru.caltarel.geotrail.data.model.CustomWmsLayer
import ru.caltarel.geotrail.ui.map.WmtsCapabilitiesParser
import ru.caltarel.geotrail.utils.TileJsonParser
import ru.caltarel.geotrail.utils.ToastHelper
import ru.caltarel.geotrail.utils.WmsUrlUtils

/**
 * Универсальный диалог добавления/редактирования растрового слоя (XYZ, WMTS, WMS).
 * Тип слоя определяется автоматически по URL; WMS/TMS-параметры скрыты в блоке «Расширенные настройки».
 */
class WmsLayerEditDialog(
    private val activity: AppCompatActivity,
    private val existing: CustomWmsLayer?,   // null = новый слой
    private val onSaved: () -> Unit
) {

    /**
     * Inflates a fresh view and wires every listener on each call, so nothing is carried over
     * between two dialogs shown from the same instance.
     */
    fun show() {
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_custom_wms_edit, null)

        // ── Базовые поля ──────────────────────────────────────────────────────
        val etName           = dialogView.findViewById<TextInputEditText>(R.id.et_wms_name)
        val etUrl            = dialogView.findViewById<TextInputEditText>(R.id.et_wms_url)
        val tvDetected       = dialogView.findViewById<TextView>(R.id.tv_detected_type)
        val cbAdvanced       = dialogView.findViewById<CheckBox>(R.id.cb_advanced)
        val advancedContainer = dialogView.findViewById<LinearLayout>(R.id.advanced_container)

        // ── Расширенные поля (advanced_container) ─────────────────────────────
        val actvType     = dialogView.findViewById<MaterialAutoCompleteTextView>(R.id.actv_wms_type)
        val tvHint       = dialogView.findViewById<TextView>(R.id.tv_wms_url_hint)
        val containerTms = dialogView.findViewById<LinearLayout>(R.id.container_tms_scheme)
        val swTms        = dialogView.findViewById<SwitchCompat>(R.id.sw_tms_scheme)
        val wmsFields    = dialogView.findViewById<LinearLayout>(R.id.wms_fields_container)
        val wmtsFields   = dialogView.findViewById<LinearLayout>(R.id.wmts_fields_container)

        val etWmsLayers = dialogView.findViewById<TextInputEditText>(R.id.et_wms_layers)
        val etCrs       = dialogView.findViewById<TextInputEditText>(R.id.et_wms_crs)
        val etVersion   = dialogView.findViewById<TextInputEditText>(R.id.et_wms_version)
        val etFormat    = dialogView.findViewById<TextInputEditText>(R.id.et_wms_format)
        val etWmsStyles  = dialogView.findViewById<TextInputEditText>(R.id.et_wms_styles)

        val etWmtsLayer      = dialogView.findViewById<TextInputEditText>(R.id.et_wmts_layer)
        val etWmtsTileMatrixSet = dialogView.findViewById<TextInputEditText>(R.id.et_wmts_tilematrixset)
        val etWmtsStyle      = dialogView.findViewById<TextInputEditText>(R.id.et_wmts_style)

        val etAttribution    = dialogView.findViewById<TextInputEditText>(R.id.et_wms_attribution)
        val btnPresetCogis   = dialogView.findViewById<MaterialButton>(R.id.btn_preset_cogis)
        val sliderOpacity    = dialogView.findViewById<Slider>(R.id.slider_opacity)
        val tvOpacityValue   = dialogView.findViewById<TextView>(R.id.tv_opacity_value)
        val btnGetCapabilities = dialogView.findViewById<MaterialButton>(R.id.btn_get_capabilities)

        // ── Заполнение пресета CoGIS ──────────────────────────────────────────
        fun fillCogisPreset() {
            etName.setText(CustomWmsManager.CADASTRE_NAME)
            etUrl.setText(CustomWmsManager.CADASTRE_URL)
        }

        // ── Выпадающий список «Тип слоя» ───────────────────────────────────────
        val typeOptions = arrayOf(
            "XYZ (тайлы {z}/{x}/{y})",
            "WMS (Web Map Service)",
            "WMTS (Web Map Tile Service)"
        )
        val typeValues = arrayOf("XYZ", "WMS", "WMTS")

        val typeAdapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, typeOptions)
        actvType.setAdapter(typeAdapter)

        // ── Заполнение полей при редактировании ──────────────────────────────
        etName.setText(existing?.name ?: "")
        etUrl.setText(existing?.url ?: "")
        etWmsLayers.setText(existing?.layers ?: "")
        // A new layer starts with EPSG:3857 as CRS, while the other WMS fields start blank and get
        // their defaults from applyTypeUi or at save time.
        etCrs.setText(existing?.crs ?: "EPSG:3857")
        etVersion.setText(existing?.version ?: "")
        etFormat.setText(existing?.format ?: "")
        etWmsStyles.setText(existing?.styles ?: "")
        // The stored layers value fills both the WMS and the WMTS layer field; at save time only
        // the field that matches the chosen type is read back.
        etWmtsLayer.setText(existing?.layers ?: "")
        etWmtsTileMatrixSet.setText(existing?.tileMatrixSet ?: "")
        etWmtsStyle.setText(existing?.style ?: "")
        etAttribution.setText(existing?.attribution ?: "")
        // With no existing layer or a null scheme, the nullable equals returns false, so the TMS
        // switch starts off and the saved scheme becomes xyz.
        swTms.isChecked = existing?.scheme.equals("tms", ignoreCase = true)
        sliderOpacity.value = existing?.opacity ?: 0.7f
        // The label shows the slider fraction as a truncated percentage, for example 0.5 becomes
        // 50%.
        tvOpacityValue.text = "${(sliderOpacity.value * 100).toInt()}%"

        // ── Автоопределение типа ──────────────────────────────────────────────
        var currentType = existing?.type?.takeIf { it.isNotBlank() }
            ?: WmsUrlUtils.detectTypeFromUrl(etUrl.text?.toString() ?: "")
            ?: ""
        // Set only after a TileJSON load succeeds; its zoom range is written only when a new layer
        // is created.
        var currentTileJson: TileJsonParser.TileJson? = null

        // ── Управление видимостью блока расширенных настроек ───────────────────
        fun updateAdvancedVisibility() {
            advancedContainer.visibility = if (cbAdvanced.isChecked) View.VISIBLE else View.GONE
        }
        // Applies the checkbox's starting state once before the listener exists, so the advanced
        // block matches the checkbox from the first frame.
        updateAdvancedVisibility()
        cbAdvanced.setOnCheckedChangeListener { _, _ -> updateAdvancedVisibility() }

        // ── Обновление UI при смене типа ──────────────────────────────────────
        fun applyTypeUi(type: String) {
            // The when branches below match only the exact uppercase values XYZ, WMS and WMTS; any
            // other string takes the else branch, which hides all type-specific fields.
            val label = when (type) {
                "WMS"  -> "WMS / ArcGIS (Web Map Service)"
                "WMTS" -> "WMTS (Web Map Tile Service)"
                "XYZ"  -> "XYZ (тайлы)"
                else   -> null
            }
            tvDetected.text = if (label != null) {
                "✓ Определено: $label"
            } else {
                "Вставьте ссылку — тип определится автоматически"
            }

            // Обновить выпадающий список
            val idx = typeValues.indexOfFirst { it.equals(type, ignoreCase = true) }
            // The false argument sets the text without filtering, so the dropdown list does not
            // pop open when the type is changed from code.
            if (idx >= 0) actvType.setText(typeOptions[idx], false)

            when (type) {
                "XYZ" -> {
                    wmsFields.visibility     = View.GONE
                    wmtsFields.visibility    = View.GONE
                    containerTms.visibility  = View.VISIBLE
                    tvHint.text              = "Пример: https://tile.server/{z}/{x}/{y}.png"
                    btnGetCapabilities.visibility = View.GONE
                }
                "WMS" -> {
                    wmsFields.visibility     = View.VISIBLE
                    wmtsFields.visibility    = View.GONE
                    containerTms.visibility  = View.GONE
                    tvHint.text              = "Пример: https://server/wms"
                    // Defaults are written only into blank fields, so values typed earlier survive
                    // when the user switches types back and forth.
                    if (etVersion.text.isNullOrBlank()) etVersion.setText("1.1.1")
                    if (etFormat.text.isNullOrBlank())  etFormat.setText("image/png")
                    if (etCrs.text.isNullOrBlank())     etCrs.setText("EPSG:3857")
                    btnGetCapabilities.visibility = View.GONE
                }
                "WMTS" -> {
                    wmsFields.visibility     = View.GONE
                    wmtsFields.visibility    = View.VISIBLE
                    containerTms.visibility  = View.GONE
                    tvHint.text              = "Пример: https://server/wmts"
                    btnGetCapabilities.visibility = View.VISIBLE
                    // The version is replaced when it is blank or holds one of the two WMS
                    // defaults, 1.1.1 or 1.3.0. A user switching from WMS to WMTS therefore gets
                    // 1.0.0, while any other custom version is kept.
                    if (etVersion.text.isNullOrBlank() || etVersion.text?.toString() == "1.1.1"
                        || etVersion.text?.toString() == "1.3.0") {
                        etVersion.setText("1.0.0")
                    }
                    if (etFormat.text.isNullOrBlank()) etFormat.setText("image/png")
                    if (etWmtsTileMatrixSet.text.isNullOrBlank()) etWmtsTileMatrixSet.setText("GoogleMapsCompatible")
                    if (etWmtsStyle.text.isNullOrBlank()) etWmtsStyle.setText("default")
                    if (etWmtsLayer.text.isNullOrBlank()) {
                        // Tries to take the layer name from the URL itself, and does so only when
                        // the field is still empty.
                        val guessed = WmsUrlUtils.extractLayerFromWmtsUrl(etUrl.text?.toString() ?: "")
                        if (guessed != null) etWmtsLayer.setText(guessed)
                    }
                }
                else -> {
                    wmsFields.visibility     = View.GONE
                    wmtsFields.visibility    = View.GONE
                    containerTms.visibility  = View.GONE
                    tvHint.text              = ""
                    btnGetCapabilities.visibility = View.GONE
                }
            }
        }

        // Применяем тип сразу при открытии диалога
        applyTypeUi(currentType)

        // Builds a WMTS GetCapabilities request from the URL field and, on success, overwrites the
        // WMTS fields with values read from the service.
        btnGetCapabilities.setOnClickListener {
            val baseUrl = etUrl.text?.toString()?.trim() ?: ""
            if (baseUrl.isEmpty() || !baseUrl.startsWith("http")) {
                ToastHelper.showShort(activity, "Сначала введите URL сервиса")
                return@setOnClickListener
            }

            val capsUrl = if (baseUrl.contains("?")) {
                "$baseUrl&service=WMTS&request=GetCapabilities&version=1.0.0"
            } else {
                "$baseUrl?service=WMTS&request=GetCapabilities&version=1.0.0"
            }

            // The button stays disabled until the fetch returns, which stops a second tap from
            // starting a parallel request.
            btnGetCapabilities.isEnabled = false
            btnGetCapabilities.text = "⏳ Загрузка…"

            // The fetch runs on the IO dispatcher, and the code after withContext resumes on the
            // main thread so it can touch the views. Being tied to the activity lifecycle, the
            // coroutine is cancelled if the activity is destroyed.
            activity.lifecycleScope.launch {
                val info = withContext(Dispatchers.IO) {
                    WmtsCapabilitiesParser.fetch(capsUrl)
                }
                btnGetCapabilities.isEnabled = true
                btnGetCapabilities.text = "🔍 Загрузить параметры из сервиса"

                if (info == null) {
                    ToastHelper.showLong(activity, "Не удалось прочитать GetCapabilities")
                    return@launch
                }

                // When the capabilities give no layer identifier, the layer name guessed from the
                // base URL is used instead.
                val layerId = info.layerIdentifier ?: WmsUrlUtils.extractLayerFromWmtsUrl(baseUrl)
                if (!layerId.isNullOrBlank()) {
                    etWmtsLayer.setText(layerId)
                }
                // The style is always overwritten here, falling back to default when the service
                // names none.
                etWmtsStyle.setText(info.defaultStyle ?: "default")
                if (info.tileMatrixSets.isNotEmpty()) {
                    // Prefers a matrix set whose name suggests Web Mercator, for example one
                    // containing 3857; otherwise the first listed set is taken.
                    val tms = info.tileMatrixSets.firstOrNull {
                        it.contains("GoogleMapsCompatible", ignoreCase = true) ||
                        it.contains("GoogleMercator", ignoreCase = true) ||
                        it.contains("WebMercator", ignoreCase = true) ||
                        it.contains("3857", ignoreCase = true)
                    } ?: info.tileMatrixSets.first()
                    etWmtsTileMatrixSet.setText(tms)
                }
                if (info.formats.isNotEmpty()) {
                    // Prefers a PNG format, or else the first advertised one.
                    val fmt = info.formats.firstOrNull { it.contains("png", ignoreCase = true) } ?: info.formats.first()
                    etFormat.setText(fmt)
                }
                etVersion.setText("1.0.0")
                
                // TMS shows the field's text only when the service listed matrix sets; otherwise
                // it shows a dash.
                ToastHelper.showLong(activity, "Загружено: LAYER=$layerId, TMS=${etWmtsTileMatrixSet.text?.toString()?.takeIf { info.tileMatrixSets.isNotEmpty() } ?: "—"}")
            }
        }

        // ── Слушатель выпадающего списка ──────────────────────────────────────
        actvType.setOnItemClickListener { _, _, position, _ ->
            val selectedType = typeValues[position]
            // The position indexes typeValues because it runs parallel to typeOptions. Storing the
            // choice in currentType keeps the URL watcher from treating it as a change.
            currentType = selectedType
            applyTypeUi(selectedType)
        }

        // ── TextWatcher для поля URL (автоопределение типа) ───────────────────
        etUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs after every change to the URL field, including setText calls made from code,
            // such as the CoGIS preset and the TileJSON tile URL below.
            override fun afterTextChanged(s: Editable?) {
                val url = s?.toString() ?: ""

                // A URL that starts with http and ends in .json is loaded as a TileJSON document
                // instead of being passed to the detector.
                if (url.startsWith("http") && url.endsWith(".json", ignoreCase = true)) {
                    tvDetected.text = "⏳ Обнаружен TileJSON, загрузка…"
                    activity.lifecycleScope.launch {
                        val tj = withContext(Dispatchers.IO) {
                            TileJsonParser.fetch(url)
                        }
                        if (tj == null) {
                            tvDetected.text = "Не удалось прочитать TileJSON"
                            return@launch
                        }
                        val actualTile = tj.tiles.firstOrNull()
                        // The URL is rewritten only when the first tile template differs, because
                        // writing the same .json URL back would start the fetch again.
                        if (actualTile != null && actualTile != url) {
                            // This setText calls the watcher again at once with the tile URL, and
                            // that call may apply a detected type.
                            etUrl.setText(actualTile)
                        }
                        currentTileJson = tj
                        if (!tj.attribution.isNullOrBlank()) {
                            etAttribution.setText(tj.attribution)
                        }
                        // XYZ is set after the rewrite, so it overrides whatever the re-entered
                        // watcher detected.
                        currentType = "XYZ"
                        applyTypeUi("XYZ")
                        tvDetected.text = "✓ Загружено из TileJSON: zoom ${tj.minZoom}–${tj.maxZoom}"
                    }
                    // Skips normal detection for .json URLs, since the coroutine above sets the
                    // type itself.
                    return
                }

                val detected = WmsUrlUtils.detectTypeFromUrl(url)
                // The UI is re-applied only when detection gives a new type, so the defaults logic
                // does not run on every keystroke.
                if (detected != null && detected != currentType) {
                    currentType = detected
                    applyTypeUi(detected)
                } else if (detected == null) {
                    // When nothing is detected, only the hint changes; currentType keeps its last
                    // value and can still be used at save time.
                    tvDetected.text = "Не удалось определить тип — проверьте ссылку"
                }
            }
        })

        // Слушатель кнопки пресета CoGIS
        btnPresetCogis.setOnClickListener { fillCogisPreset() }

        // ── Слайдер прозрачности ──────────────────────────────────────────────
        sliderOpacity.addOnChangeListener { _, value, _ ->
            tvOpacityValue.text = "${(value * 100).toInt()}%"
        }

        // ── Диалог ────────────────────────────────────────────────────────────
        val title = if (existing == null) "Новый растровый слой" else "Редактирование слоя"
        // The positive button gets a null listener here, and the real one is attached in the show
        // listener. This way a failed check returns early and leaves the dialog open instead of
        // dismissing it automatically.
        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(dialogView)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .create()
        // The button only exists once the dialog is shown, which is why the listener is attached
        // inside the show callback.
        dialog.setOnShowListener {
            // The label lets each failed check leave the click handler without closing the dialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener setPositiveButton@{
                val name = etName.text?.toString()?.trim() ?: ""
                val url  = etUrl.text?.toString()?.trim() ?: ""

                // Определяем тип из выпадающего списка (или текущего значения)
                val selectedTypeIdx = typeOptions.indexOfFirst {
                    // The dropdown text is compared against the display labels, not the type
                    // codes. Text that matches no label falls back to currentType.
                    it.equals(actvType.text?.toString(), ignoreCase = true)
                }
                val type = if (selectedTypeIdx >= 0) typeValues[selectedTypeIdx] else currentType

                if (name.isEmpty()) {
                    ToastHelper.showShort(activity, "Введите название")
                    return@setPositiveButton
                }
                if (url.isEmpty()) {
                    ToastHelper.showShort(activity, "Введите ссылку")
                    return@setPositiveButton
                }
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    ToastHelper.showShort(activity, "Ссылка должна начинаться с http:// или https://")
                    return@setPositiveButton
                }
                // Opens the advanced block so the user can pick the type by hand.
                if (type.isEmpty()) {
                    ToastHelper.showShort(activity, "Не удалось определить тип — откройте расширенные настройки")
                    cbAdvanced.isChecked = true
                    return@setPositiveButton
                }

                // A WMTS layer needs a layer name. A name guessed from the URL is written into the
                // field and then read back below.
                if (type == "WMTS" && etWmtsLayer.text.isNullOrBlank()) {
                    val guessedLayer = WmsUrlUtils.extractLayerFromWmtsUrl(url)
                    if (guessedLayer != null) {
                        etWmtsLayer.setText(guessedLayer)
                    } else {
                        ToastHelper.showShort(activity, "Не удалось определить имя слоя — откройте расширенные настройки")
                        cbAdvanced.isChecked = true
                        return@setPositiveButton
                    }
                }

                val finalLayers = if (type == "WMTS") {
                    etWmtsLayer.text?.toString()?.trim()?.ifEmpty { null }
                } else {
                    etWmsLayers.text?.toString()?.trim()?.ifEmpty { null }
                }
                // The blank-version default depends on the type: 1.0.0 for WMTS, 1.1.1 otherwise.
                // The elvis branch covers a null editable with the same rule.
                val finalVersion = etVersion.text?.toString()?.trim()?.ifEmpty {
                    if (type == "WMTS") "1.0.0" else "1.1.1"
                } ?: if (type == "WMTS") "1.0.0" else "1.1.1"
                val finalFormat     = etFormat.text?.toString()?.trim()?.ifEmpty { "image/png" } ?: "image/png"
                val finalCrs        = etCrs.text?.toString()?.trim()?.ifEmpty { "EPSG:3857" } ?: "EPSG:3857"
                val finalStyles     = etWmsStyles.text?.toString()?.trim()?.ifEmpty { null }
                val finalWmtsStyle  = etWmtsStyle.text?.toString()?.trim()?.ifEmpty { "default" } ?: "default"
                val finalTms        = etWmtsTileMatrixSet.text?.toString()?.trim()?.ifEmpty { "GoogleMapsCompatible" } ?: "GoogleMapsCompatible"
                val finalAttribution = etAttribution.text?.toString()?.trim()?.ifEmpty { null }
                val finalOpacity    = sliderOpacity.value
                // The switch is read even for non-XYZ types, where its container is hidden, so the
                // value left from setup or an earlier XYZ choice is what gets saved.
                val finalScheme     = if (swTms.isChecked) "tms" else "xyz"

                val mgr = CustomWmsManager(activity)
                // New layers are saved enabled and take their zoom bounds from a loaded TileJSON,
                // if any.
                if (existing == null) {
                    mgr.addLayer(
                        CustomWmsLayer(
                            name        = name,
                            url         = url,
                            enabled     = true,
                            opacity     = finalOpacity,
                            type        = type,
                            scheme      = finalScheme,
                            layers      = finalLayers,
                            crs         = finalCrs,
                            version     = finalVersion,
                            format      = finalFormat,
                            styles      = finalStyles,
                            style       = finalWmtsStyle,
                            tileMatrixSet = finalTms,
                            attribution = finalAttribution,
                            minZoom     = currentTileJson?.minZoom,
                            maxZoom     = currentTileJson?.maxZoom
                        )
                    )
                } else {
                    // Copying the existing layer keeps every field not listed, such as enabled and
                    // the zoom bounds, at its stored value.
                    mgr.updateLayer(
                        existing.copy(
                            name        = name,
                            url         = url,
                            opacity     = finalOpacity,
                            type        = type,
                            scheme      = finalScheme,
                            layers      = finalLayers,
                            crs         = finalCrs,
                            version     = finalVersion,
                            format      = finalFormat,
                            styles      = finalStyles,
                            style       = finalWmtsStyle,
                            tileMatrixSet = finalTms,
                            attribution = finalAttribution
                        )
                    )
                }
                // The callback runs after the manager call returns and before the dialog closes.
                onSaved()
                dialog.dismiss()
            }
        }
        // Both listeners are attached before show, so the positive button is replaced as soon as
        // the dialog appears.
        dialog.show()
    }
}
