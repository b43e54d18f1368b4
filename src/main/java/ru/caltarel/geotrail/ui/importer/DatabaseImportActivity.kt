/*
 * Lets the user load each DatabaseType's data either one file at a time or in a batch from a ZIP
 * archive or a SAF folder. A single import goes card → file picker → mode dialog → performImport,
 * and a batch goes picker → BatchDatabaseScanner → checkbox dialog → runBatchImport. The picker
 * callbacks and dialogs pass their context through the pendingType, pendingZipUri and
 * pendingBatchFound fields, because each callback only receives a Uri or a click. Every import
 * ends the same way: the data cache is reloaded, a notification is sent for each successful type,
 * the cards are rebound and a result dialog is shown. The companion exposes static entry points
 * into the private methods for the listener objects wired into the adapter and dialogs.
 */
package ru.caltarel.geotrail.ui.importer

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import unnamed.DatabaseImportClickListener
import unnamed.DatabaseImportClickListener2
import unnamed.DatabaseTypeHandler
import unnamed.ImportRowClickListener

class DatabaseImportActivity : AppCompatActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: DatabaseImportAdapter

    /**
     * Set by startImportFlow and read once by onFilePicked, which clears it whether or not a file
     * was chosen, so a cancelled pick leaves no stale type behind.
     */
    private var pendingType: DatabaseType? = null
    /**
     * Kept alive across password retries: askZipPassword reads it when "Открыть" is tapped, and it
     * is cleared on scan success, error or cancel.
     */
    private var pendingZipUri: Uri? = null

    /**
     * Найденные по ZIP-архиву / выбранной папке файлы баз, ждут подтверждения
     * пользователя.
     */
    private var pendingBatchFound: List<BatchDatabaseScanner.FoundDatabase> = emptyList()

    /**
     * The three result launchers are property initializers, so they are registered while the
     * activity is constructed, before onCreate. Registration must happen before the activity is
     * STARTED.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_database_import)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Импорт баз данных"

        // Each card takes its click and view callbacks from DatabaseTypeHandler instances that
        // differ only in their integer argument.
        recyclerView = findViewById(R.id.rv_databases)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The handlers are raw Function1 to Kotlin.
        @Suppress("UNCHECKED_CAST")
        adapter = DatabaseImportAdapter(
            items = DatabaseType.values().toList(),
            onClick = DatabaseTypeHandler(this, 0) as (DatabaseType) -> Unit,
            onView = DatabaseTypeHandler(this, 1) as (DatabaseType) -> Unit
        )
        // One card per DatabaseType constant, in declaration order, because items comes from
        // values().
        recyclerView.adapter = adapter

        // Импорт из ZIP-архива
        findViewById<MaterialButton>(R.id.btn_import_zip).setOnClickListener {
            zipPicker.launch(arrayOf("application/zip", "application/x-zip-compressed", "*/*"))
        }

        // Импорт из папки
        findViewById<MaterialButton>(R.id.btn_import_folder).setOnClickListener {
            // A null input lets the system tree picker open at its default location.
            folderPicker.launch(null)
        }
    }

    /**
     * This single-file picker is shared by all types; which type it serves is carried in
     * pendingType.
     */
    private val filePicker = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> onFilePicked(uri) }

    /**
     * pendingType must be stored before launching, because the picker result delivers only the
     * Uri.
     */
    private fun startImportFlow(type: DatabaseType) {
        pendingType = type
        filePicker.launch(arrayOf("*/*"))
    }

    private fun onFilePicked(uri: Uri?) {
        // A result with no pending type is dropped.
        val type = pendingType ?: return
        pendingType = null
        if (uri == null) return
        askImportMode(type, uri)
    }

    /**
     * Both buttons' listeners carry the type and uri themselves, so this step needs no pending
     * field; the two listeners differ only in the integer case (0 or 1). "Отмена" closes the
     * dialog without importing.
     */
    private fun askImportMode(type: DatabaseType, uri: Uri) {
        AlertDialog.Builder(this)
            .setTitle("Способ импорта: ${type.displayName}")
            .setMessage(
                "Дополнить существующие данные (с обновлением дубликатов)\n" +
                        "или полностью заменить их?"
            )
            .setPositiveButton("Дополнить", DatabaseImportClickListener2(this, type, uri, 0))
            .setNegativeButton("Заменить", DatabaseImportClickListener2(this, type, uri, 1))
            .setNeutralButton("Отмена", null)
            .show()
    }

    /**
     * Second confirmation step; its only action button passes integer case 2, and "Отмена" drops
     * the import.
     */
    private fun confirmReplace(type: DatabaseType, uri: Uri) {
        AlertDialog.Builder(this)
            .setTitle("Подтвердите замену")
            .setMessage(
                "Все существующие данные «${type.displayName}» будут безвозвратно удалены " +
                        "и заменены данными из файла.\n\nПродолжить?"
            )
            .setPositiveButton("Заменить", DatabaseImportClickListener2(this, type, uri, 2))
            .setNegativeButton("Отмена", null)
            .show()
    }

    /** ZIP-архив, транзитный URI держим пока вводится пароль / идёт работа. */
    private val zipPicker = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> onZipPicked(uri) }

    /** Папка — выбирается через SAF Tree. Получаем URI дерева. */
    private val folderPicker = registerForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri -> onFolderPicked(uri) }

    private fun onZipPicked(uri: Uri?) {
        if (uri == null) return
        // Stored so that a password prompt can rescan the same archive.
        pendingZipUri = uri
        handleZipScan(uri, password = null)
    }

    /** Асинхронно сканируем ZIP, при запароленном — просим пароль, повторяем. */
    private fun handleZipScan(uri: Uri, password: String?) {
        // The dialog is non-cancelable, so the user cannot start another action while the scan
        // runs. The message switches to decryption only when a non-empty password was passed.
        val progress = android.app.ProgressDialog(this).apply {
            setTitle("Чтение архива")
            setMessage(if (!password.isNullOrEmpty()) "Расшифровка архива..." else "Проверка архива...")
            setCancelable(false)
            show()
        }
        // Runs in lifecycleScope, so the scan is cancelled if the activity is destroyed, and in
        // that case the dismiss below is skipped.
        lifecycleScope.launch {
            // The first attempt passes "" because password is null here. A protected archive
            // answers PasswordRequired, which opens the prompt with its default text.
            val result = BatchDatabaseScanner.scanZipWithPassword(
                this@DatabaseImportActivity, uri, password.orEmpty()
            )
            progress.dismiss()
            when (result) {
                is BatchDatabaseScanner.ZipScanResult.Success -> {
                    // Cleared only on success or error; both password results keep the uri so
                    // askZipPassword can retry it.
                    pendingZipUri = null
                    handleBatchScanResult(result.databases, sourceName = "ZIP-архив")
                }
                is BatchDatabaseScanner.ZipScanResult.PasswordRequired -> {
                    askZipPassword(null)
                }
                is BatchDatabaseScanner.ZipScanResult.InvalidPassword -> {
                    askZipPassword("Неверный пароль. Попробуйте ещё раз.")
                }
                is BatchDatabaseScanner.ZipScanResult.Error -> {
                    pendingZipUri = null
                    Toast.makeText(this@DatabaseImportActivity, result.message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /** Диалог ввода пароля для запароленного ZIP. */
    private fun askZipPassword(errorMessage: String?) {
        // The prompt is rebuilt on each retry; errorMessage replaces the default text, for example
        // after InvalidPassword.
        val input = EditText(this).apply {
            hint = "Пароль от архива"
            inputType =
                android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
            setPadding(32, 24, 32, 24)
        }
        // The positive button gets a null listener here and a real one in the show listener below.
        // A listener set through the builder would close the dialog even when the field is empty.
        val dlg = AlertDialog.Builder(this)
            .setTitle("Архив защищён паролем")
            .setMessage(errorMessage ?: "Введите пароль для распаковки архива.")
            .setView(input)
            .setPositiveButton("Открыть", null)
            .setNegativeButton("Отмена") { _, _ ->
                pendingZipUri = null
                // Cancelling abandons the archive, so temporary files the scanner may have written
                // are removed.
                BatchDatabaseScanner.cleanupTempFiles(this)
            }
            .create()
        dlg.setOnShowListener {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val pwd = input.text?.toString().orEmpty()
                // An empty password keeps the dialog open and shows a toast instead of rescanning.
                if (pwd.isEmpty()) {
                    Toast.makeText(this, "Введите пароль", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // The uri is read at tap time; if it was already cleared, the dialog just closes.
                val uri = pendingZipUri
                if (uri == null) {
                    dlg.dismiss()
                    return@setOnClickListener
                }
                // The dialog is dismissed before rescanning because a wrong password opens a fresh
                // prompt through handleZipScan.
                dlg.dismiss()
                handleZipScan(uri, pwd)
            }
        }
        dlg.show()
    }

    private fun onFolderPicked(treeUri: Uri?) {
        if (treeUri == null) return
        // Берём persistable permission, чтобы прочитать файлы позже
        try {
            contentResolver.takePersistableUriPermission(
                treeUri,
                android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (_: Exception) {
        }
        val found = BatchDatabaseScanner.scanFolder(this, treeUri)
        handleBatchScanResult(found, sourceName = "папка")
    }

    /**
     * Универсальный обработчик результата [BatchDatabaseScanner.scanZipWithPassword] / [BatchDatabaseScanner.scanFolder].
     * Показывает диалог с найденными файлами, позволяет выбрать режим и подтвердить.
     */
    private fun handleBatchScanResult(found: List<BatchDatabaseScanner.FoundDatabase>, sourceName: String) {
        // An empty scan ends the flow here with a toast listing the expected file names, and no
        // state is stored.
        if (found.isEmpty()) {
            Toast.makeText(
                this,
                "В источнике не найдено ни одного файла баз данных.\n" +
                        "Ожидаются: handbook.json, equipment.json, geo_objects.json, production_tasks.json",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Kept so that runBatchImport can look up each selected type's file or uri after the
        // dialog closes.
        pendingBatchFound = found

        // Диалог с чекбоксами для каждого найденного файла + выбор режима
        val dialogView = layoutInflater.inflate(R.layout.dialog_batch_import, null)
        val infoText = dialogView.findViewById<TextView>(R.id.tv_source_info)
        val container = dialogView.findViewById<LinearLayout>(R.id.container_found)
        val rgMode = dialogView.findViewById<RadioGroup>(R.id.rg_mode)

        infoText.text = "Источник: $sourceName · найдено ${found.size}"

        // One checkbox per found type, ordered by enum ordinal and checked by default. The map
        // lets the import button read which types stay checked.
        val checkBoxes = mutableMapOf<DatabaseType, CheckBox>()
        found.sortedBy { it.type.ordinal }.forEach { fdb ->
            val cb = CheckBox(this).apply {
                text = "${fdb.type.displayName}  (${fdb.type.fileName})"
                isChecked = true
                setPadding(0, 4, 0, 4)
            }
            checkBoxes[fdb.type] = cb
            container.addView(cb)
        }

        // As with the password prompt, the positive listener is attached in the show listener so
        // the dialog can stay open when nothing is checked. Cancel clears temporary files and both
        // pending fields.
        val dlg = AlertDialog.Builder(this)
            .setTitle("Импорт баз данных")
            .setView(dialogView)
            .setPositiveButton("Импортировать", null)
            .setNegativeButton("Отмена") { _, _ ->
                BatchDatabaseScanner.cleanupTempFiles(this)
                pendingBatchFound = emptyList()
                pendingZipUri = null
            }
            .create()

        dlg.setOnShowListener {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(ImportRowClickListener(checkBoxes, this, rgMode, dlg, 0))
        }
        dlg.show()
    }

    /** Запуск пачечного импорта с прогрессом и итоговым отчётом. */
    private fun runBatchImport(types: List<DatabaseType>, mode: ImportMode) {
        // The horizontal bar's maximum is the number of selected types.
        val progress = android.app.ProgressDialog(this).apply {
            setTitle("Импорт баз данных")
            setMessage("Обработка...")
            setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL)
            isIndeterminate = false
            max = types.size
            setCancelable(false)
            show()
        }
        // Types are imported one after another. Each one runs on Dispatchers.IO, and its failure
        // becomes an ImportResult with an error, so one bad file does not stop the remaining
        // types.
        lifecycleScope.launch {
            val results = mutableListOf<ImportResult>()
            // The bar shows how many types have finished before the current one starts. For 3
            // types it shows 0, 1, 2 during the loop, and then 3 of 3 after it.
            types.forEachIndexed { index, type ->
                progress.setMessage("Импорт: ${type.displayName}")
                progress.progress = index
                // find returns the first scanned entry with this type. A selected type with no
                // entry is reported as "Файл не найден".
                val found = pendingBatchFound.find { it.type == type }
                if (found == null) {
                    results.add(ImportResult(type, mode, error = "Файл не найден"))
                    return@forEachIndexed
                }
                val r = withContext(Dispatchers.IO) {
                    try {
                        when {
                            // An extracted local file takes precedence over a uri when both are
                            // set. If neither is set, an error result is recorded without calling
                            // the helper.
                            found.file != null -> DatabaseImportHelper.importFile(
                                this@DatabaseImportActivity, type, found.file, mode
                            )
                            found.uri != null -> DatabaseImportHelper.importFromUri(
                                this@DatabaseImportActivity, type, found.uri, mode
                            )
                            else -> ImportResult(type, mode, error = "Источник не указан")
                        }
                    } catch (e: Exception) {
                        ImportResult(type, mode, error = "Ошибка: ${e.message}")
                    }
                }
                results.add(r)
            }
            // Fills the bar (for example, 3 of 3) before the post-import work starts.
            progress.setProgress(types.size)
            // Горячая перезагрузка кеша
            withContext(Dispatchers.IO) {
                // The cache reload runs once for the whole batch, after all types, and any failure
                // in it is swallowed so the report still appears.
                try { DataCacheManager.reload(applicationContext) } catch (_: Exception) {}
            }
            // A notification is sent only for the types whose import succeeded.
            results.filter { it.isSuccess }.forEach { DatabaseImportNotifier.send(this@DatabaseImportActivity, it.type) }
            // Temporary files are removed only after every import has read its source.
            BatchDatabaseScanner.cleanupTempFiles(this@DatabaseImportActivity)
            // Resetting here means a later batch cannot reuse the finished scan.
            pendingBatchFound = emptyList()
            progress.dismiss()
            // Rebinding reruns getFileInfo for every card so they show the new state.
            adapter.notifyDataSetChanged()
            showBatchReport(results)
        }
    }

    /**
     * Builds one entry per result and a total. For example, with added 5, updated 2, skipped 0 and
     * totalAfter 40 the entry reads "+5, обновлено 2  · всего 40". Two successes and one failure
     * end with "Итого: успешно 2, ошибок 1".
     */
    private fun showBatchReport(results: List<ImportResult>) {
        val sb = StringBuilder()
        sb.appendLine("📊 Результат импорта\n")
        var ok = 0
        var fail = 0
        for (r in results) {
            if (r.isSuccess) ok++ else fail++
            val mode = if (r.mode == ImportMode.MERGE) "Дополнить" else "Заменить"
            sb.appendLine("• ${r.type.displayName}  [$mode]")
            if (r.isSuccess) {
                sb.append("   +${r.added}")
                if (r.updated > 0) sb.append(", обновлено ${r.updated}")
                if (r.skipped > 0) sb.append(", пропущено ${r.skipped}")
                sb.appendLine("  · всего ${r.totalAfter}")
            } else {
                sb.appendLine("   ❌ ${r.error}")
            }
        }
        sb.appendLine()
        sb.appendLine("Итого: успешно $ok, ошибок $fail")

        // The neutral button passes the exact report text, with integer case 1, to its listener.
        AlertDialog.Builder(this)
            .setTitle("Импорт завершён")
            .setMessage(sb.toString())
            .setPositiveButton("OK", null)
            .setNeutralButton("Копировать", DatabaseImportClickListener(this, sb.toString(), 1))
            .show()
    }

    private fun onViewDatabase(type: DatabaseType) {
        DatabaseViewerDialog.show(this, type)
    }

    /**
     * Single-file counterpart of runBatchImport. The cache reload and notification run only when
     * the import succeeded, while the progress dismissal, card refresh and result dialog always
     * run.
     */
    private fun performImport(type: DatabaseType, uri: Uri, mode: ImportMode) {
        val progress = android.app.ProgressDialog(this).apply {
            setTitle("Импорт: ${type.displayName}")
            setMessage("Обработка файла...")
            setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER)
            setCancelable(false)
            show()
        }
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                DatabaseImportHelper.importFromUri(this@DatabaseImportActivity, type, uri, mode)
            }
            // Горячая перезагрузка: подтянуть свежие данные в кеш
            if (result.isSuccess) {
                withContext(Dispatchers.IO) {
                    try {
                        ru.caltarel.geotrail.data.local.DataCacheManager.reload(applicationContext)
                    } catch (_: Exception) { }
                }
                DatabaseImportNotifier.send(
                    this@DatabaseImportActivity, type
                )
            }
            progress.dismiss()
            adapter.notifyDataSetChanged()
            showResultDialog(result)
        }
    }

    /**
     * Unlike onCopyBatchReport, this shows no toast after copying.
     */
    private fun copyToClipboard(text: String) {
        val cb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cb.setPrimaryClip(ClipData.newPlainText("Результат импорта", text))
    }

    private fun showResultDialog(result: ImportResult) {
        // A failed result gets a plain dialog with its error, or a fallback text when the error is
        // null, and skips the statistics.
        if (!result.isSuccess) {
            AlertDialog.Builder(this)
                .setTitle("Ошибка импорта")
                .setMessage(result.error ?: "Неизвестная ошибка")
                .setPositiveButton("OK", null)
                .show()
            return
        }

        val sb = StringBuilder()
        sb.appendLine("📊 Результат импорта\n")
        sb.appendLine("Тип: ${result.type.displayName}")
        sb.appendLine("Режим: ${if (result.mode == ImportMode.MERGE) "Дополнить" else "Заменить"}")
        sb.appendLine()
        sb.appendLine("✅ Добавлено: ${result.added}")
        // Updated, skipped and error counts appear only when non-zero, but the added count is
        // always shown.
        if (result.updated > 0) sb.appendLine("🔄 Обновлено: ${result.updated}")
        if (result.skipped > 0) sb.appendLine("⏭ Пропущено дублей: ${result.skipped}")
        if (result.errors > 0) sb.appendLine("❌ Ошибок: ${result.errors}")
        sb.appendLine()
        sb.appendLine("📦 Всего записей: ${result.totalAfter}")

        if (!result.details.isNullOrEmpty()) {
            sb.appendLine()
            // Shows at most 20 details. With 25 details the dialog lists the first 20 and then "…
            // и ещё 5".
            if (result.details.size <= 20) {
                sb.appendLine("📝 Детали:")
                for (d in result.details) sb.appendLine(" • $d")
            } else {
                sb.appendLine("📝 Показаны первые 20 из ${result.details.size}:")
                for (d in result.details.take(20)) sb.appendLine(" • $d")
                sb.appendLine(" … и ещё ${result.details.size - 20}")
            }
        }

        val text = sb.toString()
        // The neutral button copies the same text the dialog shows, through a listener with
        // integer case 0.
        AlertDialog.Builder(this)
            .setTitle("Импорт завершён")
            .setMessage(text)
            .setPositiveButton("OK", null)
            .setNeutralButton("Копировать", DatabaseImportClickListener(this, text, 0))
            .show()
    }

    /**
     * The Up arrow just finishes the activity instead of navigating to a parent.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** The unnamed/ dispatchers' cases; the Function1 ones hand back Unit. */
    companion object {
        /**
         * The return type is Any so the call can fit a Function1 result; the private method
         * returns Unit.
         */
        @JvmStatic
        fun onImportTypeSelected(activity: DatabaseImportActivity, type: DatabaseType): Any = activity.startImportFlow(type)

        @JvmStatic
        fun onViewDatabase(activity: DatabaseImportActivity, type: DatabaseType): Any = activity.onViewDatabase(type)

        /**
         * dialog and which are accepted to match a click callback's signature but are not used.
         */
        @JvmStatic
        fun onMergeModeSelected(activity: DatabaseImportActivity, type: DatabaseType, uri: Uri, dialog: DialogInterface, which: Int) =
            activity.performImport(type, uri, ImportMode.MERGE)

        @JvmStatic
        fun forwardConfirmReplace(activity: DatabaseImportActivity, type: DatabaseType, uri: Uri, dialog: DialogInterface, which: Int) =
            activity.confirmReplace(type, uri)

        @JvmStatic
        fun onReplaceConfirmed(activity: DatabaseImportActivity, type: DatabaseType, uri: Uri, dialog: DialogInterface, which: Int) =
            activity.performImport(type, uri, ImportMode.REPLACE)

        @JvmStatic
        fun onCopyResultClick(activity: DatabaseImportActivity, text: String, dialog: DialogInterface, which: Int) =
            activity.copyToClipboard(text)

        /** The batch report's Копировать; [text] is the report shown. */
        @JvmStatic
        fun onCopyBatchReport(activity: DatabaseImportActivity, text: String, dialog: DialogInterface, which: Int) {
            // Copies the report and confirms with a short toast.
            val cb = activity.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            cb.setPrimaryClip(ClipData.newPlainText("Результат импорта", text))
            Toast.makeText(activity, "Отчёт скопирован", Toast.LENGTH_SHORT).show()
        }

        /** The batch dialog's Импортировать; the dialog stays open while nothing is checked. */
        @JvmStatic
        fun onBatchImportClick(checkBoxes: Map<DatabaseType, CheckBox>, activity: DatabaseImportActivity, rgMode: RadioGroup, dlg: AlertDialog, v: View) {
            // Uses the keys of the boxes still checked; order follows the map's insertion, which
            // is the ordinal order set up in handleBatchScanResult.
            val selected = checkBoxes.filterValues { it.isChecked }.keys
            if (selected.isEmpty()) {
                Toast.makeText(activity, "Выберите хотя бы одну базу", Toast.LENGTH_SHORT).show()
                return
            }
            // Only rb_replace selects REPLACE. Any other id, including -1 when no button is
            // checked, falls back to MERGE.
            val mode = when (rgMode.checkedRadioButtonId) {
                R.id.rb_replace -> ImportMode.REPLACE
                else -> ImportMode.MERGE
            }
            // The batch dialog is dismissed before the import starts, so its progress dialog
            // appears alone.
            dlg.dismiss()
            activity.runBatchImport(selected.toList(), mode)
        }
    }

    /**
     * Адаптер списка карточек баз данных.
     */
    class DatabaseImportAdapter(
        private val items: List<DatabaseType>,
        private val onClick: (DatabaseType) -> Unit,
        private val onView: (DatabaseType) -> Unit
    ) : RecyclerView.Adapter<DatabaseImportAdapter.VH>() {

        /**
         * The list is fixed at construction; the activity refreshes it only with
         * notifyDataSetChanged.
         */
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_database_import_card, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            // Callbacks are re-set on every bind, so a recycled holder always acts on the type it
            // currently shows.
            holder.bind(items[position], onClick, onView)
        }

        /**
         * The child views are looked up once per holder instead of once per bind.
         */
        class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val card: MaterialCardView = itemView.findViewById(R.id.card_root)
            private val ivIcon: ImageView = itemView.findViewById(R.id.iv_icon)
            private val tvTitle: TextView = itemView.findViewById(R.id.tv_title)
            private val tvDescription: TextView = itemView.findViewById(R.id.tv_description)
            private val tvFileInfo: TextView = itemView.findViewById(R.id.tv_file_info)
            private val btnView: ImageButton = itemView.findViewById(R.id.btn_view)
            private val btnImport: ImageButton = itemView.findViewById(R.id.btn_import)

            fun bind(type: DatabaseType, onClick: (DatabaseType) -> Unit, onView: (DatabaseType) -> Unit) {
                ivIcon.setImageResource(type.iconRes)
                tvTitle.text = type.displayName
                tvDescription.text = type.description

                // Recomputed on every bind, which is why the activity's notifyDataSetChanged calls
                // update this text after an import.
                val info = DatabaseImportHelper.getFileInfo(type)
                tvFileInfo.text = info

                // Tapping the card and tapping the import button start the same onClick flow; only
                // the view button uses onView.
                card.setOnClickListener { onClick(type) }
                btnImport.setOnClickListener { onClick(type) }
                btnView.setOnClickListener { onView(type) }
            }
        }
    }
}
