/*
 * Keeps the production tasks reference list. Tasks are read from DataCacheManager, the dropdown at
 * the top narrows the cards to one task, and tasks can be created, edited, deleted or imported
 * from a JSON file. Deleting, and saving through onSaveTaskClick, both end in saveTasks, which
 * rewrites the reference file, reloads the cache, sends DatabaseImportNotifier and calls loadData
 * to redraw. onSaveTaskClick in the companion turns the edit dialog's fields into a task through
 * readItems and dateMillis. ProductionTasksAdapter draws one card per task, and each card has a
 * nested TasksAdapter for its work items.
 */
package ru.caltarel.geotrail.ui.production

import android.app.ProgressDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.databinding.ActivityProductionTasksBinding
import ru.caltarel.geotrail.databinding.DialogEditProductionTaskBinding
import ru.caltarel.geotrail.databinding.ItemProductionTaskBinding
import ru.caltarel.geotrail.ui.dialogs.CreateProductionTaskDialog
import ru.caltarel.geotrail.ui.importer.DatabaseImportHelper
import ru.caltarel.geotrail.ui.importer.DatabaseImportNotifier
import ru.caltarel.geotrail.ui.importer.DatabaseType
import ru.caltarel.geotrail.ui.importer.ImportMode
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.ToastHelper
import unnamed.ErrorLogger
import unnamed.ProductionTaskSaveListener

/**
 * Производственные задания справочника (BD/production_tasks.json): список с видами работ,
 * выбор задания, создание, правка, удаление и импорт из JSON-файла.
 */
class ProductionTasksActivity : AppCompatActivity() {

    private lateinit var binding: ActivityProductionTasksBinding
    /**
     * Tapping a card opens the edit dialog for that task; a long press asks to delete it.
     */
    private val adapter = ProductionTasksAdapter(onClick = { showEditDialog(it) }, onLongClick = { confirmDelete(it) })
    /**
     * Holds the whole cache list, sorted; updateList applies the task filter when it hands rows to
     * the adapter.
     */
    private var tasks: List<ProductionTask> = emptyList()

    /** Задание, выбранное в списке сверху; null — показываются все. */
    private var selectedTaskId: String? = null

    /**
     * Registered as a field so it exists before the activity starts, as the Activity Result API
     * requires; a cancelled pick delivers null and nothing happens.
     */
    private val importPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) importFromFile(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProductionTasksBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Производственные задания"

        binding.rvProductionTasks.layoutManager = LinearLayoutManager(this)
        binding.rvProductionTasks.adapter = adapter
        binding.fabAddTask.setOnClickListener { showEditDialog(null) }
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, MENU_IMPORT, Menu.NONE, "Импорт из файла")
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != MENU_IMPORT) return super.onOptionsItemSelected(item)
        importPicker.launch(arrayOf("application/json", "*/*"))
        return true
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** Перечитывает задания из кеша справочников и обновляет выбор и список. */
    fun loadData() {
        tasks = DataCacheManager.getProductionTasks().sortedWith(UpdateListTaskComparator1<ProductionTask>())
        // A selected task that is no longer in the cache, for example after deletion, falls back
        // to showing all tasks.
        if (tasks.none { it.id == selectedTaskId }) selectedTaskId = null
        // The leading null is the "all tasks" choice, so position 0 clears the filter and each
        // later position is a task in spinner sort order; three tasks give four choices.
        val choices = listOf<ProductionTask?>(null) + tasks.sortedWith(SetupSpinnerTaskComparator1<ProductionTask>())
        binding.spinnerTasks.setAdapter(ArrayAdapter(this, R.layout.item_spinner_task, choices.map { it?.name ?: ALL_TASKS }))
        // Passing false keeps setText from filtering the dropdown; the shown text is the selected
        // task's name or ALL_TASKS.
        binding.spinnerTasks.setText(tasks.firstOrNull { it.id == selectedTaskId }?.name ?: ALL_TASKS, false)
        // The listener indexes the same choices list the adapter was built from, so positions and
        // tasks stay aligned.
        binding.spinnerTasks.setOnItemClickListener { _, _, position, _ -> onTaskSelected(choices[position]) }
        updateList()
    }

    private fun onTaskSelected(task: ProductionTask?) {
        selectedTaskId = task?.id
        updateList()
    }

    private fun updateList() {
        // The active route's task id marks one card with the badge; with no active route no card
        // gets it.
        val activeTaskId = LocalDataManager.getInstance(this).loadActiveRoute()?.productionTaskId
        adapter.submit(tasks.filter { selectedTaskId == null || it.id == selectedTaskId }, activeTaskId)
    }

    fun copyToClipboard(text: String) {
        val cb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cb.setPrimaryClip(ClipData.newPlainText("Производственные задания", text))
    }

    /** Новое задание (task == null) или правка существующего. */
    private fun showEditDialog(task: ProductionTask?) {
        val b = DialogEditProductionTaskBinding.inflate(layoutInflater)
        b.etPzName.setText(task?.name)
        b.etPzBrigade.setText(task?.brigade)
        // A new task's date field starts at the current time.
        b.etPzCreatedAt.setText(DateUtils.formatDate(task?.createdAt ?: System.currentTimeMillis()))
        b.etPzDescription.setText(task?.description)
        b.etPzObject.setText(task?.objectName)
        b.etPzSector.setText(task?.sector)
        b.etPzCreatedAt.setOnClickListener { CreateProductionTaskDialog.onInputClick(b.etPzCreatedAt) }
        b.btnAddTask.setOnClickListener { CreateProductionTaskDialog.onAddItemClick(this, b.containerTasks) }
        task?.tasks?.forEach { item ->
            CreateProductionTaskDialog.onAddItemClick(this, b.containerTasks)
            // onAddItemClick appends a row, so the last child is the one just added; its tag keeps
            // the item's id so readItems reuses that id instead of generating a new one.
            val row = b.containerTasks.getChildAt(b.containerTasks.childCount - 1)
            row.tag = item.id
            row.findViewById<EditText>(R.id.et_task_name).setText(item.name)
            row.findViewById<AutoCompleteTextView>(R.id.actv_task_unit).setText(item.unit, false)
            row.findViewById<EditText>(R.id.et_task_plan).setText(item.planQuantity.toString())
            row.findViewById<EditText>(R.id.et_task_note).setText(item.note)
            row.findViewById<EditText>(R.id.et_task_created_at).setText(DateUtils.formatDate(item.createdAt))
        }
        // A new task starts with one empty work row to fill in.
        if (task == null) CreateProductionTaskDialog.onAddItemClick(this, b.containerTasks)

        val dialog = AlertDialog.Builder(this)
            .setTitle(if (task == null) "Новое производственное задание" else "Правка задания")
            .setView(b.root)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .create()
        // The listener is replaced after show, so a missing name keeps the dialog open.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(ProductionTaskSaveListener(
                b.etPzName, b.etPzBrigade, b.etPzCreatedAt, b.etPzDescription, b.etPzObject, b.etPzSector,
                b.containerTasks, dialog, task, this, true
            ))
        }
        dialog.show()
    }

    /**
     * Builds work items from the rows in order. A row with a blank name is dropped, an untagged
     * row gets a fresh id, plan text that does not parse as a Double becomes 0.0 and a blank note
     * becomes null; three rows with one blank name give two items.
     */
    private fun readItems(container: LinearLayout): List<TaskItem> =
        (0 until container.childCount).map { container.getChildAt(it) }.mapNotNull { row ->
            val name = row.findViewById<EditText>(R.id.et_task_name).text.toString().trim()
            if (name.isEmpty()) return@mapNotNull null
            TaskItem(
                id = row.tag as? String ?: ErrorLogger.generateId(),
                name = name,
                unit = row.findViewById<AutoCompleteTextView>(R.id.actv_task_unit).text.toString().trim(),
                planQuantity = row.findViewById<EditText>(R.id.et_task_plan).text.toString().trim().toDoubleOrNull() ?: 0.0,
                note = row.findViewById<EditText>(R.id.et_task_note).text.toString().trim().ifEmpty { null },
                createdAt = dateMillis(row.findViewById<EditText>(R.id.et_task_created_at).text.toString())
            )
        }

    /**
     * Parses text in the dd.MM.yyyy pattern; text that fails to parse, or parses to null, gives
     * the current time instead.
     */
    private fun dateMillis(text: String): Long =
        runCatching { java.text.SimpleDateFormat("dd.MM.yyyy", Locale.US).parse(text)?.time }.getOrNull()
            ?: System.currentTimeMillis()

    private fun confirmDelete(task: ProductionTask) {
        // Deletion filters the cache's current list by id, not the local sorted copy, and saves
        // the rest.
        AlertDialog.Builder(this)
            .setTitle("Удалить задание?")
            .setMessage("«${task.name}» будет удалено из справочника.")
            .setPositiveButton("Удалить") { _, _ ->
                saveTasks(DataCacheManager.getProductionTasks().filter { it.id != task.id })
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /** Записывает задания в справочник, перечитывает кеш и сообщает об изменении. */
    private fun saveTasks(list: List<ProductionTask>) {
        // The file write and cache reload run on the IO dispatcher; the notification and loadData
        // run on the main thread after both finish, so the redraw reads the reloaded cache.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The whole list is written as JSON, replacing the file's previous content.
                DatabaseImportHelper.getFileFor(DatabaseType.PRODUCTION_TASKS).writeText(Gson().toJson(list))
                DataCacheManager.reload(applicationContext)
            }
            DatabaseImportNotifier.send(this@ProductionTasksActivity, DatabaseType.PRODUCTION_TASKS)
            loadData()
        }
    }

    /** Импорт заданий из JSON-файла со слиянием по id и отчётом. */
    private fun importFromFile(uri: Uri) {
        // The dialog cannot be cancelled, so it stays up while the import runs.
        val progress = ProgressDialog(this).apply {
            setMessage("Импорт заданий...")
            setCancelable(false)
            show()
        }
        lifecycleScope.launch {
            try {
                val json = withContext(Dispatchers.IO) {
                    // openInputStream can return null, which leaves json null and ends in the
                    // read-failed message.
                    contentResolver.openInputStream(uri)?.use { it.bufferedReader(Charsets.UTF_8).readText() }
                }
                if (json == null) {
                    showImportReadFailed(progress, this@ProductionTasksActivity)
                    return@launch
                }
                // This parse only checks that the file holds at least one task; malformed JSON
                // throws here and reaches the catch below. The import itself reads the uri again
                // through importFromUri.
                val incoming: List<ProductionTask>? = Gson().fromJson(json, ProductionTaskListTypeToken().type)
                if (incoming.isNullOrEmpty()) {
                    showImportEmptyFile(progress, this@ProductionTasksActivity)
                    return@launch
                }
                val result = withContext(Dispatchers.IO) {
                    // MERGE mode is passed, and the cache is reloaded on the IO dispatcher right
                    // after the import returns.
                    DatabaseImportHelper.importFromUri(this@ProductionTasksActivity, DatabaseType.PRODUCTION_TASKS, uri, ImportMode.MERGE)
                        .also { DataCacheManager.reload(applicationContext) }
                }
                // An error in the result is rethrown so the same catch shows it as an import
                // error, and no notification is sent.
                result.error?.let { throw IllegalStateException(it) }
                DatabaseImportNotifier.send(this@ProductionTasksActivity, DatabaseType.PRODUCTION_TASKS)
                // Detail lines are followed by the total. With two details the report has three
                // lines, and with no details it starts with an empty line.
                val report = result.details.orEmpty().joinToString("\n") + "\nВсего заданий: ${result.totalAfter}"
                showImportReport(progress, this@ProductionTasksActivity, report)
            } catch (e: Exception) {
                showImportError(progress, this@ProductionTasksActivity, e)
            }
        }
    }

    /** Карточки заданий с вложенным списком видов работ. */
    class ProductionTasksAdapter(
        private val onClick: (ProductionTask) -> Unit,
        private val onLongClick: (ProductionTask) -> Unit
    ) : RecyclerView.Adapter<ProductionTasksAdapter.ViewHolder>() {

        private var items: List<ProductionTask> = emptyList()
        private var activeTaskId: String? = null

        /**
         * Replaces the rows and the active id together and redraws the whole list.
         */
        fun submit(list: List<ProductionTask>, activeId: String?) {
            items = list
            activeTaskId = activeId
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(ItemProductionTaskBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position], items[position].id == activeTaskId)
        }

        inner class ViewHolder(private val b: ItemProductionTaskBinding) : RecyclerView.ViewHolder(b.root) {
            fun bind(task: ProductionTask, active: Boolean) {
                b.tvPzName.text = task.name
                b.tvPzDate.text = "Создано: ${DateUtils.formatDate(task.createdAt)}"
                b.tvPzStatus.text = "Видов работ: ${task.tasks.size}"
                show(b.tvPzObject, task.objectName?.let { "Объект: $it" })
                show(b.tvSector, task.sector?.let { "Участок: $it" })
                show(b.tvBrigade, task.brigade?.let { "Бригада: $it" })
                show(b.tvPzDescription, task.description)
                show(b.tvActiveBadge, if (active) "Активное" else null)
                // A new nested adapter is set on every bind, so a card's expanded work list
                // returns to collapsed when the card is bound again.
                b.rvPzTasks.layoutManager = LinearLayoutManager(b.root.context)
                b.rvPzTasks.adapter = TasksAdapter(task.tasks)
                b.cardView.setOnClickListener { onClick(task) }
                b.cardView.setOnLongClickListener { onLongClick(task); true }
            }

            /**
             * Null or blank text hides the view instead of leaving an empty line.
             */
            private fun show(view: TextView, text: String?) {
                view.text = text
                view.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
            }
        }

        /** Виды работ задания: первые [COLLAPSED] и строка «Показать все». */
        class TasksAdapter(private val tasks: List<TaskItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            private var showAll = false
            /**
             * Example with COLLAPSED at 3: five items show three rows plus the toggle, four in
             * all, and six once expanded. With three or fewer items there is no toggle and every
             * item is shown.
             */
            private val hasToggle get() = tasks.size > COLLAPSED
            private val shown get() = if (showAll || !hasToggle) tasks.size else COLLAPSED

            override fun getItemCount(): Int = shown + if (hasToggle) 1 else 0

            /**
             * Rows before shown are work items (type 0); the single row after them is the toggle
             * (type 1).
             */
            override fun getItemViewType(position: Int): Int = if (position < shown) 0 else 1

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                return if (viewType == 0) {
                    object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_work_task_progress, parent, false)) {}
                } else {
                    ShowAllButtonViewHolder(inflater.inflate(R.layout.item_show_all_button, parent, false))
                }
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is ShowAllButtonViewHolder) {
                    holder.bind()
                    return
                }
                // Here position is below shown, so it indexes tasks directly.
                val item = tasks[position]
                val v = holder.itemView
                v.findViewById<TextView>(R.id.tv_task_name).text = item.name
                v.findViewById<TextView>(R.id.tv_plan).text = "План: ${item.planQuantity} ${item.unit}"
                v.findViewById<TextView>(R.id.tv_task_note).apply {
                    text = item.note
                    visibility = if (item.note.isNullOrBlank()) View.GONE else View.VISIBLE
                }
                v.findViewById<TextView>(R.id.tv_task_date).text = DateUtils.formatDate(item.createdAt)
                // The shared row layout's badge and progress fields stay hidden, because this list
                // shows only the plan.
                listOf(R.id.tv_active_badge, R.id.tv_done, R.id.tv_route_done, R.id.tv_remaining)
                    .forEach { v.findViewById<View>(it).visibility = View.GONE }
            }

            /**
             * Inner so the toggle can flip the adapter's showAll and redraw it.
             */
            inner class ShowAllButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
                fun bind() {
                    val tv = itemView.findViewById<TextView>(R.id.tv_show_all_button)
                    tv.text = if (showAll) "Скрыть" else "Показать все (${tasks.size})"
                    tv.setOnClickListener {
                        showAll = !showAll
                        // Toggling changes the item count, so the whole list is redrawn.
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    companion object {
        private const val MENU_IMPORT = 1
        private const val ALL_TASKS = "Все задания"
        /**
         * Number of work items a card shows before its toggle row.
         */
        private const val COLLAPSED = 3

        /** Кнопка «Сохранить» (unnamed.ProductionTaskSaveListener); dismissOnSave и view не используются. */
        @JvmStatic
        fun onSaveTaskClick(
            nameInput: EditText,
            activity: ProductionTasksActivity,
            container: LinearLayout,
            brigadeInput: EditText,
            task: ProductionTask?,
            dateInput: EditText,
            descriptionInput: EditText,
            objectInput: EditText,
            sectorInput: EditText,
            dismissOnSave: Boolean,
            dialog: AlertDialog,
            view: View?
        ) {
            val name = nameInput.text.toString().trim()
            // An empty name sets the field error and returns without dismissing, so the dialog
            // stays open for correction.
            if (name.isEmpty()) {
                nameInput.error = "Укажите название задания"
                return
            }
            // An edited task keeps its id and brigadeId, while a new one gets a generated id and
            // no brigadeId. Blank text fields are stored as null.
            val edited = ProductionTask(
                id = task?.id ?: ErrorLogger.generateId(),
                name = name,
                brigadeId = task?.brigadeId,
                brigade = brigadeInput.text.toString().trim().ifEmpty { null },
                objectName = objectInput.text.toString().trim().ifEmpty { null },
                sector = sectorInput.text.toString().trim().ifEmpty { null },
                description = descriptionInput.text.toString().trim().ifEmpty { null },
                tasks = activity.readItems(container),
                createdAt = activity.dateMillis(dateInput.text.toString())
            )
            // The dialog closes before saving starts; saveTasks runs asynchronously.
            dialog.dismiss()
            val all = DataCacheManager.getProductionTasks()
            // A new task is appended; otherwise the task replaces the entry with the same id in
            // the cache's current list.
            activity.saveTasks(if (task == null) all + edited else all.map { if (it.id == task.id) edited else it })
        }
    }
}
