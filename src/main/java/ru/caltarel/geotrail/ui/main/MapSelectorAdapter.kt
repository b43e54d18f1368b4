/*
 * Binds a list of map entries to RecyclerView rows of five kinds: online and offline maps with a
 * single-choice radio button, section separators, custom WMS layers with enable, reorder and
 * delete controls, and an add-WMS button. Each item's type field picks both the layout that is
 * inflated and the views the ViewHolder looks up. User actions are not handled here; they are
 * passed to nullable callback properties that the owner sets after construction. The adapter keeps
 * the selected index itself, and the owner moves it through updateSelectedPosition.
 */
package ru.caltarel.geotrail.ui.main

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.caltarel.geotrail.R

import unnamed.MapSelectorLongClickListener

class MapSelectorAdapter(
    private val items: List<MapSelectorItem>,
    initialSelectedPosition: Int
) : RecyclerView.Adapter<MapSelectorAdapter.ViewHolder>() {

    /**
     * These codes must match MapSelectorItem.type values, because getItemViewType returns that
     * field unchanged.
     */
    companion object {
        const val TYPE_ONLINE = 0
        const val TYPE_OFFLINE = 1
        const val TYPE_SEPARATOR = 2
        const val TYPE_CUSTOM_WMS = 3
        const val TYPE_ADD_WMS_BUTTON = 4

        // Entry points of unnamed.MapSelectorLongClickListener
        @JvmStatic
        fun onItemLongClick(position: Int, adapter: MapSelectorAdapter, view: View): Boolean {
            adapter.onItemLongClickListener?.invoke(position)
            return true
        }

        @JvmStatic
        fun onWmsEditClick(position: Int, adapter: MapSelectorAdapter, view: View): Boolean {
            adapter.onWmsEdit?.invoke(position)
            return true
        }
    }

    /**
     * This is an index into items. During binding, only the row at this index gets a checked radio
     * button.
     */
    private var selectedPosition = initialSelectedPosition

    /**
     * Clicking a row only reports its position here. The owner must call updateSelectedPosition
     * for the radio buttons to change.
     */
    var onItemClickListener: ((Int) -> Unit)? = null
    var onItemLongClickListener: ((Int) -> Unit)? = null  // long click по офлайн-карте
    var onWmsToggle: ((position: Int, isEnabled: Boolean) -> Unit)? = null
    var onWmsMoveUp: ((position: Int) -> Unit)? = null
    var onWmsMoveDown: ((position: Int) -> Unit)? = null
    var onWmsDelete: ((position: Int) -> Unit)? = null
    var onWmsAdd: (() -> Unit)? = null

    var onWmsEdit: ((position: Int) -> Unit)? = null


    /**
     * Views a row's layout lacks stay null, so each one is looked up only for the view types whose
     * layout has it.
     */
    class ViewHolder(itemView: View, val viewType: Int) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView? = when (viewType) {
            TYPE_SEPARATOR -> itemView.findViewById(R.id.tv_separator)
            TYPE_CUSTOM_WMS -> null
            TYPE_ADD_WMS_BUTTON -> null
            else -> itemView.findViewById(R.id.tv_title)
        }

        val radioButton: RadioButton? =
            if (viewType == TYPE_ONLINE || viewType == TYPE_OFFLINE)
                itemView.findViewById(R.id.radio_button)
            else null

        val cbWmsEnabled: CheckBox? =
            if (viewType == TYPE_CUSTOM_WMS) itemView.findViewById(R.id.cb_wms_enabled) else null
        val tvWmsName: TextView? =
            if (viewType == TYPE_CUSTOM_WMS) itemView.findViewById(R.id.tv_wms_name) else null
        val tvWmsUrl: TextView? =
            if (viewType == TYPE_CUSTOM_WMS) itemView.findViewById(R.id.tv_wms_url) else null
        val btnWmsUp: ImageButton? =
            if (viewType == TYPE_CUSTOM_WMS) itemView.findViewById(R.id.btn_wms_up) else null
        val btnWmsDown: ImageButton? =
            if (viewType == TYPE_CUSTOM_WMS) itemView.findViewById(R.id.btn_wms_down) else null
        val btnWmsDelete: ImageButton? =
            if (viewType == TYPE_CUSTOM_WMS) itemView.findViewById(R.id.btn_wms_delete) else null
    }

    /**
     * A type outside 0–4 still gets the default map-item layout, but onBindViewHolder has no
     * branch for it, so the row stays unbound.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = when (viewType) {
            TYPE_SEPARATOR -> inflater.inflate(R.layout.item_map_selector_separator, parent, false)
            TYPE_CUSTOM_WMS -> inflater.inflate(R.layout.item_custom_wms, parent, false)
            TYPE_ADD_WMS_BUTTON -> inflater.inflate(R.layout.item_add_wms_button, parent, false)
            else -> inflater.inflate(R.layout.item_map_selector_item, parent, false)
        }
        return ViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        when (holder.viewType) {
            TYPE_ONLINE, TYPE_OFFLINE -> {
                holder.textView?.text = item.title
                holder.radioButton?.isChecked = (position == selectedPosition)

                // Every listener captures the position at bind time. Any insert, move or removal
                // in items must therefore be reported to the adapter so that the rows rebind with
                // fresh positions.
                holder.itemView.setOnClickListener {
                    holder.radioButton?.let { onItemClickListener?.invoke(position) }
                }
                if (holder.viewType == TYPE_OFFLINE) {
                    holder.itemView.setOnLongClickListener(MapSelectorLongClickListener(position, 0, this))
                } else {
                    // The listener is cleared because a recycled holder may have come from an
                    // offline row.
                    holder.itemView.setOnLongClickListener(null)
                }
            }

            TYPE_SEPARATOR -> {
                holder.textView?.text = item.title
                holder.itemView.setOnClickListener(null)
                holder.itemView.setOnLongClickListener(null)
            }

            TYPE_CUSTOM_WMS -> {
                item.customWmsLayer?.let { layer ->
                    holder.tvWmsName?.text = layer.name
                    holder.tvWmsUrl?.text = layer.url

                    // The old listener is detached first. Otherwise setting isChecked on a
                    // recycled holder would fire the previous row's listener with a stale position
                    // and call onWmsToggle without any user action.
                    holder.cbWmsEnabled?.setOnCheckedChangeListener(null)
                    holder.cbWmsEnabled?.isChecked = layer.enabled
                    holder.cbWmsEnabled?.setOnCheckedChangeListener { _, isChecked ->
                        onWmsToggle?.invoke(position, isChecked)
                    }

                    holder.itemView.setOnClickListener {
                        // Flipping the checkbox fires its change listener, so a click on the row
                        // reaches onWmsToggle by that path.
                        holder.cbWmsEnabled?.let { cb -> cb.isChecked = !cb.isChecked }
                    }

                    holder.itemView.setOnLongClickListener(MapSelectorLongClickListener(position, 1, this))

                    holder.btnWmsUp?.setOnClickListener {
                        Log.d("MapSelector", "btn_up clicked at $position → onWmsMoveDown")
                        onWmsMoveDown?.invoke(position)
                    }
                    holder.btnWmsDown?.setOnClickListener {
                        Log.d("MapSelector", "btn_down clicked at $position → onWmsMoveUp")
                        onWmsMoveUp?.invoke(position)
                    }
                    holder.btnWmsDelete?.setOnClickListener { onWmsDelete?.invoke(position) }
                }
            }

            TYPE_ADD_WMS_BUTTON -> {
                Log.w("MapSelector", "Bind ADD_WMS at $position")
                holder.itemView.setOnClickListener {
                    Log.w("MapSelector", "Click ADD_WMS at $position")
                    if (onWmsAdd != null) {
                        onWmsAdd?.invoke()
                    } else {
                        Log.w("MapSelector", "onWmsAdd is null!")
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateSelectedPosition(position: Int) {
        // An unchanged position returns early and triggers no rebinds. For example, moving from 2
        // to 5 rebinds rows 2 and 5 only, which unchecks 2 and checks 5.
        if (selectedPosition == position) return
        val old = selectedPosition
        selectedPosition = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }
}
