/*
 * Hosts the observation point form in a DialogFragment and feeds it media and plugin data.
 * newInstance packs all inputs into arguments, with the point and work type stored as Gson JSON.
 * onCreateDialog builds ObservationPointDialog and wires its save, update and media callbacks to
 * launchers registered when the fragment is constructed. onStart hooks the point-type field so
 * each type change rebuilds the plugin section, which keeps the line-number field, plugin table
 * buttons and distance-based volume in step with the type. Captured or copied files reach the form
 * through attach, and the finished point, merged with the line number and plugin rows, is posted
 * under RESULT_KEY.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.util.Locale

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.plugin.PluginDataStore
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.plugin.PluginTable
import ru.caltarel.geotrail.plugin.PluginTypeConfig
import ru.caltarel.geotrail.plugin.PointPlugin
import ru.caltarel.geotrail.ui.drawing.DrawingActivity
import ru.caltarel.geotrail.ui.map.AttachedFile
import ru.caltarel.geotrail.ui.map.FileType
import ru.caltarel.geotrail.utils.FileUtils
import ru.caltarel.geotrail.utils.ToastHelper

/**
 * Точка наблюдения как DialogFragment: форма ObservationPointDialog, медиа через камеру,
 * диктофон, выбор файла и рисунок, номер линии и таблицы плагинов. Результат — RESULT_KEY
 * {action "save"/"update", pointJson, routeId} в менеджер фрагментов, показавший диалог.
 */
class ObservationPointDialogFragment : DialogFragment() {

    companion object {
        const val RESULT_KEY = "geotrail.res.obs_point.point"
        /**
         * Private key for results from the child PluginTableDialogFragment; it is listened for on
         * childFragmentManager in onCreate.
         */
        private const val RES_PLUGIN_TABLE = "geotrail.res.plugin_table"
        private val gson = Gson()

        /**
         * Objects are stored as Gson JSON and lists as ArrayList, so getString and
         * getStringArrayList can read them back. A null point, work type or previous coordinate is
         * stored as a null entry.
         */
        fun newInstance(
            newId: String,
            routeId: String,
            location: Location,
            existingPoint: ObservationPoint?,
            prevLat: Double?,
            prevLon: Double?,
            pointTypes: List<String>,
            employees: List<String>,
            defaultAuthor: String?,
            defaultUnit: String?,
            workType: TaskItem?,
            productionTaskId: String?,
            workTypeId: String?,
            existingPointInfos: List<String>,
            takePhotoOnOpen: Boolean
        ) = ObservationPointDialogFragment().apply {
            arguments = bundleOf(
                "newId" to newId, "routeId" to routeId, "location" to location,
                "pointJson" to existingPoint?.let { gson.toJson(it) },
                "prevLat" to prevLat, "prevLon" to prevLon,
                "pointTypes" to ArrayList(pointTypes), "employees" to ArrayList(employees),
                "defaultAuthor" to defaultAuthor, "defaultUnit" to defaultUnit,
                "workTypeJson" to workType?.let { gson.toJson(it) },
                "productionTaskId" to productionTaskId, "workTypeId" to workTypeId,
                "existingPointInfos" to ArrayList(existingPointInfos), "takePhotoOnOpen" to takePhotoOnOpen
            )
        }
    }

    private val args get() = requireArguments()
    /**
     * The non-null assertion relies on newInstance, which always puts routeId; a fragment created
     * any other way fails here.
     */
    private val routeId get() = args.getString("routeId")!!
    /**
     * Lazy, so it is parsed once per fragment instance. Null means the dialog creates a new point,
     * and only then can the distance auto-fill below run.
     */
    private val existingPoint: ObservationPoint? by lazy {
        args.getString("pointJson")?.let { gson.fromJson(it, ObservationPoint::class.java) }
    }
    /**
     * The route is loaded from local storage on first use by the plugin section and reused for
     * every later type change.
     */
    private val route by lazy { LocalDataManager.getInstance(requireContext()).loadRoute(routeId) }

    private lateinit var form: ObservationPointDialog
    /**
     * Guards onStart so the TextWatcher is added once, even though onStart runs again, for example
     * after returning from the camera.
     */
    private var formReady = false
    /**
     * Plugin rows keyed by plugin id, then by table id. They are filled from the existing point in
     * onCreate, edited by table results and serialized back in withPluginFields.
     */
    private var pluginData = mutableMapOf<String, MutableMap<String, PluginDataStore.StoredTable>>()
    /**
     * Null whenever the current point type has no line-number field; withPluginFields then keeps
     * the point's own lineNumber.
     */
    private var lineNumberField: EditText? = null
    /**
     * File and type of a capture in progress; set before the camera is launched and consumed by
     * captureLauncher.
     */
    private var pendingMedia: Pair<File, FileType>? = null
    /**
     * Action waiting for the permission dialog. Only one is held, so a second request replaces the
     * first.
     */
    private var pendingPermissionAction: (() -> Unit)? = null

    /**
     * A result that arrives with no pending capture is ignored.
     */
    private val captureLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val (file, type) = pendingMedia ?: return@registerForActivityResult
        pendingMedia = null
        // The file is kept only on RESULT_OK with non-zero length. A cancelled capture, or one
        // that wrote nothing, is deleted so empty files don't stay in the route folder.
        if (result.resultCode == Activity.RESULT_OK && file.length() > 0) attach(file, type)
        else file.delete()
    }
    private val audioLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        copyResult(result, "audio", FileType.AUDIO)
    }
    private val pickFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        copyResult(result, "file", FileType.DOCUMENT)
    }
    /**
     * DrawingActivity writes the JPEG itself into the route media dir and returns its absolute
     * path, so no copy is needed; it is attached as a photo.
     */
    private val drawingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val path = result.data?.getStringExtra("file_path")
        if (result.resultCode == Activity.RESULT_OK && path != null) attach(File(path), FileType.PHOTO)
    }
    /**
     * The stored action is cleared before running, so it runs at most once. On denial it is
     * dropped and a toast is shown.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val action = pendingPermissionAction
        pendingPermissionAction = null
        if (granted) action?.invoke() else ToastHelper.showShort(requireContext(), "Нет разрешения")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads plugin rows from the existing point's stored data; for a new point the argument is
        // null.
        pluginData = PluginDataStore.load(existingPoint?.pluginData)
        // Restores a capture started before the fragment was recreated, so captureLauncher can
        // still attach or delete its file.
        savedInstanceState?.getString("pendingMediaPath")?.let { path ->
            val typeName = savedInstanceState.getString("pendingMediaType")
            if (typeName != null) pendingMedia = File(path) to FileType.valueOf(typeName)
        }
        // Registered with this fragment as lifecycle owner, so results from the child table dialog
        // are delivered only while it is at least started.
        childFragmentManager.setFragmentResultListener(RES_PLUGIN_TABLE, this) { _, b -> onPluginTableResult(b) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved as path and enum name because a Bundle can't hold the pair itself.
        pendingMedia?.let { (file, type) ->
            outState.putString("pendingMediaPath", file.absolutePath)
            outState.putString("pendingMediaType", type.name)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val workType = args.getString("workTypeJson")?.let { gson.fromJson(it, TaskItem::class.java) }
        // Callbacks close over this fragment, so launchers and permission checks run here rather
        // than in the form. onSave swaps in the newId argument, keeping the form's id only if that
        // argument is absent; onUpdate keeps the id. Both add plugin fields before deliver.
        form = ObservationPointDialog(
            requireContext(), routeId, args.getParcelable("location")!!, existingPoint,
            args.getStringArrayList("pointTypes").orEmpty(), args.getStringArrayList("employees").orEmpty(),
            args.getString("defaultAuthor"), args.getString("defaultUnit"), workType,
            args.getString("productionTaskId"), args.getString("workTypeId"),
            onSave = { point -> deliver("save", withPluginFields(point.copy(id = args.getString("newId") ?: point.id))) },
            onUpdate = { point -> deliver("update", withPluginFields(point)) },
            onRequestTakePhoto = { takePhoto() },
            onRequestRecordVideo = { withPermission(Manifest.permission.CAMERA) { capture(MediaStore.ACTION_VIDEO_CAPTURE, "mp4", FileType.VIDEO) } },
            onRequestRecordAudio = { withPermission(Manifest.permission.RECORD_AUDIO) { recordAudio() } },
            onRequestPickFile = {
                pickFileLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"))
            },
            onRequestDrawing = {
                val mediaDir = LocalDataManager.getInstance(requireContext()).getRouteMediaDir(routeId)
                drawingLauncher.launch(DrawingActivity.createIntent(requireContext(), routeId, mediaDir.absolutePath, "drawing_${System.currentTimeMillis()}.jpg"))
            }
        )
        val dialog = form.create()
        // Only on first creation: after recreation savedInstanceState is non-null, so the camera
        // is not reopened. The photo is requested once the dialog is shown.
        if (savedInstanceState == null && args.getBoolean("takePhotoOnOpen")) dialog.setOnShowListener { takePhoto() }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        if (formReady) return
        formReady = true
        // Runs after super.onStart, which shows the dialog, so its views can be looked up here.
        val dialog = requireDialog()
        val typeField = dialog.findViewById<AutoCompleteTextView>(R.id.actv_point_type)!!
        typeField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit of the type, whether typed or picked from the dropdown, rebuilds the
            // plugin section.
            override fun afterTextChanged(s: Editable?) = showPluginSection(s.toString())
        })
        // Initial build for the type already in the field, such as an existing point's type.
        showPluginSection(typeField.text.toString())
    }

    /** Номер линии, таблицы плагинов и объём по расстоянию — по типу точки и виду работ маршрута. */
    private fun showPluginSection(pointType: String) {
        val dialog = dialog ?: return
        val container = dialog.findViewById<LinearLayout>(R.id.plugins_container)!!
        // The typed line number is read before the views are removed, so a type change keeps what
        // the user entered. On the first build it falls back to the existing point's value or to
        // empty.
        val lineNumber = lineNumberField?.text?.toString() ?: existingPoint?.lineNumber.orEmpty()
        // The section is rebuilt from scratch each time; lineNumberField is reset and set again
        // only if the field is shown.
        container.removeAllViews()
        lineNumberField = null
        if (PluginRegistry.shouldShowLineNumberField(route, pointType)) {
            val item = LayoutInflater.from(requireContext()).inflate(R.layout.item_line_number_field, container, true)
            lineNumberField = item.findViewById<EditText>(R.id.et_line_number).apply { setText(lineNumber) }
        }
        // Adds one button per table of each plugin the registry returns for this route and type.
        // The label shows the stored row count, for example "Name: tableId (3)", with a fallback
        // icon and the table id when the label is blank.
        PluginRegistry.pluginsForPoint(route, pointType).forEach { (plugin, config) ->
            config.tables.forEach { table ->
                val rows = PluginDataStore.countRows(pluginData, plugin.id, table.id)
                container.addView(MaterialButton(requireContext()).apply {
                    text = "${plugin.icon.ifBlank { "🔌" }} ${plugin.displayName}: ${table.label.ifBlank { table.id }} ($rows)"
                    setOnClickListener { openPluginTable(plugin, config, table) }
                })
            }
        }
        // Previous coordinates are optional; as? Double turns a missing or null entry into null.
        val prevLat = args.get("prevLat") as? Double
        val prevLon = args.get("prevLon") as? Double
        val volume = dialog.findViewById<EditText>(R.id.et_custom_value)!!
        // Auto-fill runs only when all of these hold: a new point, a previous position, an empty
        // or zero volume (blank text parses to null and counts as 0.0), and a type the registry
        // marks for distance volume. A volume the user typed, such as 5, is left alone.
        if (existingPoint == null && prevLat != null && prevLon != null && (volume.text.toString().toDoubleOrNull() ?: 0.0) == 0.0 &&
            PluginRegistry.shouldAutoFillVolumeFromDistance(route, pointType)
        ) {
            val location = args.getParcelable<Location>("location")!!
            val distance = FloatArray(1)
            Location.distanceBetween(prevLat, prevLon, location.latitude, location.longitude, distance)
            volume.setText(String.format(Locale.US, "%.1f", distance[0]))
        }
    }

    /** Таблица плагина для точки; ответ (RES_PLUGIN_TABLE) приходит в onPluginTableResult. */
    private fun openPluginTable(plugin: PointPlugin, config: PluginTypeConfig, table: PluginTable) {
        // Passes the current rows and the typed point name. Shown on childFragmentManager so its
        // result reaches the listener set in onCreate.
        PluginTableDialogFragment.newInstance(plugin.id, table.id, table, config.validators,
            PluginDataStore.getRows(pluginData, plugin.id, table.id),
            pointName = dialog?.findViewById<EditText>(R.id.et_point_name)?.text?.toString().orEmpty()
        ).show(childFragmentManager, PluginTableDialogFragment.TAG)
    }

    private fun onPluginTableResult(b: Bundle) {
        // Any missing key drops the result without touching pluginData.
        val pluginId = b.getString("pluginId") ?: return
        val table = gson.fromJson(b.getString("tableJson") ?: return, PluginTable::class.java)
        val rows: MutableList<Map<String, String>> =
            gson.fromJson(b.getString("rowsJson") ?: return, object : TypeToken<MutableList<Map<String, String>>>() {}.type)
        // Stores the rows together with the returned table definition, then rebuilds the section
        // so the button counts update.
        PluginDataStore.setRowsWithTable(pluginData, pluginId, table, rows)
        dialog?.findViewById<AutoCompleteTextView>(R.id.actv_point_type)?.let { showPluginSection(it.text.toString()) }
    }

    /**
     * The line number is trimmed, so " 12 " becomes "12". pluginData is serialized in full on each
     * save or update.
     */
    private fun withPluginFields(point: ObservationPoint) = point.copy(
        lineNumber = lineNumberField?.text?.toString()?.trim() ?: point.lineNumber,
        pluginData = PluginDataStore.save(pluginData)
    )

    private fun deliver(action: String, point: ObservationPoint) {
        // Posted to the manager that showed this dialog; the host tells save from update by action
        // and finds the route by routeId.
        parentFragmentManager.setFragmentResult(
            RESULT_KEY, bundleOf("action" to action, "pointJson" to gson.toJson(point), "routeId" to routeId)
        )
    }

    private fun withPermission(permission: String, action: () -> Unit) {
        // An already granted permission runs the action at once. Otherwise the action waits in
        // pendingPermissionAction until the dialog result arrives.
        if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
            action()
        } else {
            pendingPermissionAction = action
            permissionLauncher.launch(permission)
        }
    }

    /**
     * Names files prefix_millis.extension in the route media dir, for example photo_<millis>.jpg;
     * the timestamp keeps successive files apart.
     */
    private fun mediaFile(prefix: String, extension: String) =
        File(LocalDataManager.getInstance(requireContext()).getRouteMediaDir(routeId), "${prefix}_${System.currentTimeMillis()}.$extension")

    /** Камера пишет снимок или видео прямо в папку медиа маршрута через FileProvider. */
    private fun capture(action: String, extension: String, type: FileType) {
        // The prefix comes from the enum name, so photos start with photo_ and videos with video_.
        val file = mediaFile(type.name.lowercase(), extension)
        // Set before launching so the result callback knows which file to check.
        pendingMedia = file to type
        // The FileProvider URI with a write grant lets the camera app write into this app's own
        // route folder.
        val intent = Intent(action)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(requireContext(), file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // launch throws if no app handles the intent; pendingMedia is then cleared so a later
        // result is not misread.
        try {
            captureLauncher.launch(intent)
        } catch (e: Exception) {
            pendingMedia = null
            ToastHelper.showShort(requireContext(), "Ошибка камеры: ${e.message}")
        }
    }

    /**
     * Shared by the form's photo button and takePhotoOnOpen; asks for CAMERA first.
     */
    private fun takePhoto() = withPermission(Manifest.permission.CAMERA) { capture(MediaStore.ACTION_IMAGE_CAPTURE, "jpg", FileType.PHOTO) }

    private fun recordAudio() {
        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
        // Checks that a recorder app exists before launching; otherwise only a long toast is
        // shown.
        if (intent.resolveActivity(requireContext().packageManager) != null) audioLauncher.launch(intent)
        else ToastHelper.showLong(requireContext(), "На устройстве нет приложения для записи аудио")
    }

    /** Копирует присланный файл (аудио, документ) в папку медиа маршрута. */
    private fun copyResult(result: ActivityResult, prefix: String, type: FileType) {
        // Nothing is copied without a returned URI or on a result other than OK.
        val uri: Uri = result.data?.data ?: return
        if (result.resultCode != Activity.RESULT_OK) return
        // The extension comes from the last path segment: "note.m4a" gives "m4a", while no dot or
        // a suffix longer than five characters gives "bin".
        val extension = uri.lastPathSegment?.substringAfterLast('.', "")?.takeIf { it.length in 1..5 } ?: "bin"
        val file = mediaFile(prefix, extension)
        try {
            // Streams the content URI into the new file. A failed open or copy deletes the partial
            // file and reports the error.
            requireContext().contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            attach(file, type)
        } catch (e: Exception) {
            file.delete()
            ToastHelper.showShort(requireContext(), "Не удалось скопировать файл: ${e.message}")
        }
    }

    /**
     * Hands the file to the form as a temporary attachment named after the file.
     */
    private fun attach(file: File, type: FileType) = form.addTempFile(AttachedFile(file.absolutePath, type, file.name))
}
