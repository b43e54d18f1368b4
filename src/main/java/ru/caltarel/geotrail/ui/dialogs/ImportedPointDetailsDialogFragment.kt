/*
 * Shows a dialog with tabbed details of one point from an imported map layer, found by the layer
 * id and record id passed as fragment arguments. onCreateDialog loads the layer through
 * LayersManager, finds the feature, and builds the title, description, coordinate and elevation
 * text. It also splits the feature's properties into attributes and attached file references and
 * resolves those references to files on disk. ImportedPointDetailsProvider turns the result into
 * pages for a ViewPager2 with TabLayout tabs, and attached files open through a FileProvider URI
 * in a chooser. The selected tab is saved in onSaveInstanceState and read in onCreate, so it can
 * be reapplied after recreation.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.JsonElement
import java.io.File
import java.util.Locale
import org.maplibre.geojson.Point
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.ui.common.ImportedPointDetailsProvider
import ru.caltarel.geotrail.ui.common.PointDetailsPagerAdapter
import ru.caltarel.geotrail.utils.FileUtils
import ru.caltarel.geotrail.utils.ToastHelper
import unnamed.ErrorLogger

/**
 * Create instances through show, which supplies both arguments; onCreateDialog calls
 * requireArguments, which throws when no arguments bundle is set.
 */
class ImportedPointDetailsDialogFragment : DialogFragment() {
    /**
     * Starts at 0 on first creation; applied only after the pages are built, and only if it is
     * still within the page count.
     */
    private var restoredVpPosition = 0

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		restoredVpPosition = savedInstanceState?.getInt(STATE_VP_POSITION, 0) ?: 0
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val ctx = requireContext()
		// Missing arguments become empty strings, so the lookups below fail and an error dialog is
		// returned instead of handling null.
		val layerId = requireArguments().getString(ARG_LAYER_ID).orEmpty()
		val recordId = requireArguments().getString(ARG_RECORD_ID).orEmpty()

		val layersManager = LayersManager(ctx)
		// Each failed lookup returns errorDialog early, so the fragment still shows a dialog
		// carrying the message rather than throwing.
		val layer = layersManager.loadLayers().firstOrNull { it.id == layerId }
			?: return errorDialog(ctx, "Слой не найден")

		val fc = layersManager.getOrParseFeatureCollection(layer)
			?: return errorDialog(ctx, "Не удалось прочитать слой")

		// A feature matches when its record_id equals recordId; a feature without record_id is
		// matched by name instead. The first match wins, so duplicate names resolve to the
		// earliest feature.
		val feature = fc.features()?.firstOrNull { f ->
			(f.getStringProperty("record_id") ?: f.getStringProperty("name")) == recordId
		} ?: return errorDialog(ctx, "Точка не найдена")

		val name = feature.getStringProperty("name").orEmpty().ifBlank { "Без названия" }
		// An empty "description" still wins; "desc" is used only when "description" is absent, and
		// the result defaults to an empty string.
		val desc = feature.getStringProperty("description") ?: feature.getStringProperty("desc").orEmpty()
		val geom = feature.geometry()

		val coords: String
		val elev: String
		if (geom is Point) {
			coords = "".format(Locale.US, geom.latitude(), geom.longitude())
			val alt = geom.altitude()
			elev = if (!alt.isNaN()) "".format(Locale.US, alt)
				else {
					val altProp = feature.getStringProperty("altitude")?.toDoubleOrNull()?.takeIf { !it.isNaN() }
						?: feature.getStringProperty("")?.toDoubleOrNull()?.takeIf { !it.isNaN() }
					if (altProp != null) "".format(Locale.US, altProp) else "не указана"
				}
		} else {
			// Non-point geometries get a placeholder coordinate text and an empty elevation.
			coords = "Не точка"; elev = ""
		}

		val props = feature.properties()?.entrySet()?.associate { it.key to it.value } ?: emptyMap()
		// These keys are left out because they feed the title, description and file pages; every
		// other property, including record_id, reaches the attributes page.
		val pageAttributesMap = props.filterKeys { k ->
			k != "attached_files" && k != "description" && k != "desc" && k != "name"
		}

		// distinct drops repeated references, so one file is not listed twice.
		val attachedPaths = props["attached_files"]?.let { parseStringArraySafe(it).distinct() } ?: emptyList()

		val layerBaseDir = File(layer.filePath).parentFile
		// parentFile is null when filePath has no parent; the media folder and both base-directory
		// fallbacks are then skipped.
		val layerMediaDir = layerBaseDir?.let { File(it, ErrorLogger.mediaFolderName(layer.id, "_media")) }

		// Распаковываем медиа через LayersManager, если папка отсутствует или пуста
		if (layerMediaDir != null && attachedPaths.isNotEmpty()) {
			// Extraction runs only when the folder is missing or empty; listFiles returning null
			// does not trigger it. A failure is logged and resolution continues with whatever
			// files exist.
			if (!layerMediaDir.exists() || layerMediaDir.listFiles()?.isEmpty() == true) {
				try {
					layersManager.extractMediaFiles(layer.id, layer.filePath)
				} catch (e: Exception) {
					Log.e(TAG, "Ошибка извлечения медиа на лету", e)
				}
			}
		}

		// For "photos/a.jpg" the order is: <media>/a.jpg, then any file named a.jpg under <media>
		// ignoring case, then <base>/photos/a.jpg, then <base>/a.jpg. References that resolve
		// nowhere are dropped.
		val resolvedPaths = attachedPaths.mapNotNull { rel ->
			val relName = File(rel).name
			var path: String? = null
			if (layerMediaDir != null) {
				val direct = File(layerMediaDir, relName)
				if (direct.exists()) path = direct.absolutePath
				else path = layerMediaDir.walkTopDown().find { it.isFile && it.name.equals(relName, ignoreCase = true) }?.absolutePath
			}
			if (path == null && layerBaseDir != null) {
				val candidate = File(layerBaseDir, rel)
				if (candidate.exists()) path = candidate.absolutePath
				else { val fallback = File(layerBaseDir, relName); if (fallback.exists()) path = fallback.absolutePath }
			}
			path
		}

		// Карта имя файла -> путь
		val pathsByName: Map<String, String> = resolvedPaths.associateBy { File(it).name.lowercase(Locale.ROOT) }

		// An empty attribute map is passed as null rather than as an empty map.
		val pages = ImportedPointDetailsProvider.buildPages(
			ctx, name, desc, coords, elev, layer.name,
			properties = pageAttributesMap.takeIf { it.isNotEmpty() },
			attachedFiles = resolvedPaths
		)

		val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_imported_point_details, null)
		val tabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
		val viewPager = view.findViewById<ViewPager2>(R.id.view_pager)
		tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

		// HTML links are matched by lowercased bare file name through pathsByName, so folder and
		// case in the link do not matter. If two resolved files share a name, associateBy keeps
		// the last one.
		val adapter = PointDetailsPagerAdapter(ctx, onOpenFile = { absPath ->
			openFile(ctx, absPath, layerBaseDir)
		}, onOpenHtmlLink = { relName ->
			val name = File(relName).name.lowercase(Locale.ROOT)
			pathsByName[name]?.let { openFile(ctx, it, layerBaseDir) }
				?: ToastHelper.showShort(ctx, "Файл не найден: ${File(relName).name}")
		})

		// Pages are set before the adapter is attached and before the mediator builds tabs from
		// the adapter's item count.
		adapter.pages = pages
		viewPager.adapter = adapter

		// Подписи вкладок по типу страницы
		TabLayoutMediator(tabLayout, viewPager) { tab, position ->
			setTabTitle(pages, tab, position)
		}.attach()

		tabLayout.setTabTextColors(
			ContextCompat.getColor(ctx, android.R.color.white),
			ContextCompat.getColor(ctx, R.color.secondary)
		)
		tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(ctx, R.color.secondary))

		// Восстановить позицию вкладки после пересоздания, если она ещё валидна
		if (restoredVpPosition in 0 until pages.size) {
			// The saved index may exceed the page count if the point's data changed between
			// recreations.
			viewPager.setCurrentItem(restoredVpPosition, false)
		}

		// The positive button has a null listener, so pressing it just dismisses the dialog.
		return AlertDialog.Builder(ctx)
			.setTitle(name)
			.setView(view)
			.setPositiveButton("", null)
			.create()
	}

	/**
	 * Разбирает значение attached_files в список путей.
	 */
	private fun parseStringArraySafe(value: JsonElement): List<String> {
		if (value is List<*>) {
			return value.mapNotNull { it?.toString()?.trim('"') }
		}
		// Example: a string value a.jpg;b.png prints as "a.jpg;b.png" with quotes, splits into
		// "a.jpg and b.png", and quote trimming leaves a.jpg and b.png.
		val raw = value.toString()
		if (raw.isBlank() || raw == "{}" || raw == "[]") return emptyList()
		// LayerParser joins the links with ";"; the JSON string keeps its quotes in toString().
		return Regex(";").split(raw, 0)
			.map { it.trim().trim('"') }
			.filter { it.isNotBlank() }
	}

	/**
	 * Корректно открывает файл с помощью FileProvider.
	 */
	private fun openFile(ctx: android.content.Context, path: String, baseDir: File?) {
		// getUriForFile throws IllegalArgumentException for files outside the provider's
		// configured paths; the catch below turns that into a toast.
		try {
			val file = File(path)
			if (file.exists()) {
				val mimeType = FileUtils.getMimeType(file.absolutePath)
				// The authority has to match the FileProvider declared in the manifest.
				val fileUri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", file)
				val intent = Intent(Intent.ACTION_VIEW).apply {
					setDataAndType(fileUri, mimeType)
					// Without the read grant the chosen app could not open the content URI.
					addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
					addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				}

				// Проверяем, есть ли приложение для открытия, до вызова startActivity
				if (intent.resolveActivity(ctx.packageManager) != null) {
					startActivity(Intent.createChooser(intent, "Открыть файл"))
				} else {
					ToastHelper.showShort(ctx, "Нет приложения для открытия ${file.name}")
				}
				return
			}

			// Fallback: ищем файл в baseDir по имени
			if (baseDir != null) {
				// Only the bare file name is tried under baseDir, regardless of the folders in
				// path.
				val fallbackName = File(path).name
				val fallbackFile = File(baseDir, fallbackName)
				if (fallbackFile.exists()) {
					val mimeType = FileUtils.getMimeType(fallbackFile.absolutePath)
					val fileUri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.fileprovider", fallbackFile)
					val intent = Intent(Intent.ACTION_VIEW).apply {
						setDataAndType(fileUri, mimeType)
						addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
						addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					}
					startActivity(Intent.createChooser(intent, "Открыть файл"))
					return
				}
			}

			ToastHelper.showShort(ctx, "Файл не найден: ${File(path).name}")
		} catch (e: Exception) {
			e.printStackTrace()
			ToastHelper.showShort(ctx, "Ошибка: ${e.message}")
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// The error dialog has no view_pager, so nothing is saved and onCreate falls back to
		// position 0.
		val vp = dialog?.findViewById<ViewPager2>(R.id.view_pager)
		vp?.let { outState.putInt(STATE_VP_POSITION, it.currentItem) }
	}

	/**
	 * Shows the message both as a toast and in a dialog, which onCreateDialog returns in place of
	 * the details view.
	 */
	private fun errorDialog(ctx: Context, message: String): Dialog {
		ToastHelper.showShort(ctx, message)
		return AlertDialog.Builder(ctx)
			.setTitle("")
			.setMessage(message)
			.setPositiveButton("", null)
			.create()
	}

	companion object {
		const val TAG = "ImportedPointDetailsDialogFragment"
		private const val ARG_LAYER_ID = "arg_layer_id"
		private const val ARG_RECORD_ID = "arg_record_id"
		private const val STATE_VP_POSITION = "state_vp_position"

		fun show(fm: FragmentManager, layerId: String, recordId: String) {
			// Returns without showing anything while a fragment with this tag is already in the
			// manager, so a second dialog is not stacked.
			if (fm.findFragmentByTag(TAG) != null) return
			ImportedPointDetailsDialogFragment().apply {
				arguments = Bundle().apply {
					putString(ARG_LAYER_ID, layerId)
					putString(ARG_RECORD_ID, recordId)
				}
			}.show(fm, TAG)
		}

		/** Подпись вкладки по типу страницы. */
		private fun setTabTitle(pages: List<PointDetailsPagerAdapter.Page>, tab: TabLayout.Tab, position: Int) {
			// getOrNull turns an out-of-range position into null, which falls through to the else
			// branch.
			val page = pages.getOrNull(position)
			tab.text = when (page?.type) {
				PointDetailsPagerAdapter.PageType.TEXT -> ""
				PointDetailsPagerAdapter.PageType.HTML -> ""
				// FILES pages are titled further by their fileTag value.
				PointDetailsPagerAdapter.PageType.FILES -> when (page.fileTag) {
					"photo" -> ""
					"video" -> ""
					"audio" -> ""
					"file" -> ""
					else -> ""
				}
				PointDetailsPagerAdapter.PageType.ATTRIBUTES -> ""
				else -> ""
			}
		}
	}
}
