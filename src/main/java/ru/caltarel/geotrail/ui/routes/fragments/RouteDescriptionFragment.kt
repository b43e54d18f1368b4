/*
 * Edits the description fields of one route. setRoute stores the route and copies its name,
 * production task id and work type id into local state, which the dialogs and dropdown callbacks
 * then change; collectData merges the field text and that state back into a RouteModel copy.
 * Choosing a production task fills brigade, object and sector and resets the work type, and while
 * a task is linked the work type must come from its items. Changes of task or work type are
 * reported to a RouteDescriptionActivity host.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import ru.caltarel.geotrail.data.local.DataCacheManager
import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.databinding.FragmentRouteDescriptionBinding
import ru.caltarel.geotrail.plugin.PluginRegistry
import ru.caltarel.geotrail.ui.dialogs.CreateProductionTaskDialog
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.setupDropdown

/**
 * Вкладка «Описание»: название, даты, объект и участок, производственное задание и вид работ,
 * партия, бригада, исполнитель, цель, привязка и комментарий. Списки — из справочников (DataCacheManager)
 * и видов работ плагинов.
 */
class RouteDescriptionFragment : Fragment() {

    companion object {
        private const val CREATE_TASK_OPTION = "+ Создать новое задание"
    }

    /**
     * Set between onCreateView and onDestroyView; methods that touch views return early or skip
     * their work when it is null.
     */
    private var binding: FragmentRouteDescriptionBinding? = null
    private var route: RouteModel? = null
    private var editable = true

    /**
     * Name, task id and work type id live here rather than in route, so edits survive rebinding
     * and reach collectData.
     */
    private var routeName = ""
    private var productionTaskId: String? = null
    private var workTypeId: String? = null

    /** Может вызываться до создания вида: данные применяются в onViewCreated. */
    fun setRoute(route: RouteModel, editable: Boolean) {
        this.route = route
        this.editable = editable
        routeName = route.name
        productionTaskId = route.productionTaskId
        workTypeId = route.workTypeId
        // Binds at once when the view already exists; otherwise onViewCreated does it.
        binding?.let { bind(it, route) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentRouteDescriptionBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onCreateView has just assigned binding, so it is non-null here.
        route?.let { bind(binding!!, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    private fun bind(b: FragmentRouteDescriptionBinding, route: RouteModel) {
        // Uses routeName rather than route.name, so a rename made in the dialog is kept.
        b.tvRouteName.text = routeName
        b.tvDate.text = "Дата: ${route.date}"
        // Start and end dates are hidden when blank; the label text is set either way.
        b.tvStartDate.visibility = if (route.startDate.isNullOrBlank()) View.GONE else View.VISIBLE
        b.tvStartDate.text = "Начало: ${route.startDate}"
        b.tvEndDate.visibility = if (route.endDate.isNullOrBlank()) View.GONE else View.VISIBLE
        b.tvEndDate.text = "Окончание: ${route.endDate}"
        b.containerFinishComment.visibility = if (route.finishComment.isBlank()) View.GONE else View.VISIBLE
        b.tvFinishComment.text = route.finishComment

        b.actvObject.setText(route.objectName, false)
        b.actvSector.setText(route.sector, false)
        b.actvProductionTask.setText(route.productionTask, false)
        b.actvWorkType.setText(route.workType, false)
        b.actvParty.setText(route.party, false)
        b.actvBrigade.setText(route.brigade, false)
        b.actvExecutor.setText(route.executor, false)
        b.etGoal.setText(route.goal)
        b.etBinding.setText(route.binding)
        b.etComment.setText(route.comment)

        if (editable) {
            // Only an editable route gets the rename dialog; the new name goes to routeName and
            // the label.
            b.tvRouteName.setOnClickListener {
                DialogHelper.showTextInputDialog(requireContext(), "Название маршрута", "Название", routeName) { name ->
                    routeName = name
                    b.tvRouteName.text = name
                }.show()
            }
        }
        b.actvObject.setupDropdown(objectNames(), onItemSelected = { onObjectSelected(it) }, editable = editable)
        // The sector and task lists depend on the route's object and the work types on the linked
        // task, so they are built after the object.
        setupSectors(route.objectName)
        setupProductionTasks(route.objectName)
        setupWorkTypes()
        b.actvParty.setupDropdown(emptyList(), editable = editable, allowFreeText = true)
        // Brigade suggestions are the distinct non-blank brigades found on production tasks.
        b.actvBrigade.setupDropdown(
            DataCacheManager.getProductionTasks().mapNotNull { it.brigade?.takeIf(String::isNotBlank) }.distinct(),
            editable = editable,
            allowFreeText = true
        )
        b.actvExecutor.setupDropdown(
            DataCacheManager.getEmployees().sortedWith(SetupExecutorAutocompleteComparator(String.CASE_INSENSITIVE_ORDER)),
            editable = editable,
            allowFreeText = true
        )
        // The watchers are added after the fields are filled, so the initial text does not run
        // them on the first bind.
        b.actvProductionTask.doAfterTextChanged { text ->
            // Text that no longer names the chosen task unlinks it.
            val task = productionTaskId?.let { DataCacheManager.getProductionTaskById(it) }
            // Example: with task "A" linked, typing "A1" unlinks it, clears the work type id and
            // brigade and reports to the host.
            if (task != null && task.name != text.toString()) onProductionTaskCleared()
        }
        b.actvWorkType.doAfterTextChanged { validateWorkType() }
        // These three plain fields are disabled directly; the dropdowns receive editable through
        // setupDropdown.
        for (field in listOf(b.etGoal, b.etBinding, b.etComment)) field.isEnabled = editable
        validateWorkType()
    }

    /** Объекты справочника и объекты производственных заданий, по имени. */
    private fun objectNames(): List<String> =
        (DataCacheManager.getObjects().sortedWith(LoadGeoDataSortedByComparator()).map { it.name } +
            DataCacheManager.getProductionTasks().mapNotNull { it.objectName?.takeIf(String::isNotBlank) })
            .distinct()
            .sortedWith(MergeObjectsComparator1(String.CASE_INSENSITIVE_ORDER))

    private fun onObjectSelected(objectName: String) {
        // A new object clears the sector and rebuilds the sector and task lists for it; the task
        // text is left as it is.
        binding?.actvSector?.setText("", false)
        setupSectors(objectName)
        setupProductionTasks(objectName)
    }

    private fun setupSectors(objectName: String) {
        // Sectors come from the object directory and from tasks of this object, deduplicated and
        // sorted.
        val sectors = (DataCacheManager.getSectorsForObject(objectName).map { it.name } +
            DataCacheManager.getProductionTasks().filter { it.objectName == objectName }.mapNotNull { it.sector?.takeIf(String::isNotBlank) })
            .distinct()
            .sortedWith(SetupSpinnersComparator1(String.CASE_INSENSITIVE_ORDER))
        binding?.actvSector?.setupDropdown(sectors, editable = editable, allowFreeText = true)
    }

    /** Задания объекта (или все, пока объект не выбран) и пункт создания нового. */
    private fun setupProductionTasks(objectName: String) {
        // A task is listed when no object is chosen, when it has no object of its own, or when its
        // object matches; for object "B" that is the tasks of "B" plus tasks without an object.
        val tasks = DataCacheManager.getProductionTasks()
            .filter { objectName.isBlank() || it.objectName.isNullOrBlank() || it.objectName == objectName }
            .sortedWith(SetupProductionTaskSpinnerComparator(String.CASE_INSENSITIVE_ORDER))
        // The create option is appended after the sorted names; a picked name maps to the first
        // task with that name.
        binding?.actvProductionTask?.setupDropdown(
            tasks.map { it.name } + CREATE_TASK_OPTION,
            onItemSelected = { name ->
                if (name == CREATE_TASK_OPTION) askCreateProductionTask()
                else tasks.firstOrNull { it.name == name }?.let { onProductionTaskSelected(it) }
            },
            editable = editable,
            allowFreeText = true
        )
    }

    private fun askCreateProductionTask() {
        val b = binding ?: return
        // Clearing the text runs the watcher, which unlinks a previously linked task.
        b.actvProductionTask.setText("", false)
        CreateProductionTaskDialog.show(
            requireContext(), viewLifecycleOwner.lifecycleScope,
            b.actvObject.text.toString(), b.actvSector.text.toString()
        ) { task -> onProductionTaskCreated(task) }
    }

    private fun onProductionTaskCreated(task: ProductionTask) {
        val b = binding ?: return
        // The list is rebuilt first so the new task is among the choices.
        setupProductionTasks(b.actvObject.text.toString())
        onProductionTaskSelected(task)
    }

    private fun onProductionTaskSelected(task: ProductionTask) {
        val b = binding ?: return
        // The text is set before the new id, so the watcher compares it with the previous task and
        // may unlink that one first; the new id is assigned right after.
        b.actvProductionTask.setText(task.name, false)
        productionTaskId = task.id
        b.actvBrigade.setText(task.brigade.orEmpty(), false)
        // A task's object replaces the chosen one and reloads its sectors; blank values leave the
        // fields alone.
        task.objectName?.takeIf { it.isNotBlank() }?.let { b.actvObject.setText(it, false); setupSectors(it) }
        task.sector?.takeIf { it.isNotBlank() }?.let { b.actvSector.setText(it, false) }
        // A work type is chosen anew from the task's own list.
        workTypeId = null
        b.actvWorkType.setText("", false)
        setupWorkTypes()
        notifyHost()
    }

    private fun onProductionTaskCleared() {
        productionTaskId = null
        workTypeId = null
        // The brigade came from the task, so it is cleared with it; object and sector stay.
        binding?.actvBrigade?.setText("", false)
        setupWorkTypes()
        notifyHost()
    }

    /** Виды работ выбранного задания; без задания — виды работ плагинов. */
    private fun setupWorkTypes() {
        val task = productionTaskId?.let { DataCacheManager.getProductionTaskById(it) }
        // Names come from the linked task's items, or from the plugins when no task is found.
        val names = task?.tasks?.map { it.name } ?: PluginRegistry.allWorkTypeNames()
        // Free text is accepted only without a task; a picked name maps to that item's id, or to
        // null without a task.
        binding?.actvWorkType?.setupDropdown(
            names.sortedWith(ApplyWorkTypeDropdownComparator(String.CASE_INSENSITIVE_ORDER)),
            onItemSelected = { name ->
                workTypeId = task?.tasks?.firstOrNull { it.name == name }?.id
                notifyHost()
            },
            editable = editable,
            allowFreeText = task == null
        )
    }

    /** С заданием вид работ должен быть из его списка. */
    private fun validateWorkType() {
        val b = binding ?: return
        val task = productionTaskId?.let { DataCacheManager.getProductionTaskById(it) }
        val text = b.actvWorkType.text.toString()
        // Empty text passes; with a task whose items are "X" and "Y", the text "Z" sets the error.
        b.tilWorkType.error = if (task != null && text.isNotEmpty() && task.tasks.none { it.name == text }) {
            "Выберите вид работ задания"
        } else null
        // With a task linked, the id follows the text, so unmatched text leaves workTypeId null;
        // without a task the id is kept.
        if (task != null) workTypeId = task.tasks.firstOrNull { it.name == text }?.id
        (activity as? RouteDescriptionActivity)?.onValidationChanged()
    }

    private fun notifyHost() {
        // Validation runs first so the host receives the work type id already matched to the text.
        validateWorkType()
        (activity as? RouteDescriptionActivity)?.onRouteDataChanged(productionTaskId, workTypeId)
    }

    fun hasValidationErrors(): Boolean = binding?.tilWorkType?.error != null

    /** Маршрут с введёнными значениями полей описания. */
    fun collectData(): RouteModel {
        // Without setRoute, a blank route with status "Новый" is the base; fields this tab does
        // not edit keep the base values.
        val base = route ?: RouteModel(id = "", name = "", date = "", status = "Новый")
        // Without a view, only the edited name is applied.
        val b = binding ?: return base.copy(name = routeName)
        return base.copy(
            name = routeName,
            objectName = b.actvObject.text.toString().trim(),
            sector = b.actvSector.text.toString().trim(),
            workType = b.actvWorkType.text.toString().trim(),
            goal = b.etGoal.text.toString().trim(),
            binding = b.etBinding.text.toString().trim(),
            party = b.actvParty.text.toString().trim(),
            brigade = b.actvBrigade.text.toString().trim(),
            executor = b.actvExecutor.text.toString().trim(),
            productionTask = b.actvProductionTask.text.toString().trim(),
            comment = b.etComment.text.toString().trim(),
            productionTaskId = productionTaskId,
            workTypeId = workTypeId
        )
    }

    fun hasUnsavedChanges(original: RouteModel): Boolean {
        val now = collectData()
        // Compares the thirteen fields collectData fills; date, status and the other route fields
        // are not checked.
        return now.name != original.name || now.objectName != original.objectName || now.sector != original.sector ||
            now.workType != original.workType || now.goal != original.goal || now.binding != original.binding ||
            now.party != original.party || now.brigade != original.brigade || now.executor != original.executor ||
            now.productionTask != original.productionTask || now.comment != original.comment ||
            now.productionTaskId != original.productionTaskId || now.workTypeId != original.workTypeId
    }
}
