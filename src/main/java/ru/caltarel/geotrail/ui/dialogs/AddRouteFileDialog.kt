/*
 * Builds an AlertDialog where the user gives a title and comment for a file being attached to a
 * route, with a preview of that file. create inflates the layout, prefills the title and loads the
 * preview. It then wires the buttons, and show just builds and shows a dialog. The Save handler is
 * attached in the show listener, so an empty title keeps the dialog open with a field error.
 * onSave receives the trimmed title and comment. onCancel runs on the Cancel button or when the
 * dialog is cancelled.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.RouteFileType
import ru.caltarel.geotrail.utils.DateUtils

/**
 * Диалог добавления файла к маршруту с указанием названия и комментария.
 */
class AddRouteFileDialog(
    private val context: Context,
    private val sourceUri: Uri,
    private val originalName: String,
    private val type: RouteFileType,
    private val routeId: String,
    private val onSave: (title: String, comment: String) -> Unit,
    private val onCancel: () -> Unit
) {

    /**
     * These views are assigned in create; loadPreview reads ivPreview and tvFileName is set after
     * them, so the assignments must come first.
     */
    private lateinit var etName: EditText
    private lateinit var etComment: EditText
    private lateinit var ivPreview: ImageView
    private lateinit var tvFileName: TextView
    private lateinit var dialog: AlertDialog

    /**
     * Показывает диалог.
     */
    fun show() = create().show()

    /**
     * Создаёт диалог (не показывая его).
     */
    fun create(): AlertDialog {
        // The view is inflated without a parent; the dialog supplies its container through
        // setView.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_add_route_file, null)

        etName = view.findViewById(R.id.et_file_name)
        etComment = view.findViewById(R.id.et_file_comment)
        ivPreview = view.findViewById(R.id.iv_file_preview)
        tvFileName = view.findViewById(R.id.tv_file_name)

        // Автозаполнение названия
        etName.setText(
            when (type) {
                // Audio files get a timestamped label. Other files use their name without the last
                // extension: "IMG_01.jpg" becomes "IMG_01", and "notes" stays "notes".
                RouteFileType.AUDIO -> "Аудио запись ${
                    DateUtils.formatDateTime(System.currentTimeMillis())
                }"
                else -> originalName.substringBeforeLast(".")
            }
        )

        tvFileName.text = originalName

        // Загрузка превью
        loadPreview()

        // A null positive listener keeps the builder from installing its dismissing click; the
        // real Save handler is set later.
        dialog = AlertDialog.Builder(context)
            .setTitle("Добавить файл к маршруту")
            .setView(view)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена") { _, _ ->
                onCancel()
            }
            .setOnCancelListener {
                onCancel()
            }
            .create().apply {
                // ADJUST_RESIZE shrinks the window when the keyboard opens, so the fields stay
                // visible.
                window?.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                )
                // The width is 90% of the screen width, so 1080 px gives 972 px.
                window?.setLayout(
                    (context.resources.displayMetrics.widthPixels * 0.9).toInt(),
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }

        // getButton returns the button only once the dialog is shown, so the Save handler is
        // attached here.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val title = etName.text.toString().trim()
                val comment = etComment.text.toString().trim()

                // The title is trimmed first, so a whitespace-only title counts as empty.
                if (title.isEmpty()) {
                    etName.error = "Введите название"
                    return@setOnClickListener
                }

                onSave(title, comment)
                // dismiss does not fire the cancel listener, so onCancel is not called after a
                // save.
                dialog.dismiss()
            }
        }

        return dialog
    }

    /**
     * Проверяет, является ли файл изображением.
     */
    private fun isImageFile(): Boolean {
        // The lowercased extension is checked first. Otherwise the content resolver's MIME type
        // decides, and a null type or an exception counts as not an image.
        val lowerName = originalName.lowercase()
        return lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg") ||
               lowerName.endsWith(".png") || lowerName.endsWith(".webp") ||
               lowerName.endsWith(".gif") || lowerName.endsWith(".bmp") ||
               try {
                   val mimeType = context.contentResolver.getType(sourceUri)
                   mimeType?.startsWith("image/") ?: false
               } catch (e: Exception) {
                   false
               }
    }

    /**
     * Загружает превью для изображения или значок для других типов.
     */
    private fun loadPreview() {
        val isImage = isImageFile()

        if (isImage) {
            try {
                // A null stream or failed decode falls through to the type icon below.
                // The image is first measured, then decoded scaled down to about the screen width.
                val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
                // The stream is opened twice because the bounds pass consumes it.
                context.contentResolver.openInputStream(sourceUri)?.use {
                    BitmapFactory.decodeStream(it, null, bounds)
                }
                // The screen width is the target for both sides of the preview.
                val maxSide = context.resources.displayMetrics.widthPixels
                var sample = 1
                // The sample doubles while another halving would still leave either side at or
                // above maxSide. For 4000x3000 on a 1080 screen: 2000 is at least 1080, so the
                // sample becomes 2; then 1000 and 750 fall below, so it stops at 2 and decodes
                // 2000x1500.
                while (bounds.outWidth / (sample * 2) >= maxSide ||
                    bounds.outHeight / (sample * 2) >= maxSide) {
                    sample *= 2
                }
                val options = BitmapFactory.Options().apply { inSampleSize = sample }
                context.contentResolver.openInputStream(sourceUri)?.use { stream ->
                    val bitmap = BitmapFactory.decodeStream(stream, null, options)
                    if (bitmap != null) {
                        ivPreview.setImageBitmap(bitmap)
                        ivPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                        ivPreview.visibility = View.VISIBLE
                        // Returning here skips the icon fallback below.
                        return
                    }
                }
            } catch (e: Exception) {
                // Превью не загрузилось — ниже показываем значок
            }
        }

        // Установка значка в зависимости от типа
        when (type) {
            // This fallback is reached when the file is not an image, the stream is null, the
            // decode fails or an exception is thrown.
            RouteFileType.PHOTO -> ivPreview.setImageResource(R.drawable.ic_photo)
            RouteFileType.AUDIO -> ivPreview.setImageResource(R.drawable.ic_audio)
            RouteFileType.VIDEO -> ivPreview.setImageResource(R.drawable.ic_video)
            // A document that is an image but failed to preview still gets the photo icon.
            RouteFileType.DOCUMENT -> if (isImage) {
                // Документ-изображение - показываем иконку образа если превью не загрузилось
                ivPreview.setImageResource(R.drawable.ic_photo)
            } else {
                ivPreview.setImageResource(R.drawable.ic_file)
            }
        }
        // The icon is centered without cropping, unlike the CENTER_CROP used for a decoded
        // preview.
        ivPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
        ivPreview.visibility = View.VISIBLE
    }
}
