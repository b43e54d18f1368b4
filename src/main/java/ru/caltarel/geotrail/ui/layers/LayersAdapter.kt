/*
 * Drives a RecyclerView list of imported map layers, turning each ImportedLayer into a card row
 * with a name, a date line, a geometry-kind icon, a style preview and action buttons. The geometry
 * kind comes from parsing the layer's features through LayersManager once per layer id, and the
 * result is kept in a small LRU cache. Button presses are not handled here but passed to the
 * constructor callbacks. The adapter changes its own list only through moveItem, updateLayer and
 * updateList, each of which swaps in a new list and notifies RecyclerView. A row shows a change
 * such as toggled visibility only after the caller pushes the updated layer back through
 * updateLayer or updateList.
 */
package ru.caltarel.geotrail.ui.layers

import android.content.Context
import android.graphics.Color
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.MultiLineString
import org.maplibre.geojson.MultiPolygon
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LayersManager
import ru.caltarel.geotrail.data.model.ImportedLayer
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.MarkerUtils

/**
 * The layers argument only seeds layersList; after that, the public layers property reads the
 * current, possibly reordered list.
 */
class LayersAdapter(
    layers: List<ImportedLayer>,
    private val layersManager: LayersManager,
    private val onVisibilityToggle: (ImportedLayer, Boolean) -> Unit,
    private val onDelete: (ImportedLayer) -> Unit,
    private val onSettings: (ImportedLayer) -> Unit,
    private val onZoomClick: (ImportedLayer) -> Unit,
    private val onRename: (ImportedLayer, String) -> Unit
) : RecyclerView.Adapter<LayersAdapter.ViewHolder>() {

    // In-memory cache for layer kind determined from parsed FeatureCollection
    // values: "point", "line", "polygon", "mixed", "raster", "unknown"
    private val kindCache = LruCache<String, String>(64)

    /**
     * Classifies a collection by which geometry families appear. Ground overlay features, marked
     * by the geometry_type property, are set aside; points, line strings and polygons (single or
     * multi) set flags; other or null geometries are ignored. Null, missing or empty features give
     * unknown. Example: a Point followed by a LineString returns mixed at the second feature,
     * three ground overlays give raster, and a ground overlay plus one Polygon gives mixed.
     */
    private fun determineKind(fc: FeatureCollection?): String {
        if (fc == null) return "unknown"
        val features = fc.features() ?: return "unknown"
        if (features.isEmpty()) return "unknown"

        var hasPoint = false
        var hasLine = false
        var hasPolygon = false
        var hasGround = false

        for (f in features) {
            val gt = f.getStringProperty("geometry_type")
            // The ground_overlay check comes first, so such a feature never sets a vector flag,
            // whatever its geometry is.
            if (gt == "ground_overlay") { hasGround = true; continue }
            when (f.geometry()) {
                is Point -> hasPoint = true
                is LineString, is MultiLineString -> hasLine = true
                is Polygon, is MultiPolygon -> hasPolygon = true
                else -> {}
            }
            // early exit when mixed
            val kinds = listOf(hasPoint, hasLine, hasPolygon)
            if (kinds.count { it } > 1) return "mixed"
        }

        // Ground overlays take precedence over the single-kind cases below: on their own they mean
        // raster, and with any vector feature they mean mixed.
        if (hasGround) {
            // If only ground overlays present treat as raster
            if (!hasPoint && !hasLine && !hasPolygon) return "raster"
            // Ground overlays together with vector features
            return "mixed"
        }

        // If multiple kinds found, treat as mixed
        val present = listOf(hasPoint, hasLine, hasPolygon).count { it }
        // Reached when every feature had a null geometry or a type not matched above.
        if (present == 0) return "unknown"
        if (present > 1) return "mixed"
        return when {
            hasPoint -> "point"
            hasLine -> "line"
            hasPolygon -> "polygon"
            else -> "unknown"
        }
    }

    /**
     * Looks up the cached kind by layer id. On a miss it parses via LayersManager, treats any
     * exception as a null collection so the kind becomes unknown, and caches even that result.
     * Because the key is only the id, a layer replaced through updateLayer keeps its earlier kind
     * until the entry is evicted from the 64-entry cache.
     */
    private fun getLayerKind(layer: ImportedLayer): String {
        kindCache.get(layer.id)?.let { return it }
        val fc = try {
            layersManager.getOrParseFeatureCollection(layer)
        } catch (_: Exception) {
            null
        }
        val kind = determineKind(fc)
        kindCache.put(layer.id, kind)
        return kind
    }

    /**
     * Unknown and any unrecognised kind fall back to the generic map icon.
     */
    private fun iconResForKind(kind: String): Int {
        return when (kind) {
            "point" -> R.drawable.ic_layer_point
            "line" -> R.drawable.ic_layer_line
            "polygon" -> R.drawable.ic_layer_polygon
            "mixed" -> R.drawable.ic_layer_mixed
            "raster" -> R.drawable.ic_layer_raster
            else -> R.drawable.ic_map
        }
    }
    /**
     * Replaced wholesale and never changed in place, so a list handed to the constructor or to
     * updateList is not altered by moves or updates.
     */
    private var layersList = layers
    val layers: List<ImportedLayer>
        get() = layersList

    override fun getItemCount(): Int = layersList.size

    /**
     * Reorders by removing the item and then inserting it at toPosition, so toPosition indexes the
     * list after removal. Example: [A, B, C] moved 0 to 2 gives [B, C, A], and moved 2 to 0 gives
     * [C, A, B]. Both indices must be in range, or removeAt/add throw IndexOutOfBoundsException.
     */
    fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) return
        val mutableLayers = layersList.toMutableList()

        val item = mutableLayers.removeAt(fromPosition)
        mutableLayers.add(toPosition, item)

        layersList = mutableLayers
        // notifyItemMoved lets RecyclerView animate the single move instead of rebinding every
        // row.
        notifyItemMoved(fromPosition, toPosition)
    }

    /**
     * Replaces the first entry with the same id and rebinds only that row; an id not in the list
     * is ignored.
     */
    fun updateLayer(updatedLayer: ImportedLayer) {
        val index = layersList.indexOfFirst { it.id == updatedLayer.id }
        if (index >= 0) {
            val mutableLayers = layersList.toMutableList()
            mutableLayers[index] = updatedLayer
            layersList = mutableLayers
            notifyItemChanged(index)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val card: MaterialCardView = itemView.findViewById(R.id.card_layer)
        private val tvName: TextView = itemView.findViewById(R.id.tv_layer_name)
        private val tvLayerDate: TextView = itemView.findViewById(R.id.tv_layer_date)
        private val btnVisibility: ImageButton = itemView.findViewById(R.id.btn_layer_visible)
        private val btnDelete: ImageButton = itemView.findViewById(R.id.btn_delete_layer)
        private val btnSettings: ImageButton = itemView.findViewById(R.id.btn_layer_settings)
        private val btnZoom: ImageButton = itemView.findViewById(R.id.btn_layer_zoom)
        private val btnRename: ImageButton = itemView.findViewById(R.id.btn_rename_layer)
        private val previewLine: View = itemView.findViewById(R.id.preview_line)
        private val previewMarker: ImageView = itemView.findViewById(R.id.preview_marker)
        private val dragHandle: ImageView = itemView.findViewById(R.id.drag_handle)
        private val ivLayerIcon: ImageView = itemView.findViewById(R.id.iv_layer_icon)
        private val previewContainer: View = itemView.findViewById(R.id.preview_container)
        private val context: Context = itemView.context

        /**
         * Fills one row from a layer. The click listeners capture this layer instance, so they
         * report its state as of bind time to the callbacks.
         */
        fun bind(layer: ImportedLayer) {
            // Название
            tvName.text = layer.name

            // Иконка / visibility depending on computed kind + preview for lines/points
            val kind = getLayerKind(layer)
            // The kind icon is tinted with the layer colour.
            ivLayerIcon.setImageResource(iconResForKind(kind))
            ivLayerIcon.setColorFilter(layer.colorInt)
            // Visibility of preview based on kind
            when (kind) {
                "line", "polygon" -> {
                    // Lines and polygons share the line-strip preview, while points show only the
                    // marker.
                    previewContainer.visibility = View.VISIBLE
                    previewLine.visibility = View.VISIBLE
                    previewMarker.visibility = View.GONE
                }
                "point" -> {
                    previewContainer.visibility = View.VISIBLE
                    previewLine.visibility = View.GONE
                    previewMarker.visibility = View.VISIBLE
                }
                "raster" -> {
                    previewContainer.visibility = View.GONE
                }
                "mixed" -> {
                    previewContainer.visibility = View.VISIBLE
                    previewLine.visibility = View.VISIBLE
                    previewMarker.visibility = View.VISIBLE
                }
                else -> {
                    // Unknown kinds show both previews, the same as mixed.
                    previewContainer.visibility = View.VISIBLE
                    previewLine.visibility = View.VISIBLE
                    previewMarker.visibility = View.VISIBLE
                }
            }

            val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
            // Track times take priority over creation time. Both present give a range, one alone
            // gives a from or until label, and createdAt is used only when both are null.
            val dateText = when {
                // двухсторонний диапазон
                layer.trackStartTime != null && layer.trackEndTime != null -> {
                    val startStr = dateFormat.format(Date(layer.trackStartTime))
                    val endStr = dateFormat.format(Date(layer.trackEndTime))
                    "$startStr — $endStr"
                }

                layer.trackStartTime != null -> {
                    val startStr = dateFormat.format(Date(layer.trackStartTime))
                    "С $startStr"
                }

                layer.trackEndTime != null -> {
                    val endStr = dateFormat.format(Date(layer.trackEndTime))
                    "По $endStr"
                }

                else -> {
                    val createdStr = dateFormat.format(Date(layer.createdAt))
                    "Создан: $createdStr"
                }
            }
            tvLayerDate.text = dateText

            // Иконка видимости
            updateVisibilityIcon(layer.visible)
            // Requests the opposite of the bound state. The row's icon and card style change only
            // after the caller rebinds it with the updated layer.
            btnVisibility.setOnClickListener {
                onVisibilityToggle(layer, !layer.visible)
            }
            // Стиль карточки
            updateCardStyle(layer.visible)
            // Превью линии (используем цвет из слоя)
            if (previewLine.isVisible) {
                // isVisible reflects the branch above, so colour and height are applied only when
                // the line strip was made visible.
                previewLine.setBackgroundColor(layer.colorInt)
                val params = previewLine.layoutParams
                // The strip height is in pixels, and toInt truncates the width, so a lineWidth of
                // 2.8 gives 2.
                params.height = layer.lineWidth.toInt()
                previewLine.layoutParams = params
            }

            // Превью маркера
            if (previewMarker.isVisible) {
                val iconSize = 32
                // The marker preview is rebuilt on every bind from markerStyle and color at size
                // 32.
                val iconBitmap = MarkerUtils.createColoredMarker(
                    layer.markerStyle,
                    layer.color,
                    iconSize
                )
                previewMarker.setImageBitmap(iconBitmap)
            }

            btnDelete.setOnClickListener { onDelete(layer) }
            btnSettings.setOnClickListener { onSettings(layer) }
            btnZoom.setOnClickListener { onZoomClick(layer) }
            // Renaming goes through a dialog first; onRename is called from its callback, not
            // directly.
            btnRename.setOnClickListener { showRenameDialog(layer) }
        }

        /**
         * Calls onRename only for a non-empty name that differs from the name captured when the
         * dialog opened; any other dialog result is dropped.
         */
        private fun showRenameDialog(layer: ImportedLayer) {
            val currentName = layer.name
            val dialog = DialogHelper.showTextInputDialog(
                context = itemView.context,
                title = "Переименовать слой",
                hint = "Введите новое название",
                initialText = currentName,
                positiveText = "Сохранить",
                negativeText = "Отмена",
            ) { newName ->
                if (newName.isNotEmpty() && newName != currentName) {
                    onRename(layer, newName)
                }
            }
            dialog.show()
        }

        /**
         * Hidden layers get inactive colours and previews faded to 20% opacity. The visibility
         * button is left out here because updateVisibilityIcon tints it with its own colour.
         */
        private fun updateCardStyle(isVisible: Boolean) {
            if (isVisible) {
                // Активный слой
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.active_layer_background))
                tvName.setTextColor(ContextCompat.getColor(context, R.color.active_text_primary))
                tvLayerDate.setTextColor(ContextCompat.getColor(context, R.color.active_text_secondary))

                val activeTint = ContextCompat.getColorStateList(context, R.color.active_text_primary)
                btnRename.imageTintList = activeTint
                btnSettings.imageTintList = activeTint
                btnZoom.imageTintList = activeTint
                btnDelete.imageTintList = activeTint

                previewLine.alpha = 1.0f
                previewMarker.alpha = 1.0f
            } else {
                // Неактивный слой
                card.setCardBackgroundColor(ContextCompat.getColor(context, R.color.inactive_layer_background))
                tvName.setTextColor(ContextCompat.getColor(context, R.color.inactive_text_primary))
                tvLayerDate.setTextColor(ContextCompat.getColor(context, R.color.inactive_text_secondary))

                val inactiveTint = ContextCompat.getColorStateList(context, R.color.inactive_text_primary)
                btnRename.imageTintList = inactiveTint
                btnSettings.imageTintList = inactiveTint
                btnZoom.imageTintList = inactiveTint
                btnDelete.imageTintList = inactiveTint

                previewLine.alpha = 0.2f
                previewMarker.alpha = 0.2f
            }
        }

        /**
         * In the hidden state the eye icon is tinted with the secondary inactive colour, unlike
         * the other buttons, which use the primary one.
         */
        private fun updateVisibilityIcon(isVisible: Boolean) {
            if (isVisible) {
                // Включено
                btnVisibility.setImageResource(R.drawable.ic_eye_visible)
                btnVisibility.imageTintList =
                    ContextCompat.getColorStateList(context, R.color.active_text_primary)
            } else {
                // Выключено
                btnVisibility.setImageResource(R.drawable.ic_eye_hidden)
                btnVisibility.imageTintList =
                    ContextCompat.getColorStateList(context, R.color.inactive_text_secondary)
            }
        }

        /**
         * GONE hides the handle and also frees its layout space.
         */
        fun showDragHandle(show: Boolean) {
            dragHandle.visibility = if (show) View.VISIBLE else View.GONE
        }

        /**
         * Dims the card to 60% while it is dragged. bind does not reset this alpha, so it stays
         * until this is called with false.
         */
        fun setDraggingMode(isDragging: Boolean) {
            // Изменяем прозрачность при перетаскивании
            card.alpha = if (isDragging) 0.6f else 1.0f
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; passing parent still
     * lets the layout parameters resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_layer, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(layersList[position])
    }

    /**
     * List equality compares elements in order using their equals, so an equal list causes no
     * refresh; otherwise every row is rebound. kindCache is not cleared here, so cached kinds
     * persist for ids that remain.
     */
    fun updateList(newLayers: List<ImportedLayer>) {
        if (layersList != newLayers) {
            layersList = newLayers
            notifyDataSetChanged()
        }
    }
}
