/*
 * A screen that creates a new route or edits a stored one across four tabs, and shows a route with
 * status "Активный" read-only. In onCreate it works out the route to show: from the ViewModel,
 * from LocalDataManager storage, or as a new draft that may be filled from a template route. It
 * then builds the pager and keeps that route as the baseline for spotting changes. A Runnable
 * polls every 300 ms while the screen is resumed to turn the save button on or off by comparing
 * the description and equipment fragments with that baseline. saveRoute checks the fields, then
 * creates or updates the stored route, returns ROUTE_ID as the result and finishes.
 */
package ru.caltarel.geotrail.ui.routes

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.RouteEquipment
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.routes.adapters.RouteDescriptionPagerAdapter
import ru.caltarel.geotrail.ui.routes.fragments.RouteDescriptionFragment
import ru.caltarel.geotrail.ui.routes.fragments.RouteEquipmentFragment
import ru.caltarel.geotrail.utils.DateUtils

import unnamed.ErrorLogger

/**
 * Экран создания/редактирования описания маршрута с вкладками:
 * - Описание
 * - Оборудование
 * - Вид работ
 * - Файлы
 */
class RouteDescriptionActivity : AppCompatActivity() {

    /**
     * Storage the route is loaded from and written to; it is assigned in onCreate before any other
     * use.
     */
    private lateinit var localDataManager: LocalDataManager
    /**
     * Holds the route being edited and takes priority over storage when the screen is recreated.
     */
    private lateinit var viewModel: RouteViewModel
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    /**
     * Created in setupTabs; fragments 0 (description) and 1 (equipment) are fetched from it with
     * safe casts, so before they exist the checks simply see null.
     */
    private lateinit var pagerAdapter: RouteDescriptionPagerAdapter

    /**
     * Null means the route is not yet stored; together with isNewRoute it decides between create
     * and update.
     */
    private var routeId: String? = null
    private var isNewRoute = false
    private var initialRouteName: String? = null
    /**
     * existingRoute is what the tabs display; originalRoute is the baseline the change checks
     * compare against.
     */
    private var existingRoute: RouteModel? = null
    private var originalRoute: RouteModel? = null
    /**
     * Set only in saveRoute, right before finish(), so the cancel toast in exitActivity is skipped
     * after a successful create.
     */
    private var isSaved = false

    // Флаг: true — редактирование разрешено; false — только просмотр (маршрут «Активный»)
    private var isEditable: Boolean = true

    // Периодически обновляем состояние кнопки «Сохранить»
    private val saveButtonHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself after each check, so the loop runs until onPause removes it from the
     * handler.
     */
    private val saveButtonUpdater = object : Runnable {
        override fun run() {
            updateSaveButtonState()
            saveButtonHandler.postDelayed(this, 300) // проверяем изменения каждые 300 мс
        }
    }

    /**
     * Leaves without saving; the "creation cancelled" toast appears only for a new route that
     * never got an id.
     */
    private fun exitActivity() {
        // Если новый маршрут так и не был сохранён — сообщаем об отмене создания
        if (!isSaved && isNewRoute && routeId == null) {
            Toast.makeText(this, "Создание маршрута отменено", Toast.LENGTH_SHORT).show()
        }
        finish()
    }

    /**
     * Must run after isEditable and existingRoute are settled, because the adapter receives both
     * when it is built.
     */
    private fun setupTabs() {
        tabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)

        pagerAdapter = RouteDescriptionPagerAdapter(this, existingRoute, isEditable)
        viewPager.adapter = pagerAdapter

        // Titles follow the adapter positions; any position above 3 gets an empty title.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> "Описание"
                1 -> "Оборуд."
                2 -> "Вид работ"
                3 -> "Файлы"
                else -> ""
            }
        }.attach()
    }

    private fun setupSaveButton() {
        updateSaveButtonState()
        findViewById<MaterialButton>(R.id.btn_save_route).setOnClickListener {
            saveRoute()
        }
    }

    /**
     * With no baseline, everything counts as changed, so Back always asks for confirmation.
     * Otherwise it reports a change if either fragment differs from the baseline; a fragment that
     * is not created yet counts as unchanged.
     */
    private fun hasAnyUnsavedChanges(): Boolean {
        val original = originalRoute ?: return true // нет исходных данных для сравнения

        val descriptionFragment = pagerAdapter.getFragment(0) as? RouteDescriptionFragment
        val equipmentFragment = pagerAdapter.getFragment(1) as? RouteEquipmentFragment

        return (descriptionFragment?.hasUnsavedChanges(original) == true) ||
                (equipmentFragment?.hasUnsavedChanges(original) == true)
    }

    /**
     * Without the description fragment, nothing is saved. A missing equipment fragment saves an
     * empty equipment list.
     */
    private fun saveRoute() {
        val descriptionFragment = pagerAdapter.getFragment(0) as? RouteDescriptionFragment ?: return
        val equipmentFragment = pagerAdapter.getFragment(1) as? RouteEquipmentFragment

        val updatedRoute = descriptionFragment.collectData()
        val updatedEquipment = equipmentFragment?.equipmentList ?: emptyList()

        // Проверяем обязательные поля
        if (updatedRoute.objectName.isBlank()) {
            // Checks run in order and the first failure stops the save. An empty object name
            // blocks it without switching tabs.
            Toast.makeText(this, "Пожалуйста, выберите Объект", Toast.LENGTH_SHORT).show()
            return
        }

        // Если задание выбрано из справочника (есть productionTaskId),
        // вид работ тоже должен быть выбран (есть workTypeId).
        if (!updatedRoute.productionTaskId.isNullOrBlank() &&
            updatedRoute.workTypeId.isNullOrBlank()) {
            // Example: productionTaskId "t1" with workTypeId null or blank fails here and jumps to
            // the Description tab.
            Toast.makeText(this, "Выбрано производственное задание — укажите вид работ", Toast.LENGTH_LONG).show()
            viewPager.currentItem = 0
            return
        }

        // Задание набрано вручную (productionTask не пустой), но productionTaskId пустой —
        // значит оно не выбрано из списка. Предупреждаем и переходим на вкладку «Описание».
        if (updatedRoute.productionTask.isNotBlank() && updatedRoute.productionTaskId.isNullOrBlank()) {
            // Reached when task text was typed but no productionTaskId was picked; that case is
            // rejected the same way.
            Toast.makeText(
                this,
                "Задание «${updatedRoute.productionTask}» не найдено. " +
                        "Выберите из списка или создайте новое.",
                Toast.LENGTH_LONG
            ).show()
            viewPager.currentItem = 0
            return
        }

        // Определяем: создание нового или обновление существующего
        if (isNewRoute && routeId == null) {
            // Создание нового маршрута через LocalDataManager
            val newRoute = RouteModel(
                id = ErrorLogger.generateId(),
                name = updatedRoute.name,
                date = updatedRoute.date,
                status = "Новый",
                objectName = updatedRoute.objectName,
                sector = updatedRoute.sector,
                workType = updatedRoute.workType,
                goal = updatedRoute.goal,
                binding = updatedRoute.binding,
                party = updatedRoute.party,
                brigade = updatedRoute.brigade,
                executor = updatedRoute.executor,
                productionTask = updatedRoute.productionTask,
                comment = updatedRoute.comment,
                routeEquipment = updatedEquipment,
                productionTaskId = updatedRoute.productionTaskId,
                workTypeId = updatedRoute.workTypeId,
                actualQuantity = updatedRoute.actualQuantity
            )

            // The stored route gets a new id from ErrorLogger.generateId() and status "Новый", and
            // actualQuantity comes from the form. The id is kept in routeId and returned as the
            // ROUTE_ID result.
            localDataManager.createRoute(newRoute)
            routeId = newRoute.id

            isSaved = true // Маркируем как сохранённый
            setResult(RESULT_OK, Intent().putExtra("ROUTE_ID", routeId))
            Toast.makeText(this, "Маршрут создан и сохранён", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            // Обновление существующего
            routeId?.let { id ->
                localDataManager.updateRoute(id) { currentRoute ->
                    // Переносим только редактируемые поля, остальные остаются из хранилища
                    currentRoute.copy(
                        name = updatedRoute.name,
                        date = updatedRoute.date,
                        objectName = updatedRoute.objectName,
                        sector = updatedRoute.sector,
                        workType = updatedRoute.workType,
                        goal = updatedRoute.goal,
                        binding = updatedRoute.binding,
                        party = updatedRoute.party,
                        brigade = updatedRoute.brigade,
                        executor = updatedRoute.executor,
                        productionTask = updatedRoute.productionTask,
                        comment = updatedRoute.comment,
                        routeEquipment = updatedEquipment,
                        productionTaskId = updatedRoute.productionTaskId,
                        workTypeId = updatedRoute.workTypeId
                    )
                }
                // The update copies only the listed fields onto the stored route, so status, id
                // and actualQuantity keep their stored values. If routeId is null here (not a new
                // route), nothing is written and the screen stays open.
                isSaved = true // Маркируем как сохранённый
                setResult(RESULT_OK, Intent().putExtra("ROUTE_ID", routeId))
                Toast.makeText(this, "Маршрут сохранён", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside; "Остаться" only closes the dialog, and "Выйти" goes
     * through exitActivity.
     */
    private fun showUnsavedChangesDialog() {
        AlertDialog.Builder(this)
            .setTitle("Несохранённые данные")
            .setMessage("Внесённые изменения не сохранены. Выйти без сохранения?")
            .setPositiveButton("Выйти") { _, _ ->
                exitActivity()
            }
            .setNegativeButton("Остаться", null)
            .setCancelable(false)
            .show()
    }

    /**
     * Lets the save button update at once instead of waiting for the next 300 ms tick.
     */
    fun onValidationChanged() {
        updateSaveButtonState()
    }

    /**
     * Order matters: validation errors, then read-only mode, then new-route mode, then the change
     * comparison. For example, a new route with a validation error stays disabled. Disabled
     * buttons are also dimmed to 0.4 alpha.
     */
    private fun updateSaveButtonState() {
        val saveButton = findViewById<MaterialButton>(R.id.btn_save_route) ?: return
        val descriptionFragment = pagerAdapter.getFragment(0) as? RouteDescriptionFragment

        // Валидация — всегда имеет приоритет
        if (descriptionFragment?.hasValidationErrors() == true) {
            saveButton.isEnabled = false
            saveButton.alpha = 0.4f
            return
        }

        // Режим только для чтения — кнопка неактивна
        if (!isEditable) {
            saveButton.isEnabled = false
            saveButton.alpha = 0.4f
            return
        }

        // Новый маршрут — всегда активна (нечего сравнивать)
        if (isNewRoute && routeId == null) {
            saveButton.isEnabled = true
            saveButton.alpha = 1.0f
            return
        }

        // An existing route with no baseline cannot be compared, so saving stays disabled.
        val original = originalRoute ?: run {
            saveButton.isEnabled = false
            saveButton.alpha = 0.4f
            return
        }

        val equipmentFragment = pagerAdapter.getFragment(1) as? RouteEquipmentFragment

        val hasChanges = (descriptionFragment?.hasUnsavedChanges(original) == true) ||
                (equipmentFragment?.hasUnsavedChanges(original) == true)

        // The button turns on only when a fragment reports a difference; reverting an edit turns
        // it off again on the next poll.
        saveButton.isEnabled = hasChanges
        saveButton.alpha = if (hasChanges) 1.0f else 0.4f
    }

    /**
     * After recreation, routeId, IS_NEW and ROUTE_NAME come from the saved Bundle; otherwise they
     * come from the launching intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route_description)

        localDataManager = LocalDataManager.getInstance(this)
        viewModel = ViewModelProvider(this)[RouteViewModel::class.java]

        // Восстановление сохранённого состояния
        if (savedInstanceState != null) {
            routeId = savedInstanceState.getString("ROUTE_ID")
            isNewRoute = savedInstanceState.getBoolean("IS_NEW", false)
            initialRouteName = savedInstanceState.getString("ROUTE_NAME")

            // Восстанавливаем маршрут
            routeId?.let {
                originalRoute = localDataManager.loadRoute(it)
                // The ViewModel's copy wins over the reloaded one, so edits held there survive
                // recreation, while the baseline is fresh from storage.
                existingRoute = viewModel.route.value ?: originalRoute
                viewModel.setRoute(existingRoute)
            }
        } else {
            routeId = intent.getStringExtra("ROUTE_ID")
            isNewRoute = intent.getBooleanExtra("IS_NEW", false)
            initialRouteName = intent.getStringExtra("ROUTE_NAME")
        }

        // Проверяем, есть ли уже загруженный маршрут в ViewModel
        if (existingRoute == null) {
            // Reached on first launch, or on recreation with no routeId; a route already in the
            // ViewModel is reused before storage or template.
            viewModel.route.value?.let {
                existingRoute = it
            } ?: run {
                val id = routeId
                if (id != null) {
                    // Загружаем маршрут из хранилища
                    existingRoute = localDataManager.loadRoute(id)
                } else if (isNewRoute) {
                    // Новый маршрут, возможно по шаблону
                    val currentDate = DateUtils.getCurrentDateTime()
                    // The template supplies descriptive fields and equipment; the comment is
                    // always blank, and the name and date come from the intent and the current
                    // time.
                    val templateRouteId = intent.getStringExtra("TEMPLATE_ROUTE_ID")
                    val templateRoute = templateRouteId?.let {
                        localDataManager.loadRoute(it)
                    }

                    // This draft gets its own generated id, which is not the id saveRoute stores
                    // the route under.
                    existingRoute = RouteModel(
                        id = ErrorLogger.generateId(),
                        name = initialRouteName ?: "Новый маршрут",
                        date = currentDate,
                        status = "Новый",
                        objectName = templateRoute?.objectName ?: "",
                        sector = templateRoute?.sector ?: "",
                        workType = templateRoute?.workType ?: "",
                        goal = templateRoute?.goal ?: "",
                        binding = templateRoute?.binding ?: "",
                        party = templateRoute?.party ?: "",
                        brigade = templateRoute?.brigade ?: "",
                        executor = templateRoute?.executor ?: "",
                        productionTask = templateRoute?.productionTask ?: "",
                        comment = "",
                        routeEquipment = templateRoute?.routeEquipment ?: emptyList(),
                        productionTaskId = templateRoute?.productionTaskId,
                        workTypeId = templateRoute?.workTypeId
                    )
                }

                // Устанавливаем маршрут в ViewModel
                existingRoute?.let {
                    viewModel.setRoute(it)
                }
            }
        }

        // Активный маршрут открывается только для просмотра
        val isActive = existingRoute?.status == "Активный"
        // The status read here decides read-only mode for the whole session; isEditable is passed
        // to the adapter and also blocks the save button.
        isEditable = !isActive
        if (isActive) {
            Toast.makeText(
                this,
                "Режим просмотра: пока маршрут активен, его описание нельзя изменить",
                Toast.LENGTH_LONG
            ).show()
        }

        // Создаём вкладки с учётом флага isEditable
        setupTabs()

        // Устанавливаем данные маршрута во фрагменты
        existingRoute?.let { route ->
            pagerAdapter.updateRoute(route)
        }

        // Сохраняем исходное значение для сравнения
        originalRoute = originalRoute ?: existingRoute

        // Called after originalRoute is set, so the first button check already has a baseline.
        setupSaveButton()

        // Обработчик кнопки «Назад» (системной и с жестов)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Handles both the system Back button and the back gesture; the callback stays
            // enabled, so default back handling never runs.
            override fun handleOnBackPressed() {
                if (hasAnyUnsavedChanges()) showUnsavedChangesDialog()
                else exitActivity()
            }
        })
    }

    /**
     * Обновляет в ViewModel идентификаторы производственного задания и вида работ.
     */
    fun onRouteDataChanged(productionTaskId: String?, workTypeId: String?) {
        // Changes only the ViewModel copy; storage is touched only by saveRoute or
        // updateEquipment. A null route stays null.
        viewModel.updateRoute { currentRoute ->
            currentRoute?.copy(
                productionTaskId = productionTaskId,
                workTypeId = workTypeId
            )
        }
    }

    /**
     * Сохраняет оборудование маршрута в хранилище и ViewModel.
     */
    fun updateEquipment(equipment: List<RouteEquipment>) {
        // Writes to storage at once, not on Save, and only when the route already has an id; for
        // an unsaved new route nothing happens.
        routeId?.let { id ->
            // Обновляем в хранилище через LocalDataManager
            localDataManager.updateRoute(id) { currentRoute ->
                currentRoute.copy(routeEquipment = equipment)
            }
            // Обновляем ViewModel
            viewModel.updateRoute { route ->
                route?.copy(routeEquipment = equipment)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Polling starts on resume; the Runnable does its first check as soon as the main looper
        // runs it.
        saveButtonHandler.post(saveButtonUpdater)
    }

    override fun onPause() {
        super.onPause()
        // Stopping here keeps the loop from running while the screen is in the background.
        saveButtonHandler.removeCallbacks(saveButtonUpdater)
    }

    /**
     * Only the id, the new flag and the initial name are saved; route contents are rebuilt from
     * storage and the ViewModel.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Сохраняем состояние экрана
        outState.putString("ROUTE_ID", routeId)
        outState.putBoolean("IS_NEW", isNewRoute)
        outState.putString("ROUTE_NAME", initialRouteName)
    }
}
