/*
 * Shows a dialog of actions for one route and hands the chosen action to the onAction callback.
 * show builds a list of (label, icon, Action) triples that depends on the route status, gives the
 * labels and icons to a list adapter, and passes the same list to the click listener. The static
 * onRouteActionSelected then maps the clicked position back to its Action, so labels, icons and
 * triples must keep one shared order.
 */
package ru.caltarel.geotrail.ui.routes

import android.content.DialogInterface
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.utils.dpToPx

import unnamed.MultiDialogClickListener

/**
 * activity serves as the dialog and adapter context and as the argument to dpToPx; onAction is
 * called only from onRouteActionSelected.
 */
class RouteActionsMenu(
    private val activity: AppCompatActivity,
    private val onAction: (RouteModel, Action) -> Unit
) {
    enum class Action {
        EDIT_DESCRIPTION,
        START,
        RESUME,
        PAUSE,
        FINISH,
        PREVIEW,
        COPY,
        EXPORT,
        EXPORT_TO_LAYERS,
        DELETE
    }

    fun show(route: RouteModel) {
        val options = buildOptions(route)
        // items and icons are parallel arrays taken from options, so position i in the list shows
        // options[i]'s label and icon.
        val items = options.map { it.first }.toTypedArray()
        val icons = options.map { it.second }.toIntArray()

        val adapter = object : ArrayAdapter<Any>(
            activity,
            android.R.layout.simple_list_item_1,
            items
        ) {
            override fun getView(position: Int, convertView: android.view.View?, parent: android.view.ViewGroup): android.view.View {
                val view = super.getView(position, convertView, parent) as TextView
                // The icon goes on the left of the recycled TextView, and the other three sides
                // are cleared.
                view.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0)
                view.compoundDrawablePadding = dpToPx(32, activity)
                return view
            }
        }

        // The dialog title is route.name, and the negative button has a null listener, so it only
        // dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(route.name)
            .setAdapter(adapter, MultiDialogClickListener(this, route, options, 2))
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Builds the triples in display order for the route's status string. The eye icon replaces the
     * edit icon for the description entry only when the status is "Активный".
     */
    private fun buildOptions(route: RouteModel): List<Triple<String, Int, Action>> {
        val options = mutableListOf<Triple<String, Int, Action>>()
        val editIcon = if (route.status == "Активный") {
            R.drawable.ic_eye_visible
        } else {
            R.drawable.ic_edit
        }
        // There is no else branch, so any other status gives an empty list and a dialog with only
        // the title and the cancel button.
        when (route.status) {
            "Новый" -> {
                options += Triple("Описание маршрута", editIcon, Action.EDIT_DESCRIPTION)
                options += Triple("НАЧАТЬ МАРШРУТ", R.drawable.ic_play, Action.START)
                options += Triple("Копировать", R.drawable.ic_copy, Action.COPY)
                options += Triple("Удалить", R.drawable.ic_delete, Action.DELETE)
            }
            "Активный" -> {
                options += Triple("Описание маршрута", editIcon, Action.EDIT_DESCRIPTION)
                options += Triple("Показать на карте", R.drawable.ic_show_on_map, Action.PREVIEW)
                options += Triple("ПОСТАВИТЬ НА ПАУЗУ", R.drawable.ic_pause, Action.PAUSE)
                options += Triple("ЗАВЕРШИТЬ МАРШРУТ", R.drawable.ic_stop, Action.FINISH)
                options += Triple("Удалить", R.drawable.ic_delete, Action.DELETE)
            }
            "Пассивный" -> {
                options += Triple("Описание маршрута", editIcon, Action.EDIT_DESCRIPTION)
                options += Triple("Показать на карте", R.drawable.ic_show_on_map, Action.PREVIEW)
                options += Triple("ПРОДОЛЖИТЬ МАРШРУТ", R.drawable.ic_play, Action.RESUME)
                options += Triple("ЗАВЕРШИТЬ МАРШРУТ", R.drawable.ic_stop, Action.FINISH)
                options += Triple("Удалить", R.drawable.ic_delete, Action.DELETE)
            }
            "Завершен" -> {
                options += Triple("Описание маршрута", editIcon, Action.EDIT_DESCRIPTION)
                options += Triple("ПОКАЗАТЬ НА КАРТЕ", R.drawable.ic_show_on_map, Action.PREVIEW)
                options += Triple("Экспорт", R.drawable.ic_export, Action.EXPORT)
                options += Triple("Добавить копию в слои", R.drawable.ic_add_layer, Action.EXPORT_TO_LAYERS)
                options += Triple("Удалить", R.drawable.ic_delete, Action.DELETE)
            }
        }
        return options
    }

    companion object {
        // Entry point of unnamed.MultiDialogClickListener (its default case): a menu entry chosen
        @JvmStatic
        fun onRouteActionSelected(menu: RouteActionsMenu, route: RouteModel, options: List<Triple<String, Int, Action>>, dialog: DialogInterface, index: Int) {
            // index is the clicked list position, so for a "Новый" route index 1 resolves to
            // Action.START.
            menu.onAction(route, options[index].third)
        }
    }
}
