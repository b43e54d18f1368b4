/*
 * Builds and shows a tabbed dialog describing one route, with a close button and a delete button
 * that passes the route to the caller's callback. show reloads the route by id, inflates the
 * layout, wires a ViewPager2 adapter and a TabLayoutMediator, then sizes and displays the dialog.
 * createPagerAdapter gives the adapter callbacks for opening points and files and for deleting
 * point and route files. After a successful delete these callbacks call configureTabs, which
 * reloads the route and replaces both the adapter and the mediator. The current mediator is shared
 * through a Ref.ObjectRef, so callbacks created before it existed can still detach it later.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import java.io.File
import kotlin.jvm.internal.Ref
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.LocalDataManager
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.common.PageType
import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter
import ru.caltarel.geotrail.utils.DialogHelper
import ru.caltarel.geotrail.utils.FileUtils
import ru.caltarel.geotrail.utils.PointFileManager
import ru.caltarel.geotrail.utils.RouteFileManager
import ru.caltarel.geotrail.utils.ToastHelper

/**
 * RouteInfoDialog — диалог информации о маршруте.
 *
 * Отображает детальную информацию о маршруте по вкладкам.
 */
class RouteInfoDialog(
    private val activity: AppCompatActivity,
    private val route: RouteModel,
    private val onOpenPoint: (String, ObservationPoint) -> Unit,
    private val onDeleteRoute: (RouteModel) -> Unit
) {

    /**
     * Data source used both when the dialog opens and after each deletion, to fetch the stored
     * route by its id.
     */
    private val localDataManager = LocalDataManager.getInstance(activity)

    /**
     * Falls back to the route given to the constructor when loadRoute returns null, so the dialog
     * still opens for a route that is not stored.
     */
    fun show() {
        // Получаем актуальные данные маршрута
        val currentRoute = localDataManager.loadRoute(route.id) ?: route

        val content = LayoutInflater.from(activity).inflate(R.layout.dialog_route_details, null)
        val tabLayout = content.findViewById<TabLayout>(R.id.tab_layout)
        val viewPager = content.findViewById<ViewPager2>(R.id.view_pager)

        tabLayout.tabMode = TabLayout.MODE_SCROLLABLE

        // The holder is created empty before the adapter, because the adapter's delete callbacks
        // need the mediator, which can only be built once the adapter is set. It is filled right
        // after attach.
        val mediatorRef = Ref.ObjectRef<TabLayoutMediator>()

        val adapter = createPagerAdapter(currentRoute, viewPager, tabLayout, mediatorRef)
        viewPager.adapter = adapter

        // Tab titles come from the adapter's page list. getOrNull returns null for a position
        // outside that list, which falls through to the empty label.
        val mediator = TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            val pageType = adapter.pages.getOrNull(position)
            tab.text = when (pageType) {
                PageType.INFO -> "О маршруте"
                PageType.STATS -> "Статистика"
                PageType.POINTS -> "Точки наблюдения"
                PageType.FILES -> "Файлы точек"
                PageType.FILES_ROUTE -> "Файлы маршрута"
                PageType.EVENTS -> "События"
                PageType.GRAPHS -> "Графики"
                PageType.PLUGINS -> "Плагины"
                else -> ""
            }
        })
        // attach has to run after viewPager.adapter is assigned, since the mediator reads that
        // adapter to create the tabs.
        mediator.attach()
        mediatorRef.element = mediator

        tabLayout.setTabTextColors(
            ContextCompat.getColor(activity, android.R.color.white),
            ContextCompat.getColor(activity, R.color.secondary)
        )
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(activity, R.color.secondary))

        val dialog = AlertDialog.Builder(activity)
            .setTitle(currentRoute.name)
            .setView(content)
            .setPositiveButton("Закрыть", null)
            .setNeutralButton("Удалить") { _, _ ->
                onDeleteRoute(currentRoute)
            }
            .create()

        // Устанавливаем фиксированную высоту содержимого диалога
        val displayMetrics = activity.resources.displayMetrics
        // The content height is fixed at 65% of the screen height, so a 2000 px screen gives 1300
        // px. The same value is also set as the minimum height.
        val dialogHeight = (displayMetrics.heightPixels * 0.65).toInt()
        content.layoutParams = android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            dialogHeight
        )
        content.minimumHeight = dialogHeight

        // The window width spans the screen, while its height wraps the fixed-height content.
        dialog.window?.setLayout(
            android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
            android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
        )
        dialog.show()

        // Растягиваем ближайший родительский ScrollView на всю высоту
        content.post {
            // This runs after dialog.show, once the view is attached and has parents. It walks up
            // the hierarchy and turns on fill viewport for the first ScrollView or
            // NestedScrollView it finds, then stops.
            var parent = content.parent
            while (parent != null) {
                if (parent is android.widget.ScrollView) {
                    parent.isFillViewport = true
                    break
                }
                if (parent is androidx.core.widget.NestedScrollView) {
                    parent.isFillViewport = true
                    break
                }
                parent = parent.parent
            }
        }
    }

    // Создаёт адаптер для ViewPager с переданным маршрутом
    private fun createPagerAdapter(
        route: RouteModel,
        viewPager: ViewPager2,
        tabLayout: TabLayout,
        mediatorRef: Ref.ObjectRef<TabLayoutMediator>
    ): RouteInfoPagerAdapter {
        // The callbacks are passed by position. The first forwards the route id with the point,
        // the second does nothing, and the third opens the file path.
        return RouteInfoPagerAdapter(
            activity,
            route,
            { point ->
                onOpenPoint(route.id, point)
            },
            { _ -> },
            { path -> FileUtils.openFile(activity, path) },
            { point, path ->
                PointFileManager.confirmAndDelete(activity, activity, route.id, point, path) {
                    // Rebuilds the tabs when PointFileManager's confirmation flow calls back.
                    configureTabs(route, viewPager, tabLayout, mediatorRef)
                }
            },
            { path ->
                val routeFile = route.files?.firstOrNull { it.path == path }
                // Route files are matched by path. A null files list or no match gives null, which
                // shows only a toast and no confirmation dialog.
                if (routeFile == null) {
                    ToastHelper.showShort(activity, "Файл не найден в маршруте")
                } else {
                    DialogHelper.showConfirmDialog(
                        activity,
                        "Удалить файл?",
                        "Файл «${File(path).name}» будет удалён с маршрута безвозвратно.",
                        "Удалить",
                        "Отмена",
                        {
                            // Deletion uses the file's id, not its path. The tabs rebuild only on
                            // success, so after a failure the pages keep showing the file.
                            if (RouteFileManager.deleteFile(activity, route.id, routeFile.id)) {
                                ToastHelper.showShort(activity, "Файл удалён")
                                configureTabs(route, viewPager, tabLayout, mediatorRef)
                            } else {
                                ToastHelper.showShort(activity, "Не удалось удалить файл")
                            }
                        }
                    ).show()
                }
            }
        )
    }

    /**
     * Перезагружает маршрут и пересоздаёт адаптер и вкладки.
     */
    private fun configureTabs(
        route: RouteModel,
        viewPager: ViewPager2,
        tabLayout: TabLayout,
        mediatorRef: Ref.ObjectRef<TabLayoutMediator>
    ) {
        // If the route can no longer be loaded, nothing is rebuilt and the old adapter stays.
        // Building from updatedRoute means later callbacks search the refreshed file list.
        val updatedRoute = localDataManager.loadRoute(route.id) ?: return
        val adapter = createPagerAdapter(updatedRoute, viewPager, tabLayout, mediatorRef)
        viewPager.adapter = adapter
        // Удаляем старый mediator чтобы переинициализировать вкладки
        mediatorRef.element?.detach()
        val newMediator = TabLayoutMediator(tabLayout, viewPager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            val pageType = adapter.pages.getOrNull(position)
            tab.text = when (pageType) {
                PageType.INFO -> "О маршруте"
                PageType.STATS -> "Статистика"
                PageType.POINTS -> "Точки наблюдения"
                PageType.FILES -> "Файлы точек"
                PageType.FILES_ROUTE -> "Файлы маршрута"
                PageType.EVENTS -> "События"
                PageType.GRAPHS -> "Графики"
                PageType.PLUGINS -> "Плагины"
                else -> ""
            }
        })
        newMediator.attach()
        mediatorRef.element = newMediator
    }
}
