/*
 * Builds a one-time details window for a single observation point. The point's pages are built by
 * ObservationPointDetailsProvider and shown in a ViewPager2, whose tabs are labelled by position.
 * Attachments open through FileUtils by absolute path. The edit and delete buttons close the
 * window and then call the constructor callbacks with the route id and the point. This is a plain
 * class, not a fragment, so the window is not recreated after a configuration change.
 */
package ru.caltarel.geotrail.ui.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.ObservationPoint
import ru.caltarel.geotrail.ui.common.ObservationPointDetailsProvider
import ru.caltarel.geotrail.ui.common.PointDetailsPagerAdapter
import ru.caltarel.geotrail.utils.FileUtils
import ru.caltarel.geotrail.utils.PointTitle

/**
 * Диалог с деталями точки наблюдения: вкладки Инфо/Фото/Видео/Аудио/Документы
 * и кнопки редактирования, удаления и закрытия.
 */
class ObservationPointDetailsDialog(
    private val context: Context,
    private val routeId: String,
    private val point: ObservationPoint,
    private val onEdit: (routeId: String, point: ObservationPoint) -> Unit,
    private val onDelete: (routeId: String, point: ObservationPoint) -> Unit
) {

    /**
     * Each call inflates a new view and builds a new dialog. Calling it twice opens two windows.
     */
    fun show() {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_observation_point_details, null)

        val tabs = view.findViewById<TabLayout>(R.id.tab_layout)
        val pager = view.findViewById<ViewPager2>(R.id.view_pager)

        // Нижняя панель управления
        val bottomPanel = view.findViewById<LinearLayout>(R.id.bottom_action_panel)
        val btnEdit = view.findViewById<ImageButton>(R.id.btn_edit_point)
        val btnDelete = view.findViewById<ImageButton>(R.id.btn_delete_point)
        val btnClose = view.findViewById<Button>(R.id.btn_close)

        tabs.tabMode = TabLayout.MODE_SCROLLABLE
        // The lambda receives an attachment's absolute path from the pager adapter and opens it
        // with the given context.
        val adapter = PointDetailsPagerAdapter(context, { absolutePath -> FileUtils.openFile(context, absolutePath) })
        adapter.pages = ObservationPointDetailsProvider.buildPages(context, point)
        pager.adapter = adapter

        // Подписи вкладок
        TabLayoutMediator(tabs, pager) { tab, position ->
            tab.text = when (position) {
                0 -> "Инфо"
                1 -> "Фото"
                2 -> "Видео"
                3 -> "Аудио"
                4 -> "Документы"
                else -> ""
            }
        }.attach()

        // Цвета вкладок
        tabs.setTabTextColors(
            ContextCompat.getColor(context, android.R.color.white),
            ContextCompat.getColor(context, R.color.secondary)
        )
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.secondary))


        // The dialog is created before the click listeners are set, because the listeners need
        // this reference to dismiss it.
        val dialog = AlertDialog.Builder(context)
            .setTitle(PointTitle.format(point))
            .setView(view)
            .create()

        // Показываем нижнюю панель
        bottomPanel.visibility = View.VISIBLE
        
        // Настраиваем обработчики нажатий
        btnEdit.setOnClickListener {
            // Dismissing before the callback lets the callback open another dialog, such as an
            // editor or a confirmation, without this one still showing.
            dialog.dismiss()
            onEdit(routeId, point)
        }
        
        btnDelete.setOnClickListener {
            dialog.dismiss()
            onDelete(routeId, point)
        }
        
        btnClose.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }
}
