/*
 * Lets the user switch installed plugins on and off and import new plugin JSON files. The view is
 * built in code: the plugins folder path, then a checkbox list from PluginRegistry that
 * fillPluginList rebuilds after each import. Toggling a box writes the disabled id set to settings
 * and passes it to the registry. Importing reads the picked file off the main thread, checks it,
 * writes it into the plugins folder, reloads the registry and reports the outcome in a toast.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.google.gson.Gson

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.plugin.JsonPlugin
import ru.caltarel.geotrail.plugin.PluginLoader
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.plugin.PointPlugin
import ru.caltarel.geotrail.utils.ToastHelper

/**
 * Плагины: включение и отключение (AppSettings.disabledPluginIds), импорт JSON-файла плагина
 * в папку плагинов и путь к этой папке.
 */
class PluginManagerDialogFragment : DialogFragment() {

    companion object {
        const val TAG = "PluginManagerDialog"

        fun show(fm: FragmentManager) {
            // Skips when a fragment with this tag is already in the manager, so a repeated call
            // does not stack a second dialog.
            if (fm.findFragmentByTag(TAG) != null) return
            PluginManagerDialogFragment().show(fm, TAG)
        }
    }

    /**
     * Created in onCreateDialog and refilled after every import.
     */
    private lateinit var pluginList: LinearLayout

    /**
     * A cancelled picker returns null, which is ignored.
     */
    private val pickPluginFile =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri -> uri?.let { handleImportedUri(it) } }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireContext()
        // 16 dp in pixels, for example 32 px at density 2; the top gets half of it.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val content = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad / 2, pad, 0)
            addView(TextView(ctx).apply {
                text = "Папка плагинов: ${PluginLoader.pluginsDir(ctx).absolutePath}"
                textSize = 12f
            })
        }
        pluginList = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        content.addView(pluginList)
        fillPluginList()

        val dialog = AlertDialog.Builder(ctx)
            .setTitle("Плагины")
            .setView(ScrollView(ctx).apply { addView(content) })
            .setPositiveButton("Импорт", null)
            .setNegativeButton("Закрыть", null)
            .create()
        // Импорт не закрывает окно: список обновляется после загрузки файла.
        dialog.setOnShowListener {
            // The button exists only after show. Replacing its listener here, where the builder
            // got null, keeps the click from dismissing the dialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { pickPluginFile.launch(arrayOf("*/*")) }
        }
        return dialog
    }

    private fun fillPluginList() {
        val ctx = requireContext()
        pluginList.removeAllViews()
        // Sorted by display name, or by id when the name is blank, so the order stays the same
        // between refills.
        val plugins = PluginRegistry.allWithDisabledStatus().sortedBy { it.first.displayName.ifBlank { it.first.id } }
        // An empty registry shows a placeholder line instead of checkboxes.
        if (plugins.isEmpty()) {
            pluginList.addView(TextView(ctx).apply { text = "Плагины не установлены" })
        }
        for ((plugin, enabled) in plugins) {
            pluginList.addView(CheckBox(ctx).apply {
                text = "${plugin.displayName.ifBlank { plugin.id }} (v${plugin.version})"
                isChecked = enabled
                // Each toggle is written to settings at once; there is no separate apply step.
                setOnCheckedChangeListener { _, checked -> setPluginEnabled(plugin.id, checked) }
            })
        }
    }

    private fun setPluginEnabled(id: String, enabled: Boolean) {
        val settingsManager = SettingsManager(requireContext())
        val settings = settingsManager.loadSettings()
        // A set makes toggles idempotent: enabling an id not in the set, or disabling one already
        // there, changes nothing.
        val disabled = settings.disabledPluginIds.toMutableSet().apply { if (enabled) remove(id) else add(id) }
        settingsManager.saveSettings(settings.copy(disabledPluginIds = disabled.toList()))
        // The registry receives the same set that was saved to settings.
        PluginRegistry.setDisabledIds(disabled)
    }

    private fun handleImportedUri(uri: Uri) {
        // Uses the application context for the IO work. The continuation runs in lifecycleScope,
        // so it is dropped if the fragment is destroyed first.
        val ctx = requireContext().applicationContext
        lifecycleScope.launch {
            // File and JSON work runs on Dispatchers.IO; the toast and list refresh run back on
            // the main thread.
            val result = withContext(Dispatchers.IO) { importPlugin(ctx, uri) }
            ToastHelper.showLong(ctx, result)
            fillPluginList()
        }
    }

    /** Копирует файл плагина в папку плагинов и перезагружает реестр; возвращает сообщение. */
    private fun importPlugin(ctx: Context, uri: Uri): String {
        // Only the last name part is kept, so "../dir/p.json" becomes "p.json" inside the plugins
        // folder. A file of the same name is overwritten by writeText below.
        val target = File(PluginLoader.pluginsDir(ctx), File(fileName(ctx, uri)).name)
        // PluginFileFilter judges the target file; a rejected name returns the .json message
        // before anything is read.
        if (!PluginFileFilter().accept(target)) return "Плагин должен быть файлом .json"
        val text = ctx.contentResolver.openInputStream(uri)?.use { it.bufferedReader().readText() }
            ?: return "Не удалось прочитать файл"
        // A parse failure yields null instead of throwing. A null plugin or blank id stops the
        // import before anything is written.
        val plugin = runCatching { Gson().fromJson(text, JsonPlugin::class.java) }.getOrNull()
        if (plugin?.id.isNullOrBlank()) return "В файле нет id плагина, импорт отменён"
        // The text as read is written, not a re-serialized copy.
        target.writeText(text)
        @Suppress("UNCHECKED_CAST")
        PluginRegistry.reload(ctx, ContextFunction(ctx, 1) as () -> List<PointPlugin>)
        // plugin is non-null here because a null plugin fails the id check above.
        val name = plugin!!.displayName.ifBlank { plugin.id }
        // If the reloaded registry has no plugin with this id, the file stays on disk but the
        // message reports it as not loaded.
        return if (PluginRegistry.byId(plugin.id) != null) "Плагин «$name» импортирован"
        else "Плагин «$name» не загружен: нет типов точек"
    }

    /**
     * Prefers the provider's display name. A failed query or missing row falls back to the last
     * segment of the URI path, then to "plugin.json".
     */
    private fun fileName(ctx: Context, uri: Uri): String =
        runCatching {
            ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
        }.getOrNull() ?: uri.path?.substringAfterLast('/') ?: "plugin.json"
}
