/*
 * Shows point-detail pages in a RecyclerView, one shared page layout per item, where each bind
 * reveals only the view that the page type needs: a text view, a nested RecyclerView, or an
 * optional WebView. Assigning pages replaces the list and rebinds everything, and onBindViewHolder
 * then switches on Page.type, installing a three-column PreviewFileAdapter grid for files or a
 * vertical AttributesAdapter list for attributes. HTML pages are wrapped in a styled document and
 * loaded against a fixed base URL. Links under that URL go to onOpenHtmlLink or, failing that,
 * onOpenFile. File thumbnails are decoded on background threads, cached per file adapter, and
 * posted to the main thread only if the target ImageView still carries the same path tag.
 */
package ru.caltarel.geotrail.ui.common

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.ExifInterface
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File

import ru.caltarel.geotrail.R

/**
 * Адаптер страниц, каждая страница — экземпляр fragment_observation_point_page.
 *
 * Типы страниц:
 * - [PageType.TEXT]       — текстовое содержимое точки
 * - [PageType.HTML]       — офлайн-HTML-разметка, рендерится через [android.webkit.WebView] без JS.
 *                           Внутренние ссылки (`<a href="...">`) перехватываются —
 *                           клик вызывает [onOpenHtmlLink], а если его нет — [onOpenFile].
 * - [PageType.FILES]      — галерея файлов с миниатюрами (тап для открытия,
 *                           опциональная кнопка удаления)
 * - [PageType.ATTRIBUTES] — список атрибутов точки (key: value)
 * - [PageType.EMPTY]      — пустая страница
 */
class PointDetailsPagerAdapter(
    private val context: Context,
    private val onOpenFile: (filePath: String) -> Unit,
    private val onDeleteFile: ((fileCategory: String, filePath: String) -> Unit)? = null,
    private val onOpenHtmlLink: ((href: String) -> Unit)? = null
) : RecyclerView.Adapter<PointDetailsPagerAdapter.ViewHolder>() {

    /**
     * Each constant needs its own branch in onBindViewHolder, and that branch must set the
     * visibility of all three views, because holders are shared across types.
     */
    enum class PageType { TEXT, FILES, ATTRIBUTES, EMPTY, HTML }

    /**
     * Only the fields matching type are read: text for TEXT, htmlSrc for HTML, files with
     * fileTag and allowDelete for FILES, attributes for ATTRIBUTES.
     */
    data class Page(
        val type: PageType,
        val text: CharSequence = "",
        val files: List<String> = emptyList(),
        val attributes: Map<String, Any> = emptyMap(),
        val fileTag: String? = null,
        val allowDelete: Boolean = false,
        val htmlSrc: String = ""
    )

    /** Полная замена списка страниц. */
    var pages: List<Page> = emptyList()
        set(pages) {
            /**
             * Copies the incoming list so later edits to a caller's mutable list cannot disagree
             * with the count RecyclerView was given; notifyDataSetChanged then rebinds every page,
             * since no diffing is done.
             */
            field = pages.toList()
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every page type inflates the same layout and viewType is ignored, so a recycled holder
        // may last have shown any page type and each bind branch must reset all view visibilities.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fragment_observation_point_page, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val page = pages[position]
        when (page.type) {
            PageType.TEXT -> {
                holder.textView.visibility = View.VISIBLE
                holder.recyclerView.visibility = View.GONE
                holder.webView?.visibility = View.GONE
                holder.textView.text = page.text
            }

            PageType.HTML -> {
                holder.textView.visibility = View.GONE
                holder.recyclerView.visibility = View.GONE
                // The safe call means that when the layout has no WebView, an HTML page shows
                // nothing: the other views are hidden and bindHtml returns early.
                holder.webView?.visibility = View.VISIBLE
                holder.bindHtml(page.htmlSrc)
            }

            PageType.FILES -> {
                holder.textView.visibility = View.GONE
                holder.webView?.visibility = View.GONE
                holder.recyclerView.visibility = View.VISIBLE
                // A new GridLayoutManager and a new file adapter are created on every bind, so
                // each bind of a files page also starts with an empty thumbnail cache.
                holder.recyclerView.layoutManager = GridLayoutManager(holder.recyclerView.context, 3)
                // Delete is offered only when the page allows it, a delete callback exists and
                // fileTag is set, because the callback needs the tag as its category argument; for
                // example allowDelete=true with fileTag=null shows no delete button. The let
                // inside the lambda passes a non-null category.
                holder.recyclerView.adapter = PreviewFileAdapter(
                    page.files,
                    onOpenFile,
                    allowDelete = page.allowDelete && onDeleteFile != null
                            && page.fileTag != null,
                    onDeleteClick = { filePath ->
                        page.fileTag?.let { category ->
                            onDeleteFile?.invoke(category, filePath)
                        }
                    }
                )
            }

            PageType.ATTRIBUTES -> {
                holder.textView.visibility = View.GONE
                holder.webView?.visibility = View.GONE
                holder.recyclerView.visibility = View.VISIBLE
                // The LayoutManager is replaced on every bind because a recycled holder may still
                // carry the grid manager from a FILES page.
                holder.recyclerView.layoutManager = LinearLayoutManager(holder.recyclerView.context)
                holder.recyclerView.adapter = AttributesAdapter(page.attributes)
            }

            PageType.EMPTY -> {
                holder.textView.visibility = View.GONE
                holder.recyclerView.visibility = View.GONE
                // Stale text or adapters in the hidden views stay set but are not visible, leaving
                // the page blank.
                holder.webView?.visibility = View.GONE
            }
        }
    }

    /**
     * Declared inner so bindHtml can read the outer context and the link and file callbacks.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tv_page_content)
        val recyclerView: RecyclerView = view.findViewById(R.id.rv_file_list)

        /** Может отсутствовать в разметке — тогда null. */
        val webView: WebView? = view.findViewById(R.id.wv_html_content)

        /** Базовый URL для загрузки HTML. По нему же в [bindHtml] распознаются внутренние ссылки. */
        private val htmlBaseUrl = "https://pages.example/"

        /**
         * Walks up through view parents to the nearest ViewPager2 and toggles its user input; if
         * there is no ViewPager2 ancestor, nothing changes. The touch listener calls it with the
         * WebView as the starting view.
         */
        private fun setPagerSwipeEnabled(view: View, enabled: Boolean) {
            var parent: ViewParent? = view.parent
            // Идём вверх к родителям, пока не встретим ViewPager2, и переключаем свайп.
            while (parent != null) {
                if (parent is androidx.viewpager2.widget.ViewPager2) {
                    parent.isUserInputEnabled = enabled
                    return
                }
                parent = parent.parent
            }
        }

        fun bindHtml(html: String) {
            val wv = webView ?: return
            // Settings are reapplied on every bind: JavaScript, DOM storage, and file and content
            // access are off, images still load, and the transparent background lets the page
            // background show through.
            wv.settings.javaScriptEnabled = false
            wv.settings.loadsImagesAutomatically = true
            wv.settings.domStorageEnabled = false
            wv.settings.allowFileAccess = false
            wv.settings.allowContentAccess = false
            wv.setBackgroundColor(Color.TRANSPARENT)

            // Клики по ссылкам относительно htmlBaseUrl перехватываются и передаются в колбэк.
            wv.webViewClient = object : WebViewClient() {
                // Both the String overload and the WebResourceRequest overload go through handle,
                // so link handling is the same whichever one the WebView calls.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
                    handle(url)

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean = handle(request?.url?.toString())

                // Returns true to consume a link it has dispatched and false to let the WebView
                // load it. Example: the base URL followed by docs/a.html yields file docs/a.html,
                // which goes to the callback. The bare base URL, or one followed by #top, returns
                // false, and so does any URL outside the base.
                private fun handle(url: String?): Boolean {
                    if (url.isNullOrBlank()) return false
                    if (!url.startsWith(htmlBaseUrl)) return false
                    val file = url.removePrefix(htmlBaseUrl)
                    if (file.isBlank() || file.startsWith("#")) return false
                    // Если отдельного колбэка для ссылок нет — открываем как файл.
                    (onOpenHtmlLink ?: onOpenFile).invoke(file)
                    return true
                }
            }

            // Пока палец внутри WebView, горизонтальный свайп ViewPager2 блокируется,
            // чтобы HTML-контент можно было прокручивать по горизонтали.
            // DOWN/MOVE → запрещаем свайпы ViewPager, UP/CANCEL → разрешаем обратно.
            @Suppress("ClickableViewAccessibility")
            wv.setOnTouchListener { v, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        setPagerSwipeEnabled(v, false)
                    }

                    // Without this branch the pager would stay unswipeable after the finger leaves
                    // the WebView.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        setPagerSwipeEnabled(v, true)
                    }
                }
                // false — чтобы WebView сам продолжал обрабатывать touch (скролл, клики по ссылкам)
                false
            }

            // Цвета в зависимости от ночного режима.
            val isDark = (context.resources.configuration.uiMode
                    and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            // Colors come from the night-mode bits of the adapter context when binding happens, so
            // a theme change shows only after the page is rebound.
            val fg = if (isDark) "#EEEEEE" else "#212121"
            val link = if (isDark) "#64B5F6" else "#1565C0"
            val border = if (isDark) "#555555" else "#BDBDBD"
            val headerBg = if (isDark) "#333333" else "#F5F5F5"
            val rule = if (isDark) "#555555" else "#BDBDBD"

            // Оборачиваем <table> в <div class="table-wrap"> с overflow-x:auto,
            // чтобы широкие таблицы прокручивались по горизонтали.
            val withWraps = html
                .replace(Regex("(<table\\b[^>]*>)", RegexOption.IGNORE_CASE), "<div class=\"table-wrap\">$1")
                .replace(Regex("(</table\\s*>)", RegexOption.IGNORE_CASE), "$1</div>")

            // The source is inserted into the body as markup without escaping. The style forces
            // the text color onto every element, and the link color onto anchors and headings,
            // with !important, so inline colors in the source are overridden. Table cells use
            // nowrap, which is why tables need the scrolling wrapper added above.
            val wrapped = """
<html>
<head>
<meta name="viewport" content="width=device-width, initial-scale=1.0">
<style>
html, body {
    font-family: sans-serif;
    font-size: 14px;
    padding: 0;
    margin: 0;
    overflow-wrap: break-word;
    word-wrap: break-word;
}
body {
    color: $fg;
    padding: 8px 12px;
}
body * { color: $fg !important; }
a, a * {
    color: $link !important;
    text-decoration: none;
    word-break: break-all;
    overflow-wrap: anywhere;
}
h1, h2, h3, h4 {
    margin: 8px 0 4px 0;
    color: $link !important;
}
.table-wrap {
    overflow-x: auto;
    -webkit-overflow-scrolling: touch;
    margin: 6px 0;
}
.table-wrap table {
    border-collapse: collapse;
    min-width: 100%;
}
td, th {
    border: 1px solid $border;
    padding: 4px 8px;
    vertical-align: top;
    font-size: 13px;
    white-space: nowrap;
}
th { background-color: $headerBg; }
ul, ol { padding-left: 20px; }
li { overflow-wrap: break-word; word-break: break-word; }
hr { border: 0; border-top: 1px solid $rule; margin: 10px 0; }
</style>
</head>
<body>
$withWraps
</body>
</html>
""".trimIndent()

            // Loading with htmlBaseUrl makes relative hrefs resolve under that prefix, which is
            // what lets handle recognise them as internal links; the history URL is left null.
            wv.loadDataWithBaseURL(htmlBaseUrl, wrapped, "text/html", "UTF-8", null)
        }
    }

    // ── Внутренние адаптеры ────────────────────────────────────────────────────

    /**
     * Адаптер списка атрибутов точки (отображает строки "key: value").
     */
    inner class AttributesAdapter(
        private val attributes: Map<String, Any>
    ) : RecyclerView.Adapter<AttributesAdapter.AttributeViewHolder>() {

        /**
         * Entries are copied into a list once, so positions follow the map's iteration order and
         * later changes to the map are not seen.
         */
        private val entries = attributes.entries.toList()

        override fun getItemCount(): Int = entries.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttributeViewHolder {
            // Rows are built in code rather than inflated, with padding in pixels. The text
            // appearance is applied after textSize, so a text size defined in that style takes
            // precedence over 14f.
            val textView = TextView(parent.context).apply {
                setPadding(32, 12, 16, 12)
                textSize = 14f
                setTextAppearance(android.R.style.TextAppearance_Material_Medium)
            }
            return AttributeViewHolder(textView)
        }

        override fun onBindViewHolder(holder: AttributeViewHolder, position: Int) {
            val (key, value) = entries[position]
            // The value is turned into text through its toString in the template; for example key
            // depth with value 12.5 shows as depth: 12.5.
            holder.textView.text = "$key: $value"
        }

        inner class AttributeViewHolder(val textView: TextView) :
            RecyclerView.ViewHolder(textView)
    }

    /**
     * Адаптер сетки файлов (3 колонки) со встроенными миниатюрами изображений.
     *
     * Для каждого файла-изображения загружает уменьшенную миниатюру в фоновом потоке,
     * показывает ее в [ImageView]. Для прочих типов файлов отображает иконку по расширению.
     *
     * Обычный тап по элементу вызывает [onItemClick].
     * Если [allowDelete] включён, отображается кнопка удаления,
     * которая вызывает [onDeleteClick].
     */
    inner class PreviewFileAdapter(
        private val files: List<String>,
        private val onItemClick: (filePath: String) -> Unit,
        private val allowDelete: Boolean = false,
        private val onDeleteClick: ((filePath: String) -> Unit)? = null
    ) : RecyclerView.Adapter<PreviewFileAdapter.ViewHolder>() {

        /**
         * Main-thread handler that hands decoded bitmaps from worker threads back to the UI.
         */
        private val handler = Handler(Looper.getMainLooper())

        // Кэш миниатюр в памяти
        private val thumbnailCache = object : android.util.LruCache<String, Bitmap>(5 * 1024 * 1024) {
            // Measuring entries by bitmap byte count makes the 5 * 1024 * 1024 limit a byte budget
            // rather than an entry count; beyond it, the least recently used thumbnails are
            // evicted.
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }

        override fun getItemCount(): Int = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_imported_file_preview, parent, false)
            return ViewHolder(view)
        }

        @Suppress("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val filePath = files[position]
            val fileName = File(filePath).name
            holder.tvFileName.text = fileName
            // The path is stored as the ImageView tag so a finished background load can check that
            // the view has not been rebound to another file before setting its bitmap.
            holder.ivPreview.tag = filePath
            // Все типы изображений отображаем через декодирование bitmap
            if (fileName.endsWith(".jpg", true) || fileName.endsWith(".jpeg", true) ||
                fileName.endsWith(".png", true) || fileName.endsWith(".webp", true)) {
                // The extension check ignores case through the true argument. A cache hit shows at
                // once; on a miss a gallery placeholder is shown and a load begins, so each bind
                // of an uncached image starts its own thread.
                val cached = thumbnailCache[filePath]
                if (cached != null) {
                    holder.ivPreview.setImageBitmap(cached)
                    holder.ivPreview.scaleType = ImageView.ScaleType.CENTER_CROP
                } else {
                    holder.ivPreview.setImageResource(android.R.drawable.ic_menu_gallery)
                    loadThumbnail(filePath, holder.ivPreview)
                }
            } else {
                val icon = getFileIcon(fileName)
                holder.ivPreview.setImageResource(icon)
                holder.ivPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
            }

            // Both visibility and listener are reset in each branch because holders are recycled;
            // clearing the listener drops the reference to a previous item's path.
            if (allowDelete && onDeleteClick != null) {
                holder.btnDelete.visibility = View.VISIBLE
                holder.btnDelete.setOnClickListener {
                    onDeleteClick.invoke(filePath)
                }
            } else {
                holder.btnDelete.visibility = View.GONE
                holder.btnDelete.setOnClickListener(null)
            }

            // A tap anywhere on the cell opens the file, while the delete button has its own
            // listener.
            holder.itemView.setOnClickListener { onItemClick(filePath) }
        }

        /**
         * Загружает миниатюру файла в фоновом потоке.
         * @param filePath путь к изображению.
         * @param imageView [ImageView] для отображения миниатюры.
         */
        private fun loadThumbnail(filePath: String, imageView: ImageView) {
            // Runs on a new plain thread; exceptions from decoding or EXIF reading are caught and
            // logged, and the cell keeps its placeholder.
            Thread {
                try {
                    val options = BitmapFactory.Options()
                    // The first decode with inJustDecodeBounds only fills outWidth and outHeight
                    // and allocates no pixels.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(filePath, options)

                    // Расчет scale-фактора
                    val targetSize = 100
                    var scale = 1
                    // Doubles the sample factor while both scaled sides exceed 100. Example: a
                    // 4000x3000 image gives 250x187 at scale 16 and 125x93 at scale 32, where the
                    // loop stops.
                    while (options.outWidth / scale > targetSize &&
                        options.outHeight / scale > targetSize) {
                        scale *= 2
                    }

                    options.inJustDecodeBounds = false
                    // inSampleSize subsamples during the second decode, so the full-resolution
                    // image is never held in memory.
                    options.inSampleSize = scale

                    val bitmap = BitmapFactory.decodeFile(filePath, options)
                    if (bitmap != null) {
                        val rotated = correctImageOrientation(bitmap, filePath)
                        // The rotated bitmap is what gets cached, so later hits skip the EXIF
                        // work; LruCache is synchronized, so putting from the worker thread is
                        // allowed.
                        thumbnailCache.put(filePath, rotated)
                        handler.post {
                            // Skips the update when the view has since been rebound to another
                            // path, so a late result never lands in the wrong cell; the thumbnail
                            // stays cached for the next bind.
                            if (imageView.tag == filePath) {
                                imageView.setImageBitmap(rotated)
                                // Заполняем ячейку целиком, обрезая края
                                imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                            }
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.w("PointDetailsPagerAdapter", "Ошибка загрузки миниатюры: $filePath", e)
                }
            }.start()
        }

        /** Возвращает ресурс иконки для типа файла по его расширению. */
        private fun getFileIcon(fileName: String): Int {
            // Checks run in order and are case-sensitive; for example notes.docx yields the edit
            // icon, while clip.MP4 falls through to the info icon.
            return when {
                fileName.endsWith(".mp4") || fileName.endsWith(".mp3") ->
                    android.R.drawable.ic_media_play

                fileName.endsWith(".pdf") ->
                    android.R.drawable.ic_menu_agenda

                fileName.endsWith(".doc") || fileName.endsWith(".docx") ->
                    android.R.drawable.ic_menu_edit

                else ->
                    android.R.drawable.ic_menu_info_details
            }
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val ivPreview: ImageView = itemView.findViewById(R.id.iv_file_preview)
            val tvFileName: TextView = itemView.findViewById(R.id.tv_file_name)
            val btnDelete: android.widget.ImageButton = itemView.findViewById(R.id.btn_delete_preview)
        }

        /**
         * Reads the EXIF orientation from the file and rotates only for the 90, 180 and 270 tags;
         * other values, including mirrored orientations, and any EXIF failure return the input
         * bitmap unchanged.
         */
        private fun correctImageOrientation(bitmap: Bitmap, filePath: String): Bitmap {
            try {
                val exif = ExifInterface(filePath)
                val orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )

                val matrix = android.graphics.Matrix()
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                    ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                    else -> return bitmap
                }

                // Returns a new filtered bitmap; a 90 or 270 turn swaps the sides, so 125x93
                // becomes 93x125, and the unrotated input is not recycled here.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            } catch (e: Exception) {
                return bitmap
            }
        }
    }

}
