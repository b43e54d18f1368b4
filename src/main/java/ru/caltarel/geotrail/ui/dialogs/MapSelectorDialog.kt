/*
 * Builds and shows a map-source picker as one RecyclerView list: fixed online sources, then
 * offline packs from OfflineTileManager (only when some exist), then custom WMS layers from
 * CustomWmsManager followed by an add row. Selections and follow-up screens go to the Host, which
 * also supplies settings and the map fragment. Reordering or deleting a WMS layer first saves the
 * change. It then dismisses the dialog and calls show() again, so the list is rebuilt from
 * storage, and the scroll position is carried across in a companion field. Offline-pack menus and
 * WMS editor completions come back through the companion entry points.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.content.DialogInterface
import android.view.LayoutInflater

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.CustomWmsManager
import ru.caltarel.geotrail.data.local.SettingsManager
import ru.caltarel.geotrail.data.model.CustomWmsLayer
import ru.caltarel.geotrail.ui.main.MapSelectorAdapter
import ru.caltarel.geotrail.ui.main.MapSelectorItem
import ru.caltarel.geotrail.ui.map.MapLibreFragment
import ru.caltarel.geotrail.utils.OfflineTileManager
import ru.caltarel.geotrail.utils.ToastHelper

import unnamed.MapSelectorAction
import unnamed.MultiDialogClickListener

/**
 * Диалог выбора источника карты.
 * Содержит онлайн-источники, оффлайн-регионы, пользовательские WMS-слои
 * и кнопки загрузки/управления оффлайн-картами.
 *
 * Все зависимости передаются через [Host].
 */
class MapSelectorDialog(
    private val activity: AppCompatActivity,
    private val host: Host
) {

    /**
     * Everything the dialog needs from its owner. Each WMS change this dialog saves is followed by
     * refreshCustomWmsLayers so the map can pick it up.
     */
    interface Host {
        val settingsManager: SettingsManager
        val mapFragment: MapLibreFragment?

        fun onMapSourceChanged(source: String)
        fun refreshCustomWmsLayers()
        fun startOfflineRegionDownload()
        fun showManageOfflinePacksDialog()
        fun showOfflinePackActions(pack: OfflineTileManager.OfflinePack, manager: OfflineTileManager)
        fun deleteOfflinePack(pack: OfflineTileManager.OfflinePack)
        fun resumeOfflinePack(pack: OfflineTileManager.OfflinePack)
        /**
         * The selector passes an onDone callback that reopens it once the editor finishes.
         */
        fun showAddEditWmsLayerDialog(existing: CustomWmsLayer?, onDone: () -> Unit)
    }

    fun show() {
        val sources = mutableListOf<MapSelectorItem>()

        // Parallel to onlineValues by index, so both lists must keep the same length and order. An
        // extra name without a value makes onlineValues[idx] throw.
        val onlineNames = listOf(
            "Улицы (OSM)", "Яндекс.Карты (схема)", "Топографическая (OpenTopoMap)",
            "Спутник (Esri)", "Спутник (Google)", "Гуманитарная (OSM)",
            "Велосипедная (CyclOSM)", "Светлая (CartoDB)", "Тёмная (CartoDB)", "Векторная (Liberty)"
        )
        val onlineValues = listOf(
            "MAPNIK", "YANDEX_MAP", "OPENTOPOMAP", "SATELLITE_ESRI",
            "SATELLITE_GOOGLE", "HOT", "CYCLOSM", "CARTO_VOYAGER", "CARTO_DARK", "VECTOR_LIBERTY"
        )
        onlineNames.forEachIndexed { idx, name -> sources.add(MapSelectorItem(name, onlineValues[idx], MapSelectorAdapter.TYPE_ONLINE)) }

        val offlineManager = OfflineTileManager(activity)
        val offlinePacks = offlineManager.loadPacks()
        // The offline header is added only when packs exist, while the WMS header and add row
        // further down are always present.
        if (offlinePacks.isNotEmpty()) {
            sources.add(MapSelectorItem("--- Офлайн-карты ---", "SEPARATOR", MapSelectorAdapter.TYPE_SEPARATOR))
            offlinePacks.forEach { pack ->
                sources.add(MapSelectorItem("📁 ${pack.name} (зумы ${pack.minZoom}-${pack.maxZoom})", "OFFLINE_${pack.id}", MapSelectorAdapter.TYPE_OFFLINE))
            }
        }

        val wmsLayerManager = CustomWmsManager(activity)
        val customWmsLayers = wmsLayerManager.loadLayers()
        sources.add(MapSelectorItem("--- Пользовательские WMS ---", "SEPARATOR", MapSelectorAdapter.TYPE_SEPARATOR))
        customWmsLayers.forEach { layer ->
            sources.add(MapSelectorItem(layer.name, "CUSTOM_WMS_${layer.id}", MapSelectorAdapter.TYPE_CUSTOM_WMS, layer))
        }
        sources.add(MapSelectorItem("+ Добавить WMS-слой", "ADD_WMS", MapSelectorAdapter.TYPE_ADD_WMS_BUTTON))

        val settings = host.settingsManager.loadSettings()
        // Falls back to row 0 (OSM streets) when the saved source is no longer in the list, for
        // example a deleted pack id.
        val selectedIndex = sources.indexOfFirst { it.value == settings.mapTileSource }.takeIf { it >= 0 } ?: 0

        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_map_selector, null)
        val recyclerView = dialogView.findViewById<RecyclerView>(R.id.rv_map_selector)
        val btnLoadOffline = dialogView.findViewById<MaterialButton>(R.id.btn_load_offline)
        val btnManageOffline = dialogView.findViewById<MaterialButton>(R.id.btn_manage_offline)

        recyclerView.layoutManager = LinearLayoutManager(activity)

        val dialog = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setCancelable(true)
            .create()

        val adapter = MapSelectorAdapter(sources, selectedIndex)

        // Saves the new enabled flag and replaces the local entry, so a later callback on the same
        // row starts from the updated layer rather than the stale one.
        adapter.onWmsToggle = setOnWmsToggle@{ pos, checked ->
            val item = sources[pos]
            val layer = item.customWmsLayer ?: return@setOnWmsToggle
            val updated = layer.copy(enabled = checked)
            wmsLayerManager.updateLayer(updated)
            host.refreshCustomWmsLayers()
            sources[pos] = item.copy(customWmsLayer = updated)
        }

        // The move up and move down handlers differ only in the direction flag. Both record the
        // first visible row before reopening, so the rebuilt list does not jump back to the top.
        adapter.onWmsMoveUp = setOnWmsMoveUp@{ pos ->
            val layer = sources[pos].customWmsLayer ?: return@setOnWmsMoveUp
            pendingWmsScrollPosition = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
            wmsLayerManager.moveLayer(layer.id, moveUp = true)
            host.refreshCustomWmsLayers()
            dialog.dismiss()
            show()
        }
        adapter.onWmsMoveDown = setOnWmsMoveDown@{ pos ->
            val layer = sources[pos].customWmsLayer ?: return@setOnWmsMoveDown
            pendingWmsScrollPosition = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
            wmsLayerManager.moveLayer(layer.id, moveUp = false)
            host.refreshCustomWmsLayers()
            dialog.dismiss()
            show()
        }
        adapter.onWmsDelete = setOnWmsDelete@{ pos ->
            val layer = sources[pos].customWmsLayer ?: return@setOnWmsDelete
            // Nothing is deleted unless the confirm button is pressed. Cancel leaves both the list
            // and storage untouched.
            AlertDialog.Builder(activity)
                .setTitle("Удалить WMS-слой?")
                .setMessage("Удалить «${layer.name}»?")
                .setPositiveButton("Удалить") { _, _ ->
                    pendingWmsScrollPosition = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: -1
                    wmsLayerManager.deleteLayer(layer.id)
                    host.refreshCustomWmsLayers()
                    dialog.dismiss()
                    show()
                }
                .setNegativeButton("Отмена", null)
                .show()
        }
        // The selector is dismissed before the editor opens, and the callback built from this
        // instance is what brings it back.
        adapter.onWmsAdd = {
            dialog.dismiss()
            @Suppress("UNCHECKED_CAST")
            host.showAddEditWmsLayerDialog(null, MapSelectorAction(this, 1) as () -> Unit)
        }
        adapter.onWmsEdit = setOnWmsEdit@{ pos ->
            val layer = sources[pos].customWmsLayer ?: return@setOnWmsEdit
            dialog.dismiss()
            @Suppress("UNCHECKED_CAST")
            host.showAddEditWmsLayerDialog(layer, MapSelectorAction(this, 0) as () -> Unit)
        }

        // Separator rows ignore taps. Any other tap closes the dialog, even when the offline pack
        // can no longer be found.
        adapter.onItemClickListener = setOnItemClickListener@{ position ->
            val item = sources[position]
            if (item.type == MapSelectorAdapter.TYPE_SEPARATOR) return@setOnItemClickListener
            adapter.updateSelectedPosition(position)
            // For example "OFFLINE_abc" gives packId "abc". The source is saved here directly
            // because offline packs do not go through onMapSourceChanged.
            if (item.value.startsWith("OFFLINE_")) {
                val packId = item.value.substringAfter("OFFLINE_")
                val pack = offlinePacks.firstOrNull { it.id == packId }
                if (pack != null) {
                    // If the host has no map fragment, the pack is not applied, but the choice is
                    // still saved.
                    host.mapFragment?.applyOfflinePack(pack)
                    host.settingsManager.saveSettings(settings.copy(mapTileSource = item.value))
                } else {
                    ToastHelper.showShort(activity, "Офлайн-карта не найдена")
                }
            } else {
                // Online sources and every other non-separator value are handed to the host as
                // they stand.
                host.onMapSourceChanged(item.value)
            }
            dialog.dismiss()
        }

        // Only offline rows react to a long press.
        adapter.onItemLongClickListener = { position ->
            val item = sources[position]
            if (item.type == MapSelectorAdapter.TYPE_OFFLINE) {
                val pack = offlinePacks.find { it.id == item.value.substringAfter("OFFLINE_") }
                if (pack != null) {
                    // The menu order must match the when in onOfflinePackSelected: index 0 deletes
                    // and index 1 resumes.
                    AlertDialog.Builder(activity)
                        .setTitle(pack.name)
                        .setItems(arrayOf("Удалить", "Докачать"), MultiDialogClickListener(this, pack, offlineManager, 0))
                        .setNegativeButton("Отмена", null)
                        .show()
                }
            }
        }

        recyclerView.adapter = adapter

        // The value is read once and cleared, so only the reopen that follows a WMS change
        // restores the scroll. The next normal opening starts at the top.
        val restoredPosition = pendingWmsScrollPosition
        if (restoredPosition >= 0) {
            pendingWmsScrollPosition = -1
            // Posting waits until the adapter has laid out its rows. For example, a saved value of
            // 7 puts row 7 at the top edge.
            recyclerView.post { (recyclerView.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(restoredPosition, 0) }
        }

        // Both buttons close the picker before handing control to the host's screen.
        btnLoadOffline.setOnClickListener {
            dialog.dismiss()
            host.startOfflineRegionDownload()
        }
        btnManageOffline.setOnClickListener {
            dialog.dismiss()
            host.showManageOfflinePacksDialog()
        }

        // Called last, after every listener is attached.
        dialog.show()
    }

    companion object {
        // Scroll position to restore after the dialog is reopened following a WMS layer change
        private var pendingWmsScrollPosition = -1

        // Entry points of unnamed.MapSelectorAction: the selector reopens after a WMS layer edit
        // or add. They return Unit as an object, as the dispatcher's Function0 does.
        @JvmStatic
        fun reshowAfterWmsEdit(dialog: MapSelectorDialog): Any = dialog.show()

        @JvmStatic
        fun reshowAfterWmsAdd(dialog: MapSelectorDialog): Any = dialog.show()

        // Entry point of unnamed.MultiDialogClickListener (case 0): an offline pack's long-press menu
        @JvmStatic
        fun onOfflinePackSelected(
            dialog: MapSelectorDialog,
            pack: OfflineTileManager.OfflinePack,
            offlineManager: OfflineTileManager,
            dialogInterface: DialogInterface,
            which: Int
        ) {
            // Any other index does nothing. The list dialog closes itself after an item is chosen.
            when (which) {
                0 -> dialog.host.deleteOfflinePack(pack)
                1 -> dialog.host.resumeOfflinePack(pack)
            }
        }
    }
}
