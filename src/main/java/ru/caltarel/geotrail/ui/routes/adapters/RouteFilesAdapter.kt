/*
 * Shows a fixed list of route files in a RecyclerView, one row per file with a type icon, name,
 * comment and formatted timestamp. Each bind reads the file at the row's position and wires the
 * row, delete and export controls to the constructor callbacks. Those callbacks receive the bound
 * file and decide what happens; the adapter itself never alters its list.
 */
package ru.caltarel.geotrail.ui.routes.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.RouteFile
import ru.caltarel.geotrail.data.model.RouteFileType
import ru.caltarel.geotrail.utils.DateUtils

class RouteFilesAdapter(
    private val files: List<RouteFile>,
    private val onItemClick: (RouteFile) -> Unit,
    private val onDelete: (RouteFile) -> Unit,
    private val onExport: (RouteFile) -> Unit
) : RecyclerView.Adapter<RouteFilesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_route_file, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(files[position])
    }

    override fun getItemCount() = files.size

    /**
     * Views are looked up once per holder, and the holder is reused across positions.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivIcon: ImageView = itemView.findViewById(R.id.iv_file_icon)
        private val tvName: TextView = itemView.findViewById(R.id.tv_file_name)
        private val tvComment: TextView = itemView.findViewById(R.id.tv_file_comment)
        private val tvDate: TextView = itemView.findViewById(R.id.tv_file_date)
        private val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete_file)
        private val btnExport: ImageView = itemView.findViewById(R.id.btn_export_file)

        fun bind(file: RouteFile) {
            // Иконка в зависимости от типа
            ivIcon.setImageResource(when (file.type) {
                RouteFileType.PHOTO -> android.R.drawable.ic_menu_camera
                RouteFileType.VIDEO -> android.R.drawable.ic_media_play
                RouteFileType.AUDIO -> android.R.drawable.ic_media_play
                RouteFileType.DOCUMENT -> android.R.drawable.ic_menu_edit
            })

            tvName.text = file.name
            val comment = file.comment
            tvComment.text = if (comment.isEmpty()) "Нет комментария" else comment
            tvComment.visibility = if (file.comment.isNotEmpty()) View.VISIBLE else View.GONE
            tvDate.text = DateUtils.formatDateTime(file.timestamp)

            // Listeners are set again on every bind, so a recycled row reports the file it
            // currently shows, not one it showed earlier.
            itemView.setOnClickListener { onItemClick(file) }
            btnDelete.setOnClickListener { onDelete(file) }
            btnExport.setOnClickListener { onExport(file) }
        }
    }
}
