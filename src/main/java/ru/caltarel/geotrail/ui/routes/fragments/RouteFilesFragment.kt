/*
 * Shows and manages the files attached to one route: the route's own files and the media paths
 * stored on its observation points, merged into one sectioned list. A route arrives through
 * setRoute or, if none is set when the view exists, from the activity's RouteViewModel. updateUI
 * rebuilds the list from that route and passes six callbacks to RouteFilesCombinedAdapter. Adding
 * a file goes from the button menu, through a fragment result on the parent fragment manager, to a
 * camera, recorder, picker or drawing activity, then to AddRouteFileDialogFragment, whose result
 * is stored and the route reloaded. Export and add flows keep short-lived state in fields between
 * launching an activity and receiving its result.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.RouteFile
import ru.caltarel.geotrail.data.model.RouteFileType
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.dialogs.AddRouteFileDialogFragment
import ru.caltarel.geotrail.ui.dialogs.IconListDialogFragment
import ru.caltarel.geotrail.ui.drawing.DrawingActivity
import ru.caltarel.geotrail.ui.routes.RouteViewModel
import ru.caltarel.geotrail.ui.routes.adapters.FileItem
import ru.caltarel.geotrail.ui.routes.adapters.RouteFilesCombinedAdapter
import ru.caltarel.geotrail.utils.FileUtils
import ru.caltarel.geotrail.utils.PointFileManager
import ru.caltarel.geotrail.utils.RouteFileManager
import ru.caltarel.geotrail.utils.ToastHelper
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import unnamed.RouteFilesFunction

/**
 * Holds the current RouteModel in route and rebuilds the whole adapter from it on each change.
 * viewCreated tracks whether the lateinit views are usable, so setRoute and background reloads
 * skip view work between onDestroyView and the next onViewCreated.
 */
class RouteFilesFragment : Fragment() {
                /**
                 * Deletes a media file owned by an observation point rather than by the route. The
                 * owning point is the first one whose photo, video, audio or generic file list
                 * contains the path, so if the same path sits on two points only the first is
                 * passed to PointFileManager. After the confirm-and-delete callback, the route is
                 * reloaded from LocalDataManager on the IO dispatcher and the list is rebuilt.
                 */
                private fun deletePointFile(path: String) {
                    // Without a route there is no point list to search, so the request is dropped
                    // without feedback.
                    val route = this.route ?: return
                    val routeId = route.id
                    val point = route.observationPoints.firstOrNull { pt ->
                        pt.photoPaths.contains(path) || pt.videoPaths.contains(path) ||
                        pt.audioPaths.contains(path) || pt.filePaths.contains(path)
                    }
                    if (point == null) {
                        ToastHelper.showShort(requireContext(), "Не удалось найти точку для этого файла")
                        return
                    }
                    // confirmAndDelete receives the point found above plus the path; the trailing
                    // lambda is its completion callback, and it reloads the stored route so the
                    // point lists no longer include the path.
                    PointFileManager.confirmAndDelete(requireContext(), viewLifecycleOwner, routeId, point, path) {
                        lifecycleScope.launch {
                            val updatedRoute = withContext(Dispatchers.IO) {
                                LocalDataManager.getInstance(requireContext()).loadRoute(routeId)
                            }
                            if (updatedRoute != null) {
                                this@RouteFilesFragment.route = updatedRoute
                                updateUI()
                            }
                        }
                    }
                }
            /**
             * Handles the image returned by DrawingActivity, whose extras carry an absolute
             * file_path and a display file_name. The file is wrapped in a FileProvider content URI
             * and handed to AddRouteFileDialogFragment with a request id prefixed
             * route_files_drawing:, which selects the drawing branches of
             * handleAddRouteFileResult. Each early exit after the file is known to exist deletes
             * it, so an abandoned drawing does not stay on disk.
             */
            private fun onDrawingResult(result: androidx.activity.result.ActivityResult) {
                if (result.resultCode != Activity.RESULT_OK) return
                val filePath = result.data?.getStringExtra("file_path") ?: return
                val name = result.data?.getStringExtra("file_name") ?: return
                val file = File(filePath)
                if (!file.exists()) return
                val routeId = route?.id
                if (routeId == null) {
                    ToastHelper.showShort(requireContext(), "Маршрут не найден")
                    file.delete()
                    return
                }
                // getUriForFile throws when the file lies outside the paths configured for the
                // provider with this authority; the drawing is then discarded.
                val uri = try {
                    FileProvider.getUriForFile(requireContext(), "${requireContext().packageName}.fileprovider", file)
                } catch (e: Exception) {
                    ToastHelper.showShort(requireContext(), "Не удалось подготовить файл")
                    file.delete(); return
                }
                if (childFragmentManager.findFragmentByTag("AddRouteFileDialogFragment") != null) {
                    file.delete(); return
                }
                // The random UUID keeps each request distinct, while the prefix is what routes the
                // dialog's answer to the drawing handling.
                val dialogRequestId = "route_files_drawing:" + UUID.randomUUID().toString()
                // handleAddRouteFileResult reads an absolutePath entry first in its drawing
                // branches and falls back to the URI's path only when that entry is missing.
                AddRouteFileDialogFragment.newInstance(
                    requestId = dialogRequestId,
                    sourceUri = uri,
                    originalFileName = name,
                    fileType = RouteFileType.DOCUMENT,
                    routeId = routeId,
                    sourceAbsolutePath = filePath
                ).show(parentFragmentManager, "AddRouteFileDialogFragment")
            }
        /**
         * Starts export of a route-level file. Setting lastFileToExport and clearing
         * lastPointFileToExport makes the two export sources exclusive, so onExportFileResult
         * copies from this file. The document picker is seeded with the file's MIME type and its
         * on-disk name as the suggested title.
         */
        private fun exportFile(file: RouteFile) {
            lastFileToExport = file
            lastPointFileToExport = null
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = FileUtils.getMimeType(file.path)
                putExtra(Intent.EXTRA_TITLE, File(file.path).name)
            }
            exportFileLauncher.launch(intent)
        }

        /**
         * Copies the selected export source into the document the user just created. A route
         * file's path takes precedence over a point-file path, though each export method clears
         * the other field. A missing source or an unwritable target surfaces as a toast with the
         * exception message. On cancel the fields are left as they are, and the next export call
         * overwrites both.
         */
        private fun onExportFileResult(result: ActivityResult) {
            if (result.resultCode != Activity.RESULT_OK) return
            val uri = result.data?.data ?: return
            val path = lastFileToExport?.path ?: lastPointFileToExport ?: return
            try {
                // use closes both streams even when copyTo throws, and the exception then reaches
                // the catch below.
                requireContext().contentResolver.openOutputStream(uri)?.use { out ->
                    FileInputStream(File(path)).use { input ->
                        input.copyTo(out)
                    }
                }
                ToastHelper.showShort(requireContext(), "Файл экспортирован")
            } catch (e: Exception) {
                ToastHelper.showShort(requireContext(), "Ошибка экспорта: ${e.message}")
            }
            // Both selections are cleared after any attempt, successful or not, so a later result
            // cannot reuse them.
            lastFileToExport = null
            lastPointFileToExport = null
        }
    /**
     * The route being displayed; null until setRoute or the view model supplies one. While it is
     * null, updateUI returns early, updateFabState disables the button, and the add flows show
     * "Маршрут не найден".
     */
    private var route: RouteModel? = null
    private var viewCreated = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvEmpty: TextView
    private lateinit var fabAddFile: com.google.android.material.floatingactionbutton.FloatingActionButton

    /**
     * Content URI given to the camera as EXTRA_OUTPUT for photo and video; the capture result
     * handlers read the URI from here rather than from the returned intent.
     */
    private var pendingMediaUri: Uri? = null
    /**
     * The capture method to retry when requested permissions come back; onPermissionsResult runs
     * it at most once and then clears it.
     */
    private var pendingMediaAction: (() -> Unit)? = null

    /**
     * Called by the host with a new or updated route. Before the view exists only the field is set
     * and onViewCreated renders it; afterwards the button state and the list are refreshed
     * immediately.
     */
    fun setRoute(route: RouteModel?) {
        this.route = route
        if (viewCreated) {
            updateFabState()
            updateUI()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_route_files, container, false)
    }

    /**
     * Marks the views unusable so coroutine results arriving later in refreshRouteFromDisk leave
     * them alone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        // The view model is only a fallback; a route set through setRoute before the view was
        // created takes precedence.
        if (route == null) {
            ViewModelProvider(requireActivity()).get(RouteViewModel::class.java).route.value?.let { route = it }
        }

        recyclerView = view.findViewById(R.id.rv_route_files)
        tvEmpty = view.findViewById(R.id.tv_empty_files)
        fabAddFile = view.findViewById(R.id.fab_add_file)

        recyclerView.layoutManager = LinearLayoutManager(requireContext())

        // FAB click
        fabAddFile.setOnClickListener { showAddFileMenu() }

        // Both refreshes run only after the views are bound, because they write to fabAddFile,
        // recyclerView and tvEmpty.
        updateFabState()
        updateUI()

        // Listeners are registered on the parent fragment manager, the same manager the dialogs
        // are shown with, and are removed along with the view's lifecycle.
        parentFragmentManager.setFragmentResultListener("geotrail.res.add_route_file", viewLifecycleOwner) { _, bundle ->
            handleAddRouteFileResult(bundle)
        }
        parentFragmentManager.setFragmentResultListener("geotrail.res.icon_list", viewLifecycleOwner) { _, bundle ->
            handleFileTypeSelection(bundle)
        }
    }

    /**
     * Launchers are created in property initializers, that is, during construction, which meets
     * the rule that registerForActivityResult be called before the fragment is started.
     */
    private val takePhotoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onTakePhotoResult(result) }

    private val recordVideoLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onRecordVideoResult(result) }

    private val recordAudioLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onRecordAudioResult(result) }

    /**
     * Enables adding only when the route has an id and LocalDataManager can load a stored route
     * for it. For example, a route with an id for which loadRoute returns null leaves the button
     * disabled and drawn at half alpha.
     */
    private fun updateFabState() {
        val isSaved = route?.id?.let { routeId ->
            val localManager = LocalDataManager.getInstance(requireContext())
            localManager.loadRoute(routeId) != null
        } ?: false

        fabAddFile.isEnabled = isSaved
        fabAddFile.alpha = if (isSaved) 1.0f else 0.5f
    }

    /**
     * Rebuilds the list from scratch on each call and installs a new adapter. The order is: a
     * "Файлы маршрута" header with the route's files; a divider only when both groups are
     * non-empty; then a point-files header followed by one header per point name with that point's
     * files. Example: two route files plus point "A" with a photo and an audio file give a header,
     * two items, a divider, two headers and two items, eight entries in all.
     */
    private fun updateUI() {
        val route = this.route ?: return

        val combined = mutableListOf<FileItem>()

        // A route's files may be null; that is treated as an empty list.
        val routeFiles = route.files.orEmpty()
        if (routeFiles.isNotEmpty()) {
            combined.add(FileItem.Header("Файлы маршрута"))
            routeFiles.forEach { combined.add(FileItem.RouteFileItem(it)) }
        }

        val pointFiles = mutableListOf<FileItem>()
        route.observationPoints.forEach { point ->
            val mediaPaths = listOf(point.photoPaths, point.videoPaths, point.audioPaths, point.filePaths)
            mediaPaths.flatten().forEach { path ->
                pointFiles.add(
                    FileItem.PointFileItem(
                        path = path,
                        name = File(path).name,
                        timestamp = point.timestamp,
                        pointName = point.name
                    )
                )
            }
        }

        if (routeFiles.isNotEmpty() && pointFiles.isNotEmpty()) {
            combined.add(FileItem.Divider)
        }

        if (pointFiles.isNotEmpty()) {
            combined.add(FileItem.Header("Файлы точек наблюдения"))
            // groupBy keeps groups in order of first appearance, so points stay in
            // observationPoints order, and separate points that share a name are merged under one
            // header. The cast holds because pointFiles only ever receives PointFileItem.
            val groupedPoints = pointFiles.groupBy { (it as FileItem.PointFileItem).pointName }
            groupedPoints.forEach { (pointName, files) ->
                combined.add(FileItem.Header("Точка: $pointName"))
                combined.addAll(files)
            }
        }

        // Reached when the route has neither route files nor any point media.
        if (combined.isEmpty()) {
            recyclerView.visibility = View.GONE
            tvEmpty.visibility = View.VISIBLE
            tvEmpty.text = "Нет файлов, прикреплённых к маршруту или точкам"
        } else {
            recyclerView.visibility = View.VISIBLE
            tvEmpty.visibility = View.GONE

            // unnamed.RouteFilesFunction is a raw Function1, hence the casts
            @Suppress("UNCHECKED_CAST")
            val adapter = RouteFilesCombinedAdapter(
                items = combined,
                onOpenRouteFile = RouteFilesFunction(this, 0) as (RouteFile) -> Unit,
                onDeleteRouteFile = RouteFilesFunction(this, 1) as (RouteFile) -> Unit,
                onExportRouteFile = RouteFilesFunction(this, 2) as (RouteFile) -> Unit,
                onOpenPointFile = RouteFilesFunction(this, 3) as (String) -> Unit,
                onExportPointFile = RouteFilesFunction(this, 4) as (String) -> Unit,
                onDeletePointFile = RouteFilesFunction(this, 5) as (String) -> Unit
            )
            recyclerView.adapter = adapter
        }
    }

    /**
     * Opens the icon menu for adding a file. The route_files_menu: prefix is what
     * handleFileTypeSelection checks. The order of menuItems defines the positions it maps to
     * actions, so the two must change together.
     */
    private fun showAddFileMenu() {
        if (route?.id == null) {
            ToastHelper.showShort(requireContext(), "Маршрут не найден")
            return
        }

        // Создаём список элементов меню
        val menuItems = listOf(
            "Фото" to R.drawable.ic_photo,
            "Видео" to R.drawable.ic_video,
            "Аудио" to R.drawable.ic_audio,
            "Файл" to R.drawable.ic_file,
            "Рисунок" to R.drawable.ic_picture

        )

        // Явно указываем requestId с префиксом для меню
        val requestId = "route_files_menu:${System.currentTimeMillis()}"

        IconListDialogFragment.show(
            parentFragmentManager,
            requestId,
            "Добавить файл к маршруту",
            menuItems
        )
    }

    /**
     * Receives the outcome of AddRouteFileDialogFragment. Any request id starting with route_files
     * is accepted, which covers both route_files: from showSaveDialog and route_files_drawing:
     * from onDrawingResult. A cancelled drawing is deleted from disk, and a saved drawing is
     * recorded at its existing path instead of being copied. Any other saved file goes through
     * RouteFileManager.saveFile with its declared type. Actions other than cancel and save are
     * ignored.
     */
    private fun handleAddRouteFileResult(bundle: android.os.Bundle) {
        val requestId = bundle.getString("requestId") ?: ""
        if (!requestId.startsWith("route_files")) return
        val action = bundle.getString("action") ?: ""
        val routeId = bundle.getString("routeId") ?: ""
        val name = bundle.getString("name") ?: ""
        val comment = bundle.getString("comment") ?: ""
        val sourceUri = Uri.parse(bundle.getString("sourceUri") ?: "")
        if (action == "cancel") {
            // Если это рисунок и была отмена — удаляем временный файл
            if (requestId.startsWith("route_files_drawing:")) {
                // Without absolutePath the URI's path is used; errors while deleting are ignored.
                val path = bundle.getString("absolutePath")
                    ?: sourceUri.path
                    ?: ""
                try {
                    val file = File(path)
                    if (file.exists()) file.delete()
                } catch (_: Exception) {}
            }
            return
        }
        if (action == "save") {
            if (requestId.startsWith("route_files_drawing:")) {
                val drawingPath = bundle.getString("absolutePath") ?: sourceUri.path ?: ""
                val routeFile = RouteFile(
                    name = name,
                    comment = comment,
                    path = drawingPath,
                    type = RouteFileType.DOCUMENT,
                    timestamp = System.currentTimeMillis()
                )

                val local = LocalDataManager.getInstance(requireContext())
                // The lambda maps the route that LocalDataManager passes in to a copy with the
                // drawing appended.
                local.updateRoute(routeId) { currentRoute ->
                    addFileToRoute(routeFile, currentRoute)
                }

                ToastHelper.showShort(requireContext(), "Рисунок добавлен: $name")
                // The list is reloaded from disk rather than edited in memory, so it shows what
                // was persisted.
                refreshRouteFromDisk(routeId)
                return
            }
            val typeStr = bundle.getString("type") ?: ""
            // An unknown or missing type name makes valueOf throw, and the file is then stored as
            // DOCUMENT.
            val fileType = try {
                RouteFileType.valueOf(typeStr)
            } catch (e: Throwable) {
                RouteFileType.DOCUMENT
            }

            val savedFile = RouteFileManager.saveFile(
                context = requireContext(),
                routeId = routeId,
                sourceUri = sourceUri,
                type = fileType,
                name = name,
                comment = comment
            )

            // A null result is treated as a failed save; a non-null result is the stored entry,
            // whose name appears in the toast.
            if (savedFile != null) {
                ToastHelper.showShort(requireContext(), "Файл добавлен: ${savedFile.name}")
                refreshRouteFromDisk(routeId)
            } else {
                ToastHelper.showShort(requireContext(), "Не удалось добавить файл")
            }
        }
    }

    /**
     * Returns a copy of the route with the file added at the end; a null file list starts out
     * empty.
     */
    private fun addFileToRoute(file: RouteFile, currentRoute: RouteModel): RouteModel =
        currentRoute.copy(files = currentRoute.files.orEmpty() + file)

    /**
     * Reloads the route on the IO dispatcher. The coroutine belongs to the fragment's lifecycle
     * rather than the view's, so it can finish after onDestroyView. The viewCreated check then
     * keeps it away from released views, and the loaded route is dropped as well.
     */
    private fun refreshRouteFromDisk(routeId: String) {
        lifecycleScope.launch {
            val updated = withContext(Dispatchers.IO) {
                LocalDataManager.getInstance(requireContext()).loadRoute(routeId)
            }
            if (updated != null && viewCreated) {
                route = updated
                updateUI()
            }
        }
    }

    /**
     * Maps the chosen menu row to an action, with positions following menuItems in
     * showAddFileMenu. A missing position reads as -1 and matches no branch.
     */
    private fun handleFileTypeSelection(bundle: android.os.Bundle) {
        val requestId = bundle.getString("requestId") ?: ""
        if (!requestId.startsWith("route_files_menu:")) return

        val action = bundle.getString("action") ?: ""
        if (action != "selected") return

        val position = bundle.getInt("position", -1)
        when (position) {
            0 -> takePhoto()
            1 -> recordVideo()
            2 -> recordAudio()
            3 -> pickFile()
            4 -> startDrawing()
        }
    }

    /**
     * Opens the camera for a still photo. Without CAMERA permission it stores itself as the
     * pending action and returns, and after a grant it runs again and passes this check. The
     * target file sits in the cache directory under a name stamped to the second and is exposed
     * through the app's FileProvider, with write access granted to the camera app.
     */
    private fun takePhoto() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            pendingMediaAction = { takePhoto() }
            requestPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
            return
        }

        try {
            val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val file = File(requireContext().cacheDir, "temp_route_photo_$time.jpg")
            pendingMediaUri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileprovider",
                file
            )

            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, pendingMediaUri)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            takePhotoLauncher.launch(intent)
        } catch (e: Exception) {
            ToastHelper.showShort(requireContext(), "Ошибка камеры: ${e.message}")
        }
    }

    /**
     * Only a successful capture opens the save dialog; after a cancel, pendingMediaUri stays set
     * until the next capture replaces it.
     */
    private fun onTakePhotoResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            pendingMediaUri?.let { showSaveDialog(it, RouteFileType.PHOTO) }
            pendingMediaUri = null
        }
    }

    /**
     * Same flow as takePhoto, for video. Recording is limited to 180 seconds, and the quality
     * extra is 1, which MediaStore defines as high quality.
     */
    private fun recordVideo() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            pendingMediaAction = { recordVideo() }
            requestPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
            return
        }

        try {
            val time = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val file = File(requireContext().cacheDir, "temp_route_video_$time.mp4")
            pendingMediaUri = FileProvider.getUriForFile(
                requireContext(),
                "${requireContext().packageName}.fileprovider",
                file
            )

            val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
                putExtra(MediaStore.EXTRA_OUTPUT, pendingMediaUri)
                putExtra(MediaStore.EXTRA_DURATION_LIMIT, 180)
                putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            recordVideoLauncher.launch(intent)
        } catch (e: Exception) {
            ToastHelper.showShort(requireContext(), "Ошибка видео: ${e.message}")
        }
    }

    private fun onRecordVideoResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            pendingMediaUri?.let { showSaveDialog(it, RouteFileType.VIDEO) }
            pendingMediaUri = null
        }
    }

    /**
     * Audio needs RECORD_AUDIO and an installed app that answers RECORD_SOUND_ACTION. No output
     * URI is supplied, so the recorder returns the URI of what it saved.
     */
    private fun recordAudio() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            pendingMediaAction = { recordAudio() }
            requestPermissionLauncher.launch(arrayOf(Manifest.permission.RECORD_AUDIO))
            return
        }

        val intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            recordAudioLauncher.launch(intent)
        } else {
            ToastHelper.showLong(requireContext(), "На устройстве нет приложения для записи аудио")
        }
    }

    /**
     * The recording's URI comes from the returned intent; a result without one is ignored.
     */
    private fun onRecordAudioResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.data?.let { showSaveDialog(it, RouteFileType.AUDIO) }
        }
    }

    private val pickFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onPickFileResult(result) }

    private val drawingResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onDrawingResult(result) }

    /**
     * Creates the route's route_files media folder, with any missing parents, and starts
     * DrawingActivity with a default name stamped in milliseconds. Its result arrives in
     * onDrawingResult.
     */
    private fun startDrawing() {
        val routeId = route?.id
        if (routeId == null) {
            ToastHelper.showShort(requireContext(), "Маршрут не найден")
            return
        }

        val dir = LocalDataManager.getInstance(requireContext()).getRouteMediaDir(routeId)
        val savePath = File(dir, "route_files")
        if (!savePath.exists()) {
            savePath.mkdirs()
        }

        // Предлагаемое имя файла
        val fileName = "drawing_${System.currentTimeMillis()}.jpg"

        val intent = DrawingActivity.createIntent(
            context = requireContext(),
            routeId = routeId,
            savePath = savePath.absolutePath,
            fileName = fileName
        )

        drawingResultLauncher.launch(intent)
    }

    private fun pickFile() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
        }
        pickFileLauncher.launch(intent)
    }

    private fun onPickFileResult(result: androidx.activity.result.ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        result.data?.data?.let { uri ->
            showSaveDialog(uri, RouteFileType.DOCUMENT)
        }
    }

    /**
     * Opens AddRouteFileDialogFragment for a captured or picked URI. The display name is read from
     * the provider's OpenableColumns.DISPLAY_NAME. It stays "file" when the query throws, returns
     * no row, lacks the column, or holds null. While a dialog with this tag is already shown, the
     * request is dropped without feedback.
     */
    private fun showSaveDialog(uri: Uri, type: RouteFileType) {
        var originalName = "file"

        val routeId = route?.id
        if (routeId == null) {
            ToastHelper.showShort(requireContext(), "Маршрут не найден")
            return
        }

        // Имя файла из провайдера; при ошибке остаётся "file"
        try {
            requireContext().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val displayNameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (displayNameIndex >= 0) {
                        originalName = cursor.getString(displayNameIndex) ?: originalName
                    }
                }
            }
        } catch (e: Exception) {
        }

        val fm = parentFragmentManager

        val dialogTag = "AddRouteFileDialogFragment"

        if (fm.findFragmentByTag(dialogTag) != null) {
            return
        }

        val requestId = "route_files:${UUID.randomUUID()}"
        AddRouteFileDialogFragment.newInstance(
            requestId = requestId,
            sourceUri = uri,
            originalFileName = originalName,
            fileType = type,
            routeId = routeId
        ).show(fm, dialogTag)
    }

    private val exportFileLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onExportFileResult(result) }

    /**
     * Source of the export in progress: either a RouteFile or a point-file path, with each export
     * method setting one and clearing the other.
     */
    private var lastFileToExport: RouteFile? = null
    private var lastPointFileToExport: String? = null

    /**
     * Asks for confirmation before deleting a route file; the negative button only dismisses the
     * dialog.
     */
    private fun showDeleteConfirmDialog(file: RouteFile) {
        AlertDialog.Builder(requireContext())
            .setTitle("Удалить файл")
            .setMessage("Удалить файл '${file.name}'?")
            .setPositiveButton("Удалить") { _, _ ->
                onDeleteFileConfirmed(file)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Deletes the route file through RouteFileManager by id, then removes it from the in-memory
     * route without reloading from disk. A route without an id returns silently; on failure the
     * list is left unchanged.
     */
    private fun onDeleteFileConfirmed(file: RouteFile) {
        val route = this.route ?: return
        val routeId = route.id ?: return
        val success = RouteFileManager.deleteFile(
            context = requireContext(),
            routeId = routeId,
            fileId = file.id
        )
        if (success) {
            ToastHelper.showShort(requireContext(), "Файл удалён")
            val updatedFiles = route.files?.filterNot { it.id == file.id } ?: emptyList()
            this.route = route.copy(files = updatedFiles)
            updateUI()
        } else {
            ToastHelper.showShort(requireContext(), "Не удалось удалить файл")
        }
    }

    /**
     * Point-file counterpart of exportFile: stores the path and clears the route-file selection,
     * so onExportFileResult copies from this path.
     */
    private fun exportPointFile(path: String) {
        lastPointFileToExport = path
        lastFileToExport = null
        val sourceFile = File(path)
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = FileUtils.getMimeType(path)
            putExtra(Intent.EXTRA_TITLE, sourceFile.name)
        }
        exportFileLauncher.launch(intent)
    }

    /**
     * Runs the pending capture only when every requested permission was granted. Both branches
     * clear the pending action, so a later grant cannot replay it.
     */
    private fun onPermissionsResult(perms: Map<String, Boolean>) {
        val allGranted = perms.values.all { it }
        if (allGranted) {
            pendingMediaAction?.invoke()
            pendingMediaAction = null
        } else {
            ToastHelper.showShort(requireContext(), "Разрешения не предоставлены")
            pendingMediaAction = null
        }
    }

    /**
     * One launcher serves both camera and microphone requests; each caller asks for a single
     * permission.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        onPermissionsResult(permissions)
    }

    companion object {
        // Entry points of unnamed.RouteFilesFunction, the file list's callbacks; each returns Unit
        @JvmStatic
        fun onOpenRouteFileRequested(fragment: RouteFilesFragment, file: RouteFile): Any {
            // Opens the file at its stored path; returning Unit explicitly satisfies the Any
            // return type.
            FileUtils.openFile(fragment.requireContext(), file.path)
            return Unit
        }

        /**
         * Deletion goes through the confirmation dialog first. The expression bodies return the
         * Unit of the called fragment method as the Any result.
         */
        @JvmStatic
        fun onDeleteRouteFileRequested(fragment: RouteFilesFragment, file: RouteFile): Any =
            fragment.showDeleteConfirmDialog(file)

        @JvmStatic
        fun onExportRouteFileRequested(fragment: RouteFilesFragment, file: RouteFile): Any = fragment.exportFile(file)

        @JvmStatic
        fun onOpenFileRequested(fragment: RouteFilesFragment, path: String): Any {
            FileUtils.openFile(fragment.requireContext(), path)
            return Unit
        }

        @JvmStatic
        fun onExportPointFileRequested(fragment: RouteFilesFragment, path: String): Any = fragment.exportPointFile(path)

        /**
         * Point files are deleted by path through deletePointFile, which finds the owning point
         * first.
         */
        @JvmStatic
        fun onDeletePointFileRequested(fragment: RouteFilesFragment, path: String): Any = fragment.deletePointFile(path)
    }
}
