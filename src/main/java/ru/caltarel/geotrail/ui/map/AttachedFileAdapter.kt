/*
 * Keeps an in-memory list of attached files and shows each as a RecyclerView row with a type icon,
 * a name and a delete button. Adding, replacing and removing all change the list and then send the
 * matching RecyclerView notification, so the rows stay in step with it. A delete tap removes
 * nothing by itself; it passes the file and its current position to the onDelete callback given at
 * construction. getFiles hands out a copy, so callers never touch the backing list.
 */
package ru.caltarel.geotrail.ui.map

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.caltarel.geotrail.R

class AttachedFileAdapter(
    private val onDelete: (AttachedFile, Int) -> Unit
) : RecyclerView.Adapter<AttachedFileAdapter.ViewHolder>() {

    /**
     * Backing list; every change to it must be followed by a notify call, or the RecyclerView
     * shows stale rows.
     */
    private val items = mutableListOf<AttachedFile>()

    fun addFile(file: AttachedFile) {
        items.add(file)
        // The new item is last, so its index is size - 1; adding to a two-item list inserts at
        // index 2.
        notifyItemInserted(items.size - 1)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setFiles(files: List<AttachedFile>) {
        items.clear()
        items.addAll(files)
        // The whole list is swapped at once, so a single full refresh stands in for per-item
        // notices, and the lint warning is suppressed.
        notifyDataSetChanged()
    }

    fun getFiles(): List<AttachedFile> = items.toList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_attached_file, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_file_icon)
        private val tvFileName: TextView = itemView.findViewById(R.id.tv_file_name)
        private val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete_file)

        fun bind(file: AttachedFile, position: Int) {
            tvFileName.text = file.displayName

            // VIDEO and AUDIO share one play icon; as a when expression it must cover every
            // FileType, so a new type needs a branch here.
            val iconRes = when (file.type) {
                FileType.PHOTO -> android.R.drawable.ic_menu_camera
                FileType.VIDEO -> android.R.drawable.ic_media_play
                FileType.AUDIO -> android.R.drawable.ic_media_play
                FileType.DOCUMENT -> android.R.drawable.ic_menu_edit
            }
            ivIcon.setImageResource(iconRes)

            btnDelete.setOnClickListener {
                // Hands back the holder's current position, looked up at click time rather than
                // captured at the last bind.
                val currentPosition = adapterPosition
                if (currentPosition != RecyclerView.NO_POSITION) {
                    onDelete(file, currentPosition)
                }
            }
        }
    }
    fun removeFile(position: Int): AttachedFile? {
        // Out-of-range positions, including NO_POSITION (-1), return null and send no
        // notification.
        return if (position in items.indices) {
            items.removeAt(position).also {
                // Runs after removeAt, so the notice matches the list that has already shrunk.
                notifyItemRemoved(position)
            }
        } else null
    }
}
