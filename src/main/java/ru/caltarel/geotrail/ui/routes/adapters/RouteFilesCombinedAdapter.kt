/*
 * Shows the combined file list as rows of section headers, route files, observation point files
 * and dividers. Headers and dividers are built in code, and both file kinds share one
 * FileViewHolder. Route files pass the RouteFile to their callbacks, while point files pass only
 * their path. Each file row first shows a type icon; for image extensions a thumbnail is decoded
 * on a shared background thread and applied only if the row still shows the same path.
 */
package ru.caltarel.geotrail.ui.routes.adapters

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Executors
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.RouteFileType
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.dpToPx

/**
 * Список файлов вкладки «Файлы»: заголовки, файлы маршрута, файлы точек наблюдения и разделители.
 * У изображений — миниатюра, она декодируется в фоне.
 */
class RouteFilesCombinedAdapter(
    private val items: List<FileItem>,
    private val onOpenRouteFile: (ru.caltarel.geotrail.data.model.RouteFile) -> Unit,
    private val onDeleteRouteFile: (ru.caltarel.geotrail.data.model.RouteFile) -> Unit,
    private val onExportRouteFile: (ru.caltarel.geotrail.data.model.RouteFile) -> Unit,
    private val onOpenPointFile: (String) -> Unit,
    private val onExportPointFile: (String) -> Unit,
    private val onDeletePointFile: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_FILE = 1
        private const val TYPE_DIVIDER = 2
        /**
         * One executor, shared by every adapter instance, runs all thumbnail decodes one at a time
         * in submission order.
         */
        private val thumbnails = Executors.newSingleThreadExecutor()
        /**
         * Compared against the lower-cased text after the last dot of the path.
         */
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "bmp", "gif")
    }

    override fun getItemCount(): Int = items.size

    /**
     * Every item other than a header or the divider gets the file layout.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is FileItem.Header -> TYPE_HEADER
        FileItem.Divider -> TYPE_DIVIDER
        else -> TYPE_FILE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        return when (viewType) {
            // Headers are plain bold TextViews built in code rather than inflated.
            TYPE_HEADER -> object : RecyclerView.ViewHolder(TextView(context).apply {
                setPadding(dpToPx(12, context), dpToPx(8, context), dpToPx(12, context), dpToPx(4, context))
                setTypeface(typeface, android.graphics.Typeface.BOLD)
            }) {}
            TYPE_DIVIDER -> object : RecyclerView.ViewHolder(View(context).apply {
                // A divider is a 1 dp line in the divider colour.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(1, context))
                setBackgroundColor(ContextCompat.getColor(context, R.color.route_divider))
            }) {}
            else -> FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_route_file_combined, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is FileItem.Header -> (holder.itemView as TextView).text = item.title
            is FileItem.RouteFileItem -> (holder as FileViewHolder).bindRouteFile(item)
            is FileItem.PointFileItem -> (holder as FileViewHolder).bindPointFile(item)
            FileItem.Divider -> Unit
        }
    }

    /**
     * Serves both route and point files; each bind replaces the texts, preview and click
     * listeners, so nothing from a recycled row's earlier file is left.
     */
    inner class FileViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val preview: ImageView = view.findViewById(R.id.iv_file_preview)
        private val name: TextView = view.findViewById(R.id.tv_file_name)
        private val date: TextView = view.findViewById(R.id.tv_file_date)
        private val comment: TextView = view.findViewById(R.id.tv_file_comment)
        private val export: ImageButton = view.findViewById(R.id.btn_export_file)
        private val delete: ImageButton = view.findViewById(R.id.btn_delete_file)

        fun bindRouteFile(item: FileItem.RouteFileItem) {
            val file = item.file
            name.text = file.name
            date.text = DateUtils.formatDateTime(file.timestamp)
            comment.text = file.comment
            comment.visibility = if (file.comment.isBlank()) View.GONE else View.VISIBLE
            // The fallback icon comes from the route file's type; point files use the generic file
            // icon.
            showPreview(file.path, when (file.type) {
                RouteFileType.PHOTO -> R.drawable.ic_file_image
                RouteFileType.VIDEO -> R.drawable.ic_file_video
                RouteFileType.AUDIO -> R.drawable.ic_file_audio
                RouteFileType.DOCUMENT -> R.drawable.ic_file_document
            })
            itemView.setOnClickListener { onOpenRouteFile(file) }
            export.setOnClickListener { onExportRouteFile(file) }
            delete.setOnClickListener { onDeleteRouteFile(file) }
        }

        fun bindPointFile(item: FileItem.PointFileItem) {
            name.text = item.name
            date.text = DateUtils.formatDateTime(item.timestamp)
            comment.visibility = View.GONE
            showPreview(item.path, R.drawable.ic_file)
            itemView.setOnClickListener { onOpenPointFile(item.path) }
            export.setOnClickListener { onExportPointFile(item.path) }
            delete.setOnClickListener { onDeletePointFile(item.path) }
        }

        /** Значок типа сразу; у изображения — миниатюра, когда декодируется. */
        private fun showPreview(path: String, icon: Int) {
            preview.setImageResource(icon)
            // The tag records which path this holder shows now, and a recycled holder gets a new
            // tag before an older decode finishes.
            preview.tag = path
            // Example: "IMG_1.JPG" gives "jpg" and is decoded, while a pdf keeps its icon.
            if (path.substringAfterLast('.').lowercase() !in IMAGE_EXTENSIONS) return
            thumbnails.execute {
                val bitmap = decodeThumbnail(path)
                // The bitmap is applied on the main thread, and only if decoding worked and the
                // holder still shows the same path.
                preview.post { if (bitmap != null && preview.tag == path) onThumbnailLoaded(bitmap) }
            }
        }

        private fun onThumbnailLoaded(bitmap: Bitmap) = preview.setImageBitmap(bitmap)

        private fun decodeThumbnail(path: String): Bitmap? = try {
            // The first pass reads only the size; the sample then doubles until both sides fit in
            // 256 pixels. A 4000 × 3000 image gets a sample of 16 and decodes to about 250 × 187.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, bounds)
            var sample = 1
            while (bounds.outWidth / sample > 256 || bounds.outHeight / sample > 256) sample *= 2
            BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
        } catch (e: Exception) {
            // Any exception while decoding gives null, which leaves the type icon in place.
            null
        }
    }
}
