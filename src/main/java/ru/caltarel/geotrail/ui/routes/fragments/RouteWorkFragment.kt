/*
 * Shows the production task that the selected route belongs to, with a progress card for each of
 * its works. The route arrives from the activity-scoped RouteViewModel or from setRoute, and every
 * change goes through updateUIWithProgress. That method cancels any earlier load, reads tasks and
 * cached routes on the IO dispatcher, adds up done volumes per work type and hands the results to
 * updateUI on the main thread. A receiver registered between onStart and onStop reruns the same
 * load after a database import. WorkTasksAdapter lists the route's own work first, then a toggle
 * row that reveals the other works of the task.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TaskItem
import ru.caltarel.geotrail.ui.routes.RouteViewModel
import ru.caltarel.geotrail.utils.DateUtils
import ru.caltarel.geotrail.utils.LocationUtils

class RouteWorkFragment : Fragment() {
    
    /**
     * Obtained from requireActivity(), so it is the same instance that other fragments of that
     * activity see.
     */
    private lateinit var viewModel: RouteViewModel
    /**
     * Latest route from setRoute or the LiveData observer; null means nothing is selected and the
     * empty state is shown.
     */
    private var route: RouteModel? = null
    /**
     * True only between onViewCreated and onDestroyView; entry points check it before touching the
     * lateinit views below.
     */
    private var viewCreated = false
    private lateinit var tvPzName: TextView
    private lateinit var tvPzObject: TextView
    private lateinit var tvPzSector: TextView
    private lateinit var tvPzDescription: TextView
    private lateinit var tvPzDate: TextView
    private lateinit var tvPzStatus: TextView
    private lateinit var recyclerTasks: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvPzBrigade: TextView
    /**
     * Updated from the route status and from setRoute; none of the rendering below reads it.
     */
    private var isEditable = true
    /**
     * Keeps registration and unregistration paired across repeated onStart/onStop cycles.
     */
    private var dbImportReceiverRegistered = false
    /**
     * The load that is running; each new load and onDestroyView cancel it, so an older result
     * cannot overwrite a newer one on the screen.
     */
    private var updateJob: Job? = null

    private val dbImportReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // The viewCreated check stops a broadcast from reaching views that are not bound yet
            // or that were already destroyed.
            if (intent?.action == "ru.caltarel.geotrail.DATABASE_IMPORTED" && viewCreated) {
                updateUIWithProgress()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_route_work, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
        // Stops a load that is still running, so its main-thread step cannot touch views that are
        // gone.
        updateJob?.cancel()
    }

    override fun onStart() {
        super.onStart()
        // If context is null, nothing is registered and the flag stays false, so the next onStart
        // tries again.
        if (!dbImportReceiverRegistered) {
            context?.let { ctx ->
                val filter = IntentFilter("ru.caltarel.geotrail.DATABASE_IMPORTED")
                // Not exported, so only broadcasts sent from inside the app reach the receiver.
                ContextCompat.registerReceiver(ctx, dbImportReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
                dbImportReceiverRegistered = true
            }
        }
    }

    override fun onStop() {
        super.onStop()
        if (dbImportReceiverRegistered) {
            // Any exception from unregistering is ignored and the flag is still cleared, so the
            // next onStart registers again.
            try {
                context?.unregisterReceiver(dbImportReceiver)
            } catch (_: Exception) {}
            dbImportReceiverRegistered = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        viewModel = ViewModelProvider(requireActivity())[RouteViewModel::class.java]
        // LiveData delivers values only once viewLifecycleOwner is started, which happens after
        // this method returns, so the views bound below are ready before the first callback.
        viewModel.route.observe(viewLifecycleOwner, ObserverFunctionAdapter { route ->
            this.route = route
            if (route != null) {
                // The route is editable unless its status is exactly "Активный"; a null route
                // keeps the previous value.
                isEditable = route.status != "Активный"
            }
            updateUIWithProgress()
        })

        tvPzName = view.findViewById(R.id.tv_pz_name)
        tvPzObject = view.findViewById(R.id.tv_pz_object)
        tvPzSector = view.findViewById(R.id.tv_pz_sector)
        tvPzDescription = view.findViewById(R.id.tv_pz_description)
        tvPzDate = view.findViewById(R.id.tv_pz_date)
        tvPzStatus = view.findViewById(R.id.tv_pz_status)
        recyclerTasks = view.findViewById(R.id.rv_work_tasks)
        progressBar = view.findViewById(R.id.progress_bar)
        tvPzBrigade = view.findViewById(R.id.tv_pz_brigade)

        // A vertical list: active card, toggle row, then the inactive cards if they are expanded.
        recyclerTasks.layoutManager = LinearLayoutManager(requireContext())

        tvPzName.text = ""
        tvPzName.setTypeface(Typeface.DEFAULT_BOLD)

        // Shows a route that setRoute stored before this view existed; if nothing was stored, the
        // observer fills the screen later.
        route?.let { updateUIWithProgress() }
    }

    /**
     * Used when a caller sets the route directly. Before the view exists it only stores the
     * values, and onViewCreated renders them. Passing null while the view exists stores null but
     * leaves the current screen unchanged.
     */
    fun setRoute(route: RouteModel?, editable: Boolean) {
        this.route = route
        this.isEditable = editable
        if (viewCreated && route != null) {
            updateUIWithProgress()
        }
    }

    /**
     * Shown when there is no route at all. Hides every optional header line and clears the list.
     */
    private fun showEmptyState() {
        tvPzName.text = "Нет выбранного задания"
        tvPzSector.visibility = View.GONE
        tvPzBrigade.visibility = View.GONE
        tvPzObject.text = ""
        tvPzDescription.text = ""
        tvPzDescription.visibility = View.GONE
        tvPzDate.visibility = View.GONE
        tvPzStatus.text = ""
        tvPzStatus.visibility = View.GONE
        recyclerTasks.adapter = null
        progressBar.visibility = View.GONE
        recyclerTasks.visibility = View.VISIBLE
    }

    /**
     * Same layout as showEmptyState with a different title; used when the route lacks a task id or
     * a work type id.
     */
    private fun showNoTaskState() {
        tvPzName.text = "Задание не выбрано"
        tvPzSector.visibility = View.GONE
        tvPzBrigade.visibility = View.GONE
        tvPzObject.text = ""
        tvPzDescription.text = ""
        tvPzDescription.visibility = View.GONE
        tvPzDate.visibility = View.GONE
        tvPzStatus.text = ""
        tvPzStatus.visibility = View.GONE
        recyclerTasks.adapter = null
        progressBar.visibility = View.GONE
        recyclerTasks.visibility = View.VISIBLE
    }

    /**
     * Unlike the two states above, this one leaves the progress bar and list visibility alone; the
     * caller in updateUIWithProgress restores them itself.
     */
    fun showTaskNotFoundState() {
        tvPzName.text = "Задание не найдено"
        tvPzSector.visibility = View.GONE
        tvPzBrigade.visibility = View.GONE
        tvPzObject.text = ""
        tvPzDescription.text = ""
        tvPzDescription.visibility = View.GONE
        tvPzDate.visibility = View.GONE
        tvPzStatus.text = ""
        tvPzStatus.visibility = View.GONE
        recyclerTasks.adapter = null
    }

    /**
     * Central refresh, called by the observer, setRoute, onViewCreated and the import receiver.
     * Null route and missing ids are settled at once on the main thread; otherwise the list is
     * swapped for the progress bar while a coroutine computes per-work progress.
     */
    private fun updateUIWithProgress() {
        // Cancelling first means only the most recent call can reach updateUI.
        updateJob?.cancel()

        val localRoute = route ?: run {
            showEmptyState()
            return
        }

        val productionTaskId = localRoute.productionTaskId
        val workTypeId = localRoute.workTypeId
        // Both ids are needed: the first finds the task and the second marks which work is active.
        if (productionTaskId == null || workTypeId == null) {
            showNoTaskState()
            return
        }

        progressBar.visibility = View.VISIBLE
        recyclerTasks.visibility = View.GONE

        // The cache and local storage reads run on IO, and every view change returns to Main
        // through withContext.
        updateJob = lifecycleScope.launch(Dispatchers.IO) {
            val allTasks = DataCacheManager.getProductionTasks()
            // The id is read again from localRoute, the same snapshot checked above, so it is
            // non-null here.
            val pz = allTasks.find { it.id == localRoute.productionTaskId }
            if (pz == null) {
                withContext(Dispatchers.Main) {
                    showTaskNotFoundState()
                    progressBar.visibility = View.GONE
                    recyclerTasks.visibility = View.VISIBLE
                }
                return@launch
            }

            val localDataManager = LocalDataManager.getInstance(requireContext())
            // Every locally stored route; only those with the same productionTaskId count toward
            // the totals.
            val allRoutes = localDataManager.loadAllRoutesCached()
            // Учитываем только маршруты этого задания
            val pzRoutes = allRoutes.filter { it.productionTaskId == pz.id }

            // Adds up done volume for one work type over the given routes and returns (this
            // route's volume, total volume, 0.0). A finished route that has an actualQuantity and
            // this work type counts that figure; any other route counts the summed volumes of its
            // observation points with this work type. Example: this route has points of 2.0 and
            // 3.0 and another finished route reports 4.0, so the result is (5.0, 9.0, 0.0).
            fun calculateTaskProgress(routes: List<RouteModel>, workTypeId: String, routeId: String): Triple<Double, Double, Double> {
                var routeDone = 0.0
                var totalDone = 0.0
                routes.forEach { route ->
                    val isThisRoute = route.id == routeId
                    val volume = if (route.status == "Завершен" && route.actualQuantity != null && route.workTypeId == workTypeId) {
                        route.actualQuantity ?: 0.0
                    } else {
                        route.observationPoints
                            .filter { it.workTypeId == workTypeId }
                            .sumOf { it.volume }
                    }
                    // Set at most once per call, because route ids are compared with the single
                    // routeId passed in.
                    if (isThisRoute) routeDone = volume
                    totalDone += volume
                }
                return Triple(routeDone, totalDone, 0.0)
            }

            val tasks = pz.tasks
            val taskProgressMap = mutableMapOf<TaskItem, TaskProgressData>()
            tasks.forEach { task ->
                val progress = calculateTaskProgress(pzRoutes, task.id, localRoute.id)
                // Plan minus total done across all routes of the task; a negative value means
                // over-fulfilment. Example: plan 12.0 and total 9.0 leave 3.0, so isDone is false.
                val remaining = task.planQuantity - progress.second
                taskProgressMap[task] = TaskProgressData(
                    task = task,
                    totalDone = progress.second,
                    routeDone = progress.first,
                    remaining = remaining,
                    isDone = remaining <= 0.0,
                    isActive = task.id == localRoute.workTypeId
                )
            }

            // Every task in tasks has an entry keyed by itself, so this keeps pz.tasks
            // order.
            val progressData = tasks.map { taskProgressMap[it]!! }
            // The first work whose id equals the route's work type id, or null if the task has no
            // such work.
            val activeData = progressData.find { it.isActive }
            val inactiveData = progressData.filter { !it.isActive }
            // A task with no works counts as done, so the status line then reads as completed.
            val allDone = progressData.isEmpty() || progressData.all { it.isDone }

            withContext(Dispatchers.Main) {
                // The progress bar is hidden before updateUI runs, so the list shows again
                // whatever updateUI does next.
                progressBar.visibility = View.GONE
                recyclerTasks.visibility = View.VISIBLE
                updateUI(pz, activeData, inactiveData, allDone)
            }
        }
    }
    
    /**
     * Fills the header from the task and installs a new adapter with the computed progress. It
     * returns without changing anything if the route was cleared while the load ran.
     */
    fun updateUI(
        pz: ProductionTask,
        activeData: TaskProgressData?,
        inactiveData: List<TaskProgressData>,
        allDone: Boolean
    ) {
        val route = this.route ?: return

        tvPzName.text = ""
        val labelText = "Задание: "
        val valueText = pz.name
        val fullText = labelText + valueText
        // The label and the name are coloured separately. The label is 9 characters long, so for a
        // name of 5 characters the spans cover 0..9 and 9..14.
        val spannableName = SpannableString(fullText)
        val textSecondaryColor = ContextCompat.getColor(requireContext(), R.color.active_text_secondary)
        val primaryColor = ContextCompat.getColor(requireContext(), R.color.primary)
        spannableName.setSpan(ForegroundColorSpan(textSecondaryColor), 0, labelText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableName.setSpan(ForegroundColorSpan(primaryColor), labelText.length, fullText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        tvPzName.text = spannableName
        tvPzName.setTypeface(Typeface.DEFAULT_BOLD)

        // Unlike sector, brigade and description, this line always stays visible and uses a dash
        // when objectName is null.
        tvPzObject.text = "Объект: ${pz.objectName ?: "—"}"

        val sector = pz.sector
        if (!sector.isNullOrBlank()) {
            tvPzSector.text = "Участок: ${pz.sector}"
            tvPzSector.visibility = View.VISIBLE
        } else {
            tvPzSector.visibility = View.GONE
        }

        val brigade = pz.brigade
        if (!brigade.isNullOrBlank()) {
            tvPzBrigade.text = "Бригада: ${pz.brigade}"
            tvPzBrigade.visibility = View.VISIBLE
        } else {
            tvPzBrigade.visibility = View.GONE
        }

        val description = pz.description
        if (!description.isNullOrBlank()) {
            tvPzDescription.text = "Описание: ${pz.description}"
            tvPzDescription.visibility = View.VISIBLE
        } else {
            tvPzDescription.visibility = View.GONE
        }

        val createdAt = pz.createdAt
        // A timestamp of zero or less hides the date line instead of formatting it.
        if (createdAt > 0) {
            tvPzDate.text = "Дата создания задания: ${DateUtils.formatDate(pz.createdAt)}"
            tvPzDate.visibility = View.VISIBLE
        } else {
            tvPzDate.visibility = View.GONE
        }

        // Создаем адаптер для RecyclerView
        // Передаем данные об активной задаче и список неактивных задач
        // Адаптер автоматически добавит кнопку "Показать" для неактивных задач
        val adapter = WorkTasksAdapter(
            activeData = activeData,
            inactiveData = inactiveData,
            pzId = pz.id,
            currentRouteId = route.id,
            // Нажатие на работу ничего не делает
            onItemClick = { }
        )
        // A fresh adapter on every refresh resets the expand toggle to collapsed.
        recyclerTasks.adapter = adapter

        // Показываем надпись "Задание в работе" только если маршрут активен или завершен
        if (route.status == "Активный" || route.status == "Завершен") {
            // allDone comes from every work of the task, not only the active one.
            tvPzStatus.visibility = View.VISIBLE
            if (allDone) {
                tvPzStatus.text = "✅ Задание выполнено"
                tvPzStatus.setTextColor(
                    ContextCompat.getColor(requireContext(), android.R.color.holo_green_dark)
                )
            } else {
                tvPzStatus.text = "⏳ Задание в работе"
                tvPzStatus.setTextColor(
                    ContextCompat.getColor(requireContext(), R.color.orange_translucent)
                )
            }
        } else {
            tvPzStatus.visibility = View.GONE
        }
    }

    // =========================================
    // Адаптер для списка подработ
    // =========================================
    
    inner class WorkTasksAdapter(
        private val activeData: TaskProgressData?,
        private val inactiveData: List<TaskProgressData>,
        private val pzId: String,
        private val currentRouteId: String?,
        private val onItemClick: (TaskItem) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        
        /**
         * Whether the inactive works are expanded; it changes the item count, so each change needs
         * a data-set notification.
         */
        private var showAll: Boolean = false
        /**
         * View type codes returned by getItemViewType and decoded by onCreateViewHolder.
         */
        private val TYPE_ACTIVE = 0
        private val TYPE_INACTIVE = 1
        private val TYPE_SHOW_ALL_BUTTON = 2
        
        // Получаем список задач для отображения (с учетом showAll и наличия кнопки)
        private fun getDisplayItems(): List<Any> {
            // Built again on every call from the two lists and showAll. Example: an active item
            // with 3 inactive works gives [active, marker] when collapsed and 5 items when
            // expanded. With no inactive works there is no marker, and with no active work the
            // marker comes first.
            val items = mutableListOf<Any>()
            activeData?.let { items.add(it) }
            
            // Кнопка появляется только если есть неактивные задачи
            if (inactiveData.isNotEmpty()) {
                items.add("SHOW_ALL_BUTTON") // Специальный маркер для кнопки
                if (showAll) {
                    items.addAll(inactiveData)
                }
            }
            
            return items
        }
        
        override fun getItemViewType(position: Int): Int {
            val displayItems = getDisplayItems()
            // Any item that is not TaskProgressData is the marker string, so it maps to the button
            // type.
            return when (val item = displayItems[position]) {
                is TaskProgressData -> if (item.isActive) TYPE_ACTIVE else TYPE_INACTIVE
                else -> TYPE_SHOW_ALL_BUTTON // "SHOW_ALL_BUTTON"
            }
        }
        
        override fun getItemCount(): Int {
            return getDisplayItems().size
        }
        
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // Active and inactive rows share one layout; TaskViewHolder.bind applies the
                // styling that differs between them.
                TYPE_ACTIVE, TYPE_INACTIVE -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_work_task_progress, parent, false)
                    TaskViewHolder(view)
                }
                TYPE_SHOW_ALL_BUTTON -> {
                    val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_show_all_button, parent, false)
                    ShowAllButtonViewHolder(view) { toggleShowAll() }
                }
                else -> throw IllegalArgumentException("Unknown view type")
            }
        }
        
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val displayItems = getDisplayItems()
            // The list is rebuilt here with the same showAll as getItemViewType used, so position
            // and holder type agree; the holder checks skip any mismatch.
            when (val item = displayItems[position]) {
                is TaskProgressData -> {
                    if (holder is TaskViewHolder) {
                        holder.bind(item)
                        holder.itemView.setOnClickListener { 
                            onItemClick(item.task)
                        }
                    }
                }
                else -> {
                    // Это маркер кнопки "Показать"
                    if (holder is ShowAllButtonViewHolder) {
                        // Each bind gives the button the current count and state, so its label
                        // always follows the toggle.
                        holder.bind(inactiveData.size, showAll)
                    }
                }
            }
        }
        
        /**
         * Переключает состояние отображения неактивных задач
         */
        fun toggleShowAll() {
            showAll = !showAll
            // A full refresh, because expanding or collapsing adds or removes inactiveData.size
            // rows after the marker.
            notifyDataSetChanged()
        }
        
        /**
         * Устанавливает состояние отображения неактивных задач
         */
        fun setShowAll(show: Boolean) {
            // Only stores the flag; the list shows the new state on its next refresh.
            showAll = show
        }
        
        /**
         * Возвращает текущее состояние отображения неактивных задач
         */
        fun getShowAll(): Boolean = showAll

        /**
         * Converts dp to pixels by truncating the scaled value; 32 dp at density 2.0 gives 64 px.
         */
        private fun Int.dpToPx(context: Context): Int {
            val density = context.resources.displayMetrics.density
            return (this * density).toInt()
        }
        
        /**
         * ViewHolder для кнопки "Показать"
         */
        inner class ShowAllButtonViewHolder(
            itemView: View,
            private val onClick: () -> Unit
        ) : RecyclerView.ViewHolder(itemView) {
            /**
             * Looked up once when the holder is created and reused on every bind.
             */
            private val tvButton: TextView = itemView.findViewById(R.id.tv_show_all_button)
            
            /**
             * Collapsed, the label shows the number of hidden works; expanded, it offers to hide
             * them.
             */
            fun bind(inactiveCount: Int, showAll: Boolean) {
                tvButton.text = if (showAll) {
                    "Скрыть"
                } else {
                    "Показать работы вне тек. маршр. ($inactiveCount)"
                }
                // Set again on every bind; onClick is the toggleShowAll passed in by
                // onCreateViewHolder.
                tvButton.setOnClickListener {
                    onClick()
                }
            }
        }
        
        /**
         * Holds the views of one work card. bind sets text, visibility and styling on every call,
         * so a reused holder keeps nothing from its previous item.
         */
        inner class TaskViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val cardView: MaterialCardView = itemView.findViewById(R.id.card_task)
            val tvTaskName: TextView = itemView.findViewById(R.id.tv_task_name)
            val tvTaskNote: TextView = itemView.findViewById(R.id.tv_task_note)
            val tvTaskDate: TextView = itemView.findViewById(R.id.tv_task_date)
            val tvPlan: TextView = itemView.findViewById(R.id.tv_plan)
            val tvDone: TextView = itemView.findViewById(R.id.tv_done)
            val tvRemaining: TextView = itemView.findViewById(R.id.tv_remaining)
            val tvActiveBadge: TextView = itemView.findViewById(R.id.tv_active_badge)

            /**
             * Badge, colours, margin and progress lines all come from one TaskProgressData.
             */
            fun bind(data: TaskProgressData) {
                val context = itemView.context
                val task = data.task
                val isActive = data.isActive

                tvTaskName.text = task.name

                val note = task.note
                if (!note.isNullOrBlank()) {
                    tvTaskNote.text = "Примечание: ${task.note}"
                    tvTaskNote.visibility = View.VISIBLE
                } else {
                    tvTaskNote.visibility = View.GONE
                }

                val taskCreatedAt = task.createdAt
                // Same rule as the task header: a timestamp of zero or less hides the date.
                if (taskCreatedAt > 0) {
                    tvTaskDate.text = "Дата создания работы: ${DateUtils.formatDate(task.createdAt)}"
                    tvTaskDate.visibility = View.VISIBLE
                } else {
                    tvTaskDate.visibility = View.GONE
                }

                // Показываем плашку для любой работы, в которой есть выполнение
                if (data.totalDone > 0.0) {
                    tvActiveBadge.visibility = View.VISIBLE
                    // isDone means remaining is at or below zero, so an over-fulfilled work also
                    // shows as finished.
                    if (data.isDone) {
                        tvActiveBadge.text = "✅ Выполнена"
                        tvActiveBadge.setTextColor(
                            ContextCompat.getColor(context, android.R.color.holo_green_dark)
                        )
                        tvActiveBadge.setBackgroundColor(Color.TRANSPARENT)
                    } else {
                        tvActiveBadge.text = "🔄 В работе"
                        tvActiveBadge.setTextColor(
                            ContextCompat.getColor(context, R.color.orange_translucent)
                        )
                        tvActiveBadge.setBackgroundColor(Color.TRANSPARENT)
                    }
                    // Padding and background are cleared in both branches, so the badge shows as
                    // plain coloured text.
                    tvActiveBadge.setPadding(0, 0, 0, 0)
                } else {
                    tvActiveBadge.visibility = View.GONE
                }

                // Active and inactive branches set the same properties (colour, typeface,
                // background, stroke, margin), so styles cannot carry over from an earlier bind.
                if (isActive) {
                    // Цвета для активных задач
                    tvTaskName.setTextColor(ContextCompat.getColor(context, R.color.primary))
                    tvTaskName.setTypeface(Typeface.DEFAULT_BOLD)
                    cardView.setCardBackgroundColor(
                        ContextCompat.getColor(context, R.color.active_layer_background)
                    )
                    cardView.strokeColor = ContextCompat.getColor(context, R.color.primary)
                    cardView.strokeWidth = 2
                    // Сбрасываем отступ при изменении стилей
                    val layoutParams = cardView.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.marginStart = 0
                    cardView.layoutParams = layoutParams
                } else {
                    // Цвета для неактивных задач
                    tvTaskName.setTextColor(ContextCompat.getColor(context, R.color.inactive_text_primary))
                    tvTaskName.setTypeface(Typeface.DEFAULT)
                    cardView.setCardBackgroundColor(
                        ContextCompat.getColor(context, R.color.inactive_layer_background)
                    )
                    cardView.strokeColor = ContextCompat.getColor(context, R.color.inactive_text_secondary)
                    cardView.strokeWidth = 1
                    // Добавляем отступ слева для неактивных задач
                    val layoutParams = cardView.layoutParams as ViewGroup.MarginLayoutParams
                    // Inactive cards are indented to set them apart from the active one.
                    layoutParams.marginStart = 32.dpToPx(context)
                    cardView.layoutParams = layoutParams
                }

                tvPlan.text = "План: ${LocationUtils.formatNumber(task.planQuantity)} ${task.unit}"
                // The flag is added with or, which keeps any paint flags already set.
                tvPlan.paintFlags = tvPlan.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                // Если это задание в работе, показываем разделение по текущему маршруту и всему заданию
                val doneText = if (currentRouteId != null && data.routeDone > 0.0) {
                    "В этом маршруте: ${LocationUtils.formatNumber(data.routeDone)} (всего: ${LocationUtils.formatNumber(data.totalDone)}) ${task.unit}"
                } else {
                    "Выполнено: ${LocationUtils.formatNumber(data.totalDone)} ${task.unit}"
                }
                tvDone.text = doneText

                val remainingValue = data.remaining
                val isOver = remainingValue < 0.0
                // A negative remaining value is shown as zero plus the excess. Example: remaining
                // -2.5 gives "Осталось: 0" and an over-fulfilment of 2.5.
                val remainingText = if (isOver) {
                    val overAmount = -remainingValue
                    "Осталось: 0 ${task.unit} • перевыполнено ${LocationUtils.formatNumber(overAmount)} ${task.unit}"
                } else {
                    "Осталось: ${LocationUtils.formatNumber(remainingValue)} ${task.unit}"
                }
                // Done rows, including over-fulfilled ones, are coloured entirely green; only rows
                // that are not done get the red number span below.
                if (data.isDone) {
                    tvRemaining.text = remainingText
                    tvRemaining.setTextColor(
                        ContextCompat.getColor(context, android.R.color.holo_green_dark)
                    )
                } else {
                    val numberPart = LocationUtils.formatNumber(data.remaining)
                    val spannableText = SpannableString(remainingText)
                    // The span covers the first match of the formatted number; the label before it
                    // has no digits, so the match is the remaining amount itself. Example:
                    // remaining 3.0 colours only that number red.
                    val startIndex = remainingText.indexOf(numberPart)
                    val endIndex = startIndex + numberPart.length
                    spannableText.setSpan(
                        ForegroundColorSpan(Color.RED),
                        startIndex,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tvRemaining.text = spannableText
                }
            }
        }
    }
}
