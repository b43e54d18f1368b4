/*
 * Tests the route info dialog reached from a drawer row: its tab titles, the description text, the
 * statistics and the two graphs. It also checks that a route JSON without the observationPoints
 * array is still listed and that the dialog's neutral button deletes the route. setUp stores one
 * finished route as JSON before MainActivity starts. openInfo lays out the drawer list and clicks
 * that row's info button. showTab selects a tab and collects page texts by walking the dialog's
 * view tree with viewsOf.
 */
package ru.caltarel.geotrail

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout

import com.google.gson.Gson

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteEvent
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.data.model.TrackPoint
import ru.caltarel.geotrail.ui.main.MainActivity
import ru.caltarel.geotrail.ui.map.ProfileView

@RunWith(RobolectricTestRunner::class)
class RouteInfoTest {

    /**
     * A getter, so each access builds a new File for the stored route.
     */
    private val routeFile get() = File(AppHost.geotrail, "Routes/r1.json")
    private lateinit var main: MainActivity

    /** A finished route: five track points a minute and ~100 m apart, two observations, a 15-minute stop. */
    @Before
    fun setUp() {
        // Location permission is granted at install here.
        AppHost.acceptedInstall(grantLocation = true)
        val t0 = 1_796_112_000_000L
        // A 0.0009° latitude step is about 100 m (0.0009 × ~111 km per degree); the fixes are a
        // minute apart with accuracy 5.
        val track = listOf(150.0, 152.0, 155.0, 153.0, 158.0).mapIndexed { i, alt ->
            TrackPoint(latitude = 55.0 + i * 0.0009, longitude = 37.0, altitude = alt, accuracy = 5f, time = t0 + i * 60_000L)
        }
        // The stop lasts 960_000 − 60_000 = 900_000 ms, which is 15 minutes.
        val route = RouteModel(
            id = "r1", name = "Маршрут у реки", date = "01.12.2026 09:50",
            startDate = "01.12.2026 10:00", endDate = "01.12.2026 12:30", status = "Завершен",
            objectName = "Река Быстрая", sector = "Участок 3", workType = "Геологическая съёмка",
            executor = "Иванов Иван Иванович", finishComment = "Работы выполнены",
            actualQuantity = 12.5, actualQuantityUnit = "км",
            trackPoints = track, routeDistance = 4321.0,
            observationPoints = listOf(
                ObservationPoint(id = "p1", name = "Обнажение", latitude = 55.0009, longitude = 37.0, type = "Г"),
                ObservationPoint(id = "p2", name = "Родник", latitude = 55.0027, longitude = 37.0, type = "В")
            ),
            events = listOf(RouteEvent(startTime = t0 + 60_000L, endTime = t0 + 960_000L, type = "Остановка"))
        )
        // The Routes folder is created before writing, because writeText does not create parent
        // folders.
        File(AppHost.geotrail, "Routes").mkdirs()
        routeFile.writeText(Gson().toJson(route))

        main = AppHost.startMain()
        AppHost.runUntil { !main.initInProgress }
    }

    /** Drawer → the route row's info button → the route's info dialog. */
    private fun openInfo(): AlertDialog {
        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        // The route list must show exactly the one stored route before its row is laid out at
        // 600×1200 and bound.
        AppHost.runUntil { (list.adapter?.itemCount ?: 0) == 1 }
        list.measure(0, 0); list.layout(0, 0, 600, 1200)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btn_info_route).performClick()
        return AppHost.dialog()
    }

    /**
     * Pre-order walk: the view itself comes first if it is of the class, then each child subtree
     * in child order.
     */
    private fun <T : View> viewsOf(view: View, cls: Class<T>): List<T> =
        (if (cls.isInstance(view)) listOf(cls.cast(view)!!) else emptyList()) +
            ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { viewsOf(g.getChildAt(it), cls) } } ?: emptyList())

    /** Selects the tab named [title] and returns the texts of the text pages bound so far. */
    private fun showTab(dialog: AlertDialog, title: String): List<String> {
        val tabs = dialog.findViewById<TabLayout>(R.id.tab_layout)!!
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.single { it.text == title }.select()
        AppHost.runUntil { true }
        // This collects every page text view attached to the dialog, which can include pages bound
        // for other tabs; callers therefore pick with contains or single.
        return viewsOf(dialog.window!!.decorView, TextView::class.java)
            .filter { it.id == R.id.tv_page_content }.map { it.text.toString() }
    }

    @Test
    fun infoButtonShowsDescriptionStatisticsAndGraphs() {
        val dialog = openInfo()
        val tabs = dialog.findViewById<TabLayout>(R.id.tab_layout)!!
        assertEquals(listOf("О маршруте", "Статистика", "Точки наблюдения", "События", "Графики"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        // The expected text lists one label per line in a fixed order.
        val pages = showTab(dialog, "О маршруте")
        assertTrue(pages.joinToString("\n---\n"), pages.contains("""
            Название: Маршрут у реки
            Создан: 01.12.2026 09:50
            Начат: 01.12.2026 10:00
            Завершён: 01.12.2026 12:30
            Статус: Завершен
            Объект: Река Быстрая
            Участок: Участок 3
            Вид работ: Геологическая съёмка
            Исполнитель: Иванов Иван Иванович
            Фактический объём: 12.5 км
            Комментарий к завершению: Работы выполнены
        """.trimIndent()))

        val stats = showTab(dialog, "Статистика").single { it.startsWith("Точек трека") }
        assertTrue(stats, stats.contains("Точек трека: 5\nТочек наблюдения: 2\n"))
        // The total is 12:30 − 10:00 = 2h 30min, from the start and end dates rather than the
        // creation time; subtracting the 15-minute stop gives 2h 15min of movement.
        assertTrue(stats, stats.contains("Общая длительность: 2ч 30мин\nДлительность событий: 0ч 15мин\nЧистое время движения: 2ч 15мин"))

        showTab(dialog, "Графики")
        // The graphs tab must hold two ProfileView instances.
        assertEquals(2, viewsOf(dialog.window!!.decorView, ProfileView::class.java).size)
    }

    /** A route stored without the observation points array is listed beside the others. */
    @Test
    fun routeStoredWithoutObservationPointsIsListed() {
        // The route is serialised with Gson, then observationPoints is removed from the JSON
        // object so the stored file lacks that array.
        val stored = Gson().toJsonTree(RouteModel(id = "r2", name = "Старый маршрут", date = "01.11.2026 09:00", status = "Завершен"))
        File(AppHost.geotrail, "Routes/r2.json").writeText(stored.asJsonObject.apply { remove("observationPoints") }.toString())
        main.loadRoutesIntoDrawer()
        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        // The wait for a second row is the test's only check.
        AppHost.runUntil { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun deleteButtonRemovesTheRoute() {
        // The neutral button deletes the route; the drawer must then be empty and the JSON file
        // gone.
        openInfo().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        val list = main.findViewById<RecyclerView>(R.id.rv_drawer_routes)
        AppHost.runUntil { list.adapter!!.itemCount == 0 }
        assertFalse(routeFile.exists())
    }
}
