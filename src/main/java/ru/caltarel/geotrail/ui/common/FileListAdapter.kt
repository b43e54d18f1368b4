/*
 * Shows a list of file paths as rows with the file name and a preview. Images get a small
 * thumbnail decoded on a background thread, and other files get a stock icon. onBindViewHolder
 * stores the path as the image view's tag, then either reuses a bitmap from the shared LruCache or
 * calls loadThumbnail. loadThumbnail downsamples the image, applies EXIF rotation, caches the
 * result and posts it to the main thread. The posted update checks the tag first, so a recycled
 * row never shows another path's thumbnail.
 */
package ru.caltarel.geotrail.ui.common

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.util.Objects
import ru.caltarel.geotrail.R

/**
 * Универсальный адаптер для отображения списка файлов.
 * Загружает превьюшки для изображений.
 */
class FileListAdapter(
    private val files: List<String>,
    private val onItemClick: (String) -> Unit
) : RecyclerView.Adapter<FileListAdapter.ViewHolder>() {

    /**
     * Worker threads post finished thumbnails through this main-looper handler, because views may
     * only be touched on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The limit is in bytes, since sizeOf returns each bitmap's byteCount; a 100 by 100 bitmap at
     * 4 bytes per pixel costs 40,000 of the 5 MiB.
     */
    private val thumbnailCache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(5 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPreview: ImageView = itemView.findViewById(R.id.iv_file_preview)
        val tvFileName: TextView = itemView.findViewById(R.id.tv_file_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_imported_file_preview, parent, false
        )
        return ViewHolder(Objects.requireNonNull(view))
    }

    override fun getItemCount(): Int = files.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val filePath = files[position]
        val fileName = File(filePath).name

        holder.tvFileName.text = fileName
        // The tag marks the path this row currently shows; the loader compares against it because
        // the row may be rebound while decoding runs.
        holder.ivPreview.tag = filePath

        // Проверяем тип файла
        val isImage = fileName.endsWith(".jpg", ignoreCase = true) || fileName.endsWith(".jpeg", ignoreCase = true) ||
            fileName.endsWith(".png", ignoreCase = true) || fileName.endsWith(".webp", ignoreCase = true)

        // This image test ignores case, unlike the extension checks in getFileIcon.
        if (isImage) {
            // Пробуем получить превьюшку из кэша
            val cachedBitmap = thumbnailCache[filePath]
            if (cachedBitmap != null) {
                holder.ivPreview.setImageBitmap(cachedBitmap)
            } else {
                // The placeholder stays until the worker posts a bitmap, and remains if decoding
                // fails.
                holder.ivPreview.setImageResource(android.R.drawable.ic_menu_gallery)
                loadThumbnail(filePath, holder.ivPreview)
            }
        } else {
            // Иконка для файла
            holder.ivPreview.setImageResource(getFileIcon(fileName))
            holder.ivPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }

        holder.itemView.setOnClickListener { onItemClick(filePath) }
    }

    /**
     * Загружает и кэширует превьюшку изображения эффективно.
     */
    private fun loadThumbnail(filePath: String, imageView: ImageView) {
        // Each uncached bind starts its own plain thread; the caller learns of completion only
        // through the posted tag check.
        Thread {
            try {
                val options = BitmapFactory.Options()
                var sampleSize = 1
                // This first pass fills only outWidth and outHeight, without allocating pixels.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(filePath, options)
                // Уменьшаем, пока обе стороны больше 100 пикселей
                while (options.outWidth / sampleSize > 100 && options.outHeight / sampleSize > 100) {
                    sampleSize *= 2
                }
                options.inJustDecodeBounds = false
                options.inSampleSize = sampleSize
                val bitmap = BitmapFactory.decodeFile(filePath, options)
                // A null decode leaves the cache untouched and the placeholder in place.
                if (bitmap != null) {
                    val rotated = correctImageOrientation(bitmap, filePath)
                    thumbnailCache.put(filePath, rotated)
                    handler.post {
                        if (imageView.tag == filePath) {
                            imageView.setImageBitmap(rotated)
                            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }
                }
            } catch (e: Exception) {
                // Any failure is only logged, so the row keeps its placeholder.
                Log.e("FileListAdapter", "Ошибка загрузки миниатюры: $filePath", e)
            }
        }.start()
    }

    /**
     * Поворачивает Bitmap на основе EXIF ориентации.
     */
    private fun correctImageOrientation(bitmap: Bitmap, filePath: String): Bitmap {
        // Only the three pure rotations are applied. Normal, mirrored and unknown orientations
        // return the input bitmap, and so does any EXIF read error.
        return try {
            val exif = ExifInterface(filePath)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL
            )

            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    matrix.postRotate(90f)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    matrix.postRotate(180f)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    matrix.postRotate(270f)
                }
                else -> return bitmap
            }
            // With filter set to true the rotation is smoothed; for 90 and 270 the result has
            // width and height swapped.
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        } catch (e: Exception) {
            bitmap
        }
    }

    /**
     * Возвращает значок для файла по расширению.
     */
    private fun getFileIcon(fileName: String): Int {
        // These endings are case-sensitive, so a name like "A.PDF" gets the default info icon.
        return when {
            fileName.endsWith(".mp4") || fileName.endsWith(".mp3") -> android.R.drawable.ic_media_play
            fileName.endsWith(".pdf") -> android.R.drawable.ic_menu_agenda
            fileName.endsWith(".doc") || fileName.endsWith(".docx") -> android.R.drawable.ic_menu_edit
            else -> android.R.drawable.ic_menu_info_details
        }
    }
}
