/*
 * Shows a dialog in which the user names an offline map region, picks its maximum zoom and fixes
 * its area from a map preview, then passes the download to OfflineDownloadBus. onCreate reads the
 * start point and tile URL and sets up the layer helpers. onCreateDialog builds the preview map,
 * which draws the raster tiles with the visible imported layers on top, and wires the seek bar,
 * the select button and the download button. The state they share is selectedBounds, maxZoom and
 * positiveButton. updatePositiveButtonState allows a download only once both a name and an area
 * exist. The lifecycle overrides forward every call to the embedded MapView.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope

import java.io.File

import kotlin.math.pow

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.expressions.Expression
import org.maplibre.android.style.expressions.Expression.get
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory.iconAllowOverlap
import org.maplibre.android.style.layers.PropertyFactory.iconIgnorePlacement
import org.maplibre.android.style.layers.PropertyFactory.iconImage
import org.maplibre.android.style.layers.PropertyFactory.iconSize
import org.maplibre.android.style.layers.PropertyFactory.lineCap
import org.maplibre.android.style.layers.PropertyFactory.lineColor
import org.maplibre.android.style.layers.PropertyFactory.lineJoin
import org.maplibre.android.style.layers.PropertyFactory.lineOpacity
import org.maplibre.android.style.layers.PropertyFactory.lineWidth
import org.maplibre.android.style.layers.PropertyFactory.textColor
import org.maplibre.android.style.layers.PropertyFactory.textField
import org.maplibre.android.style.layers.PropertyFactory.textHaloColor
import org.maplibre.android.style.layers.PropertyFactory.textHaloWidth
import org.maplibre.android.style.layers.PropertyFactory.textOffset
import org.maplibre.android.style.layers.PropertyFactory.textSize
import org.maplibre.android.style.layers.PropertyFactory.visibility
import org.maplibre.android.style.layers.SymbolLayer
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LayerRepository
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.utils.MarkerUtils
import ru.caltarel.geotrail.utils.OfflineDownloadBus
import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.ToastHelper

import unnamed.ErrorLogger
import unnamed.OfflineRegionClickListener

class OfflineRegionDialogFragment : DialogFragment() {

    private lateinit var mapView: MapView
    private lateinit var etName: EditText
    private lateinit var seekBarZoom: SeekBar
    private lateinit var tvMaxZoom: TextView
    private lateinit var btnSelectArea: Button

    /**
     * Stays null until the select button captures the camera area, and it never resets after that;
     * both the download button state and the download itself check it.
     */
    private var selectedBounds: LatLngBounds? = null
    /**
     * Lower zoom bound sent to the download; nothing in the dialog changes it, and the seek bar
     * listener uses it as the floor for maxZoom.
     */
    private var minZoom = 8.0
    private var maxZoom = 18.0
    private var startLat = 55.7558
    private var startLon = 37.6173
    /**
     * Default tile template; an ARG_TILE_URL argument replaces it, and the same value feeds both
     * the preview style and the download.
     */
    private var tileUrl = "https://tile.openstreetmap.org/{z}/{x}/{y}.png"

    private lateinit var layersManager: LayersManager
    private lateinit var layerRepository: LayerRepository
    private val dialogScope = kotlinx.coroutines.CoroutineScope(
        kotlinx.coroutines.Dispatchers.Main + kotlinx.coroutines.SupervisorJob()
    )

    /**
     * Missing arguments leave the field defaults unchanged, because each getter is given the
     * current field value as its fallback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            startLat = it.getDouble(ARG_LAT, startLat)
            startLon = it.getDouble(ARG_LON, startLon)
            tileUrl = it.getString(ARG_TILE_URL, tileUrl)
        }
        layersManager = LayersManager(requireContext())

        // Reuses the host's repository when the host is MainActivity, so the preview lists the
        // same layers; any other host gets a new LayerRepository.
        layerRepository = (requireActivity() as? MainActivity)?.layerRepository
            ?: LayerRepository(requireContext())
    }

    /**
     * The view is inflated with a null parent because AlertDialog.setView attaches it later.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_offline_region, null)

        mapView = view.findViewById(R.id.offline_map_preview)
        etName = view.findViewById(R.id.et_offline_name)
        seekBarZoom = view.findViewById(R.id.seek_bar_zoom)
        tvMaxZoom = view.findViewById(R.id.tv_max_zoom_value)
        btnSelectArea = view.findViewById(R.id.btn_select_area)
        // Stays disabled until two seconds after the map callback runs, so the area cannot be
        // taken from a camera that has not been set yet.
        btnSelectArea.isEnabled = false

        // MapView needs onCreate before getMapAsync and before the lifecycle calls forwarded
        // further down.
        mapView.onCreate(savedInstanceState)

        // The imported layers are added inside the style-loaded callback, because sources and
        // layers can only be attached to a loaded style.
        mapView.getMapAsync { map ->
            map.setStyle(
                org.maplibre.android.maps.Style.Builder()
                    .fromJson(rasterStyleJson(tileUrl)),
                { style ->
                    addImportedLayersToMap(style)
                },
            )

            map.uiSettings.apply {
                isCompassEnabled = false
                isLogoEnabled = false
                isAttributionEnabled = false
            }

            map.cameraPosition = CameraPosition.Builder()
                .target(LatLng(startLat, startLon))
                .zoom(14.0)
                .build()

            // The isAdded check stops the toast and button change from reaching a dialog that was
            // closed during the two-second delay.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isAdded) {
                    btnSelectArea.isEnabled = true
                    ToastHelper.showShort(requireContext(), "Карта готова, выберите область")
                }
            }, 2000)

            btnSelectArea.setOnClickListener {
                selectAreaFromMapCenter(map)
            }
        }

        // The seek bar runs 0–18, but the listener snaps any value below minZoom back up. For
        // example, dragging to 5 gives coerceAtLeast(8.0) = 8.0, moves the thumb to 8 and shows
        // "8.0".
        seekBarZoom.max = 18
        seekBarZoom.progress = maxZoom.toInt()
        tvMaxZoom.text = maxZoom.toString()
        seekBarZoom.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                maxZoom = progress.toDouble().coerceAtLeast(minZoom)
                if (progress < minZoom) {
                    // Setting progress here calls onProgressChanged again with 8, which passes the
                    // check and only rewrites the same values.
                    seekBar?.progress = minZoom.toInt()
                    maxZoom = minZoom
                }
                tvMaxZoom.text = maxZoom.toString()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // The positive button gets a null listener at this point; the real handler is attached in
        // the show listener, so an invalid click does not auto-dismiss the dialog.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle("Скачать область для офлайн-карты")
            .setView(view)
            .setPositiveButton("Скачать", null)
            .setNegativeButton("Отмена", OfflineRegionClickListener())
            .create()

        // getButton only returns a button after the dialog is shown, so both the button lookup and
        // the name watcher are set up here.
        dialog.setOnShowListener {
            positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            // Starts disabled, since at show time neither a name nor an area can exist yet.
            positiveButton?.isEnabled = false

            etName.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updatePositiveButtonState()
                }
                override fun afterTextChanged(s: android.text.Editable?) {}
            })

            // Назначаем реальный обработчик
            positiveButton?.setOnClickListener {
                // These checks repeat the button-state rule, because the click handler must not
                // depend on the button having been disabled.
                val name = etName.text.toString().trim()
                if (name.isEmpty()) {
                    ToastHelper.showShort(requireContext(), "Введите название области")
                    return@setOnClickListener
                }
                if (selectedBounds == null) {
                    ToastHelper.showShort(requireContext(), "Сначала выберите область на карте")
                    return@setOnClickListener
                }

                val tm = OfflineTileManager(requireContext())
                val existingPacks = tm.loadPacks()
                // The name match ignores case, so "Trail" is rejected when a pack named "trail"
                // exists.
                val exists = existingPacks.any { it.name.equals(name, ignoreCase = true) }
                if (exists) {
                    ToastHelper.showLong(requireContext(), "Офлайн-карта с таким именем уже существует. Выберите другое название.")
                    return@setOnClickListener
                }

                val progressDialog = ProgressDialog(requireContext()).apply {
                    setMessage("Оценка размера...")
                    setCancelable(false)
                    show()
                }
                // The progress dialog is shown and then dismissed on the next main-thread
                // dispatch, before startActualDownload runs.
                lifecycleScope.launch(Dispatchers.Main) {
                    progressDialog.dismiss()
                    startActualDownload(name, tm)
                }
            }
        }
        return dialog
    }

    private var positiveButton: Button? = null

    /**
     * Takes a one-time snapshot of the repository's current value, so layers changed after the
     * style loads are not reflected in the preview.
     */
    private fun addImportedLayersToMap(style: org.maplibre.android.maps.Style) {
        val layers = layerRepository.layersFlow.value.filter { it.visible }
        for (layer in layers) {
            addLayerToMap(style, layer)
        }
        Log.d("OfflineRegionDialog", "Добавлено ${layers.size} импортированных слоёв")
    }

    /**
     * Each layer is skipped, with a log entry, if its file is gone, if it fails to parse or if it
     * has no features. Otherwise it gets one GeoJSON source plus a line layer and/or a symbol
     * layer, depending on the geometry types it contains.
     */
    private fun addLayerToMap(style: org.maplibre.android.maps.Style, layer: ImportedLayer) {
        val file = File(layer.filePath)
        if (!file.exists()) {
            Log.w("OfflineRegionDialog", "Файл слоя ${layer.name} не найден: ${layer.filePath}")
            return
        }

        val featureCollection = layersManager.getOrParseFeatureCollection(layer)
        if (featureCollection == null) {
            ErrorLogger.logFailure("Не удалось распарсить слой ", layer.name, "OfflineRegionDialog")
            return
        }

        val features = featureCollection.features()
        if (features.isNullOrEmpty()) {
            Log.w("OfflineRegionDialog", "Слой ${layer.name} не содержит геометрии")
            return
        }

        // IDs are derived from layer.id, so two layers with the same id collide on addSource; the
        // resulting exception is caught below and that layer is logged and skipped.
        val sourceId = "preview_layer_source_${layer.id}"
        val lineLayerId = "preview_layer_lines_${layer.id}"
        val pointLayerId = "preview_layer_points_${layer.id}"

        try {
            val geoSource = GeoJsonSource(sourceId, featureCollection)
            style.addSource(geoSource)

            // Only LineString and Point geometries are drawn; a layer containing only other
            // geometry types still gets its source but no visible layer.
            val hasLines = features.any { it.geometry() is LineString }
            if (hasLines) {
                val lineLayer = LineLayer(lineLayerId, sourceId).withProperties(
                    lineColor(layer.colorInt),
                    lineWidth(layer.lineWidth),
                    lineOpacity(1.0f),
                    lineCap("round"),
                    lineJoin("round"),
                    visibility(org.maplibre.android.style.layers.Property.VISIBLE)
                )
                style.addLayer(lineLayer)
            }

            val hasPoints = features.any { it.geometry() is Point }
            if (hasPoints) {
                val markerImageId = "preview_marker_${layer.id}"

                // The marker bitmap is added only once per layer id, and an empty layer color
                // falls back to a fixed orange hex value. If createColoredMarker returns null, the
                // symbol layer still refers to the missing image ID.
                if (style.getImage(markerImageId) == null) {
                    val markerBitmap = MarkerUtils.createColoredMarker(layer.markerStyle,layer.color.ifEmpty { "#FFA500" }, 48)
                    if (markerBitmap != null) {
                        style.addImage(markerImageId, markerBitmap)
                    }
                }

                val pointLayer = SymbolLayer(pointLayerId, sourceId).withProperties(
                    iconImage(markerImageId),
                    iconSize(1.2f),
                    iconAllowOverlap(true),
                    iconIgnorePlacement(true),
                    visibility(org.maplibre.android.style.layers.Property.VISIBLE)
                )

                // Labels are added only when the layer enables them and at least one feature has a
                // non-empty "name" property. Each label reads that property and is offset 1.2 ems
                // below its icon.
                if (layer.labelsEnabled && features.any { !it.getStringProperty("name").isNullOrEmpty() }) {
                    pointLayer.withProperties(
                        textField(get("name")),
                        textSize(12f),
                        textColor(android.graphics.Color.BLACK),
                        textHaloColor(android.graphics.Color.WHITE),
                        textHaloWidth(1.0f),
                        textOffset(Expression.literal(arrayOf(0f, 1.2f)))
                    )
                }
                style.addLayer(pointLayer)
            }
        } catch (e: Exception) {
            ErrorLogger.logException("Ошибка добавления слоя ", layer.name, "OfflineRegionDialog", e)
        }
    }

    /**
     * Uses the camera as it is at click time, so the user pans and zooms before pressing. After
     * one success the button is disabled, so the area cannot be chosen again in this dialog.
     */
    private fun selectAreaFromMapCenter(map: org.maplibre.android.maps.MapLibreMap) {
        val center = map.cameraPosition.target
        val zoom = map.cameraPosition.zoom
        if (center != null) {
            selectedBounds = getBoundsFromCenterAndZoom(center, zoom)
            if (isAdded) {
                ToastHelper.showShort(requireContext(), "Область выбрана")
                btnSelectArea.isEnabled = false
                btnSelectArea.text = "Область выбрана"
                updatePositiveButtonState()
            }
        } else if (isAdded) {
            ToastHelper.showShort(requireContext(), "Не удалось определить координаты")
        }
    }

    /**
     * Takes one world-width tile at this zoom as the box width, and half that as its height,
     * centred on the camera. At zoom 14, 2^14 = 16384, which gives lonDelta ≈ 0.02197 and latDelta
     * ≈ 0.01099, so the box spans ±0.011° of longitude and ±0.0055° of latitude. Fractional zooms
     * work because pow takes a Double.
     */
    private fun getBoundsFromCenterAndZoom(center: LatLng, zoom: Double): LatLngBounds {
        val lonDelta = 360.0 / 2.0.pow(zoom)
        val latDelta = 180.0 / 2.0.pow(zoom)
        var north = center.latitude + latDelta / 2
        var south = center.latitude - latDelta / 2
        var east = center.longitude + lonDelta / 2
        var west = center.longitude - lonDelta / 2
        // Each edge is clamped to valid coordinates; a box reaching past ±180° is cut at the
        // antimeridian and does not wrap around.
        if (north > 90) north = 90.0
        if (south < -90) south = -90.0
        if (east > 180) east = 180.0
        if (west < -180) west = -180.0
        val sw = LatLng(south, west)
        val ne = LatLng(north, east)
        return LatLngBounds.Builder().include(sw).include(ne).build()
    }

    /**
     * Builds a version-8 style with one raster source and one raster layer. tileUrl is pasted into
     * the JSON unescaped, so it must not contain quotes or backslashes. The fade duration of 0
     * shows tiles without a fade-in.
     */
    private fun rasterStyleJson(tileUrl: String): String = """
            {"version":8,"sources":{"raster_source":{"type":"raster","tiles":["$tileUrl"],"tileSize":256,"minzoom":0,"maxzoom":19}},"layers":[
            {"id":"raster_layer","type":"raster","source":"raster_source","paint":{"raster-fade-duration":0}}
            ]}
        """.trimIndent()

    /**
     * Called from the text watcher and after an area is chosen, which are the only two events that
     * can change either condition.
     */
    private fun updatePositiveButtonState() {
        val name = etName.text.toString().trim()
        val canDownload = name.isNotEmpty() && selectedBounds != null
        positiveButton?.isEnabled = canDownload
    }

    /**
     * The context is read before dismiss() so the bus call does not depend on the fragment still
     * being attached. Zoom values are truncated to Int, so a minZoom of 8.0 is sent as 8.
     */
    private fun startActualDownload(name: String, tileManager: OfflineTileManager) {
        val bounds = selectedBounds ?: return
        val context = requireContext()

        dismiss()

        OfflineDownloadBus.startDownload(
            context,
            name,
            bounds,
            minZoom.toInt(),
            maxZoom.toInt(),
            tileUrl,
            { pack: OfflineTileManager.OfflinePack? ->
                if (pack != null) {
                    Log.d("OfflineRegionDialog", "Пакет '$name' загружен: ${pack.tileUrlTemplate}")
                } else {
                    Log.w("OfflineRegionDialog", "Пакет '$name' не загружен")
                }
            }
        )

        val progressTag = OfflineDownloadProgressDialog.TAG
        // The tag lookup keeps a second progress dialog from opening while one for an earlier
        // download is still showing.
        if (parentFragmentManager.findFragmentByTag(progressTag) == null) {
            OfflineDownloadProgressDialog.newInstance().show(parentFragmentManager, progressTag)
        }
    }

    /**
     * These forwards assume onCreateDialog has already assigned the lateinit mapView, which
     * DialogFragment ensures by creating the dialog before onStart.
     */
    override fun onStart() { super.onStart(); mapView.onStart() }
    override fun onResume() { super.onResume(); mapView.onResume() }
    override fun onPause() { super.onPause(); mapView.onPause() }
    override fun onStop() { super.onStop(); mapView.onStop() }
    override fun onSaveInstanceState(outState: Bundle) { super.onSaveInstanceState(outState); mapView.onSaveInstanceState(outState) }
    override fun onLowMemory() { super.onLowMemory(); mapView.onLowMemory() }

    /**
     * Destroys the MapView together with the dialog's view and drops the button reference, so a
     * later text or area event finds positiveButton null and does nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mapView.onDestroy()
        dialogScope.coroutineContext.cancelChildren()
        positiveButton = null
    }

    companion object {
        private const val ARG_LAT = "start_lat"
        private const val ARG_LON = "start_lon"
        private const val ARG_TILE_URL = "tile_url"

        /**
         * Keys match the ones read in onCreate; storing them in arguments lets the fragment be
         * recreated with the same start point and tile URL.
         */
        fun newInstance(startLat: Double, startLon: Double, tileUrl: String): OfflineRegionDialogFragment {
            val fragment = OfflineRegionDialogFragment()
            val args = Bundle()
            args.putDouble(ARG_LAT, startLat)
            args.putDouble(ARG_LON, startLon)
            args.putString(ARG_TILE_URL, tileUrl)
            fragment.arguments = args
            return fragment
        }

        // Entry point of unnamed.OfflineRegionClickListener: the cancel button does nothing beyond
        // the dialog's own dismiss.
        @JvmStatic
        fun onCancelButtonClicked(dialog: DialogInterface, which: Int) {
        }
    }
}
