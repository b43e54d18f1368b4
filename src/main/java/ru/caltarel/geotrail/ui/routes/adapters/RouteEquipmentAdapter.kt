/*
 * Shows route equipment in a RecyclerView, one row per item with model, inventory number, expiry
 * and optional comment. A long press asks for confirmation and then reports the row's position to
 * onDelete. The caller removes the item and passes the new list back through updateList.
 */
package ru.caltarel.geotrail.ui.routes.adapters

import android.app.AlertDialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.RouteEquipment

class RouteEquipmentAdapter(
    private val onDelete: (position: Int) -> Unit
) : RecyclerView.Adapter<RouteEquipmentAdapter.ViewHolder>() {

    private var items: List<RouteEquipment> = emptyList()

    /**
     * Replaces the list reference and rebinds every row, without item-level change animations.
     */
    fun updateList(newList: List<RouteEquipment>) {
        items = newList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_route_equipment, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
        // onDelete gets the position captured at bind time; the adapter itself removes nothing.
        holder.itemView.setOnLongClickListener {
            val item = items[position]
            AlertDialog.Builder(holder.itemView.context)
                .setTitle("Удалить оборудование")
                .setMessage("Удалить ${item.model} (инв. ${item.inventoryNumber})?")
                .setPositiveButton("Удалить") { _, _ -> onDelete(position) }
                .setNegativeButton("Отмена", null)
                .show()
            // Returning true consumes the long press.
            true
        }
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvModel: TextView = itemView.findViewById(R.id.tv_equipment_model)
        private val tvInventory: TextView = itemView.findViewById(R.id.tv_equipment_inventory)
        private val tvExpiry: TextView = itemView.findViewById(R.id.tv_equipment_expiry)
        private val tvComment: TextView = itemView.findViewById(R.id.tv_equipment_comment)

        fun bind(item: RouteEquipment) {
            tvModel.text = item.model
            tvInventory.text = "инв. ${item.inventoryNumber}"
            val expiry = item.expiryDate.trim()
            // A blank expiry shows a dash in grey; otherwise the date is red if isExpired and
            // green if not.
            if (expiry.isEmpty()) {
                tvExpiry.text = "до —"
                tvExpiry.setTextColor(Color.parseColor("#757575"))
            } else {
                tvExpiry.text = "до $expiry"
                tvExpiry.setTextColor(if (item.isExpired) Color.parseColor("#D32F2F") else Color.parseColor("#2E7D32"))
            }
            if (item.comment.isNotBlank()) {
                tvComment.text = "Комм: ${item.comment}"
                // Visibility is set in both branches because recycled rows may keep an earlier
                // GONE.
                tvComment.visibility = View.VISIBLE
            } else {
                tvComment.visibility = View.GONE
            }
        }
    }
}
