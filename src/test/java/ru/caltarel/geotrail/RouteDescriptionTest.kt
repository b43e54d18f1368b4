/*
 * Tests of the route description screen and the drawer's route actions in main, with routes stored
 * through LocalDataManager. setUp writes a completed template route, t1, into the Routes folder
 * before main starts. Each test opens the description from the new route button or a drawer row,
 * builds the activity from the intent main asked for, and then checks the stored route. Where main
 * must react, the test hands main the screen's result itself and polls the drawer.
 */
package ru.caltarel.geotrail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.google.gson.Gson

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ProductionTask
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.drawing.DrawingActivity
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity

@RunWith(RobolectricTestRunner::class)
class RouteDescriptionTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read on each use from LocalDataManager.getInstance, so the tests query the same store the
     * screens write to.
     */
    private val data get() = LocalDataManager.getInstance(app)
    private lateinit var main: MainActivity

    /**
     * Object, sector and goal here are what a new copied route and a new production task are
     * expected to inherit.
     */
    private val template = RouteModel(
        id = "t1", name = "Шаблон", date = "01.11.2026 09:00", status = "Завершен",
        objectName = "Северный участок", sector = "Сектор А", goal = "Съёмка", executor = "Иванов Иван Иванович"
    )

    @Before
    fun setUp() {
        AppHost.acceptedInstall()
        // Written before startMain so the drawer lists t1 as its only row.
        File(AppHost.geotrail, "Routes").apply { mkdirs() }.resolve("t1.json").writeText(Gson().toJson(template))
        main = AppHost.startMain()
        AppHost.runUntil { !main.initInProgress && main.routesLoaded }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The route description screen main asked for, brought up with its intent. */
    private fun openedDescription(): RouteDescriptionActivity {
        // Main starts the description for a result, which Robolectric does not launch, so the
        // screen is built from that intent and idled until its pages load.
        val started = shadowOf(main).nextStartedActivityForResult
        return Robolectric.buildActivity(RouteDescriptionActivity::class.java, started.intent).setup().get()
            .also { idle() }
    }

    private fun save(screen: RouteDescriptionActivity) {
        // The idle lets the save and finish that the click posts run before the test checks the
        // store.
        screen.findViewById<View>(R.id.btn_save_route).performClick()
        idle()
    }

    private fun drawerRow(position: Int): View {
        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) > position }
        // Fixed measure and layout make the RecyclerView bind holders. Without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 600, 2400)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun newRouteFromTheLastRouteIsSavedAndListed() {
        main.findViewById<View>(R.id.btn_new_route).performClick()
        AppHost.pickItem(0) // "Скопировать из последнего маршрута"
        val screen = openedDescription()
        save(screen)
        // A valid save finishes the screen with RESULT_OK.
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)

        // The new route gets its own id and status Новый, yet copies the template's object and
        // goal.
        val created = data.loadAllRoutes().single { it.id != "t1" }
        assertEquals("Новый" to "Северный участок", created.status to created.objectName)
        assertEquals("Съёмка", created.goal)
        // Main is not sent the result automatically. Handing it the screen's result intent makes
        // it refresh the drawer, which then shows two routes.
        shadowOf(main).receiveResult(Intent(main, RouteDescriptionActivity::class.java), Activity.RESULT_OK, shadowOf(screen).resultIntent)
        AppHost.runUntil { main.findViewById<RecyclerView>(R.id.rv_drawer_routes).adapter!!.itemCount == 2 }
    }

    @Test
    fun descriptionWithoutObjectIsRefused() {
        main.findViewById<View>(R.id.btn_new_route).performClick()
        // A manually filled route has no object, so saving is refused with a toast, the screen
        // stays open and only t1 is stored.
        AppHost.pickItem(2) // "Заполнить вручную"
        val screen = openedDescription()
        save(screen)
        assertFalse(screen.isFinishing)
        assertEquals("Пожалуйста, выберите Объект", ShadowToast.getTextOfLatestToast())
        assertEquals(1, data.loadAllRoutes().size)
    }

    @Test
    fun editedDescriptionAndEquipmentAreSaved() {
        drawerRow(0).performClick()
        val screen = openedDescription()
        screen.findViewById<EditText>(R.id.et_goal).setText("Доизучение обнажений")

        val pager = screen.findViewById<ViewPager2>(R.id.view_pager)
        // The goal is on page 0 and equipment on page 1. Idling creates page 1 before its button
        // is clicked.
        pager.currentItem = 1
        idle()
        screen.findViewById<View>(R.id.fab_add_equipment).performClick()
        idle()
        val search = AppHost.dialog().findViewById<AutoCompleteTextView>(R.id.actv_equipment_search)!!
        fun choose(text: String) {
            search.setText(text)
            // Firing focus loss commits the typed text as the chosen item before the dialog's
            // positive button is pressed.
            search.onFocusChangeListener.onFocusChange(search, false)
            idle()
            AppHost.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        choose("Zeno FLX100 (инв. ИН-0002)") // поверка истекла, комментария нет
        // The refused item is not added, so the saved list holds only the second choice.
        assertEquals("Для просроченного оборудования комментарий обязателен", ShadowToast.getTextOfLatestToast())
        choose("GPSMAP 65s (инв. ИН-0001)")
        save(screen)

        val saved = data.loadRoute("t1")!!
        assertEquals("Доизучение обнажений", saved.goal)
        assertEquals(listOf("ИН-0001"), saved.routeEquipment.map { it.inventoryNumber })
    }

    @Test
    fun editedDescriptionSurvivesRotation() {
        drawerRow(0).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        // Keeping the controller allows recreate, which destroys and rebuilds the activity as a
        // rotation does. The goal typed before it must still be there for the save on the new
        // instance.
        val controller = Robolectric.buildActivity(RouteDescriptionActivity::class.java, started.intent).setup()
        idle()
        controller.get().findViewById<EditText>(R.id.et_goal).setText("Доизучение обнажений")
        save(controller.recreate().get().also { idle() })
        assertEquals("Доизучение обнажений", data.loadRoute("t1")!!.goal)
    }

    @Test
    fun productionTaskCreatedFromTheDescriptionIsSavedAndChosen() {
        drawerRow(0).performClick()
        val screen = openedDescription()
        val task = screen.findViewById<AutoCompleteTextView>(R.id.actv_production_task)
        // The listener is called directly with the last adapter position, the entry that opens the
        // create form.
        task.onItemClickListener.onItemClick(null, null, task.adapter.count - 1, 0) // "+ Создать новое задание"
        val form = AppHost.dialog()
        form.findViewById<EditText>(R.id.et_pz_name)!!.setText("ПЗ-9 Съёмка")
        form.findViewById<EditText>(R.id.et_pz_brigade)!!.setText("Бригада 2")
        form.findViewById<EditText>(R.id.et_task_name)!!.setText("Маршрутная съёмка")
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // After the form is saved, the new task becomes the selected value, and its brigade is
        // filled into the route's brigade field.
        AppHost.runUntil { task.text.toString() == "ПЗ-9 Съёмка" }

        assertEquals("Бригада 2", screen.findViewById<AutoCompleteTextView>(R.id.actv_brigade).text.toString())
        val saved = Gson().fromJson(File(AppHost.geotrail, "BD/production_tasks.json").readText(), Array<ProductionTask>::class.java)
            .single { it.name == "ПЗ-9 Съёмка" }
        // The stored task takes its brigade from the form and its object and sector from the open
        // route.
        assertEquals(listOf("Бригада 2", "Северный участок", "Сектор А"), listOf(saved.brigade, saved.objectName, saved.sector))
    }

    @Test
    fun copyAndDeleteFromTheRouteMenu() {
        data.createRoute(template.copy(id = "n1", name = "Новый маршрут", status = "Новый"))
        // The route was created behind main's back, so the drawer is reloaded explicitly.
        main.loadRoutesIntoDrawer()
        AppHost.runUntil { main.findViewById<RecyclerView>(R.id.rv_drawer_routes).adapter!!.itemCount == 2 }
        // Looks the route up by name among the first count rows, so the test does not depend on
        // the drawer's order.
        fun row(count: Int) = (0 until count).map { drawerRow(it) }
            .single { it.findViewById<TextView>(R.id.tv_route_name).text == "Новый маршрут" }
        row(2).findViewById<View>(R.id.btn_route_menu).performClick()
        AppHost.pickItem(2) // "Копировать"
        // Copy stores a new route named after the source with a copy suffix.
        assertTrue(data.loadAllRoutes().any { it.name == "Новый маршрут (копия)" })

        // The media folder is taken before the delete so its removal can be checked afterwards.
        val media = data.getRouteMediaDir("n1")
        row(3).findViewById<View>(R.id.btn_route_menu).performClick()
        AppHost.pickItem(3) // "Удалить"
        AppHost.dialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(File(data.getRoutesDir(), "n1.json").exists())
        assertFalse(media.exists())
    }

    @Test
    fun pausingTheRecordedActiveRouteRecordsAnotherActiveOne() {
        data.createRoute(template.copy(id = "a1", status = "Активный"))
        data.createRoute(template.copy(id = "a2", status = "Активный"))
        data.updateRoute("a2") { it.copy(status = "Пассивный") }
        // a2 was created last. Once it is set to passive, a1, the other active route, becomes the
        // recorded active route.
        assertEquals("a1", data.getActiveRouteId())
    }

    @Test
    fun pictureAndDrawingAreStoredWithTheRouteAndListed() {
        drawerRow(0).performClick()
        val screen = openedDescription()
        screen.findViewById<ViewPager2>(R.id.view_pager).currentItem = 3
        idle()
        fun addFile(menuPosition: Int, title: String, answer: (Intent) -> Intent) {
            screen.findViewById<View>(R.id.fab_add_file).performClick()
            AppHost.pickItem(menuPosition)
            val request = shadowOf(screen).nextStartedActivityForResult
            shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, answer(request.intent))
            AppHost.enterText(title)
        }
        // A four-byte file, so the length check below shows the copy kept every byte.
        val picture = File(app.cacheDir, "обнажение.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -39)) }
        addFile(3, "Обнажение") { Intent().setData(Uri.fromFile(picture)) } // "Файл"
        addFile(4, "Зарисовка") { drawingRequest -> // "Рисунок"
            val drawing = Robolectric.buildActivity(DrawingActivity::class.java, drawingRequest).setup().get()
            drawing.findViewById<View>(R.id.btn_save).performClick()
            shadowOf(drawing).resultIntent
        }

        val stored = data.loadRoute("t1")!!.files!!
        // Files are stored in the order they were added, each under the title typed for it.
        assertEquals(listOf("Обнажение", "Зарисовка"), stored.map { it.name })
        val dir = File(data.getRouteMediaDir("t1"), "route_files")
        // Each stored path lies in route_files under the route's media folder and is not empty.
        stored.forEach { assertEquals(dir, File(it.path).parentFile); assertTrue(File(it.path).length() > 0) }
        assertEquals(4, File(stored[0].path).length())
        val list = screen.findViewById<RecyclerView>(R.id.rv_route_files)
        // The list shows a header row plus the two files.
        AppHost.runUntil { list.adapter?.itemCount == 3 } // заголовок и два файла
    }
}
