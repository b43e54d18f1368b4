package ru.caltarel.geotrail.ui.routes.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.routes.fragments.RouteDescriptionFragment
import ru.caltarel.geotrail.ui.routes.fragments.RouteEquipmentFragment
import ru.caltarel.geotrail.ui.routes.fragments.RouteFilesFragment
import ru.caltarel.geotrail.ui.routes.fragments.RouteWorkFragment

import unnamed.ErrorLogger

/**
 * Builds four tabs in a fixed order: description, equipment, work, files. Positions index straight
 * into that list.
 */
class RouteDescriptionPagerAdapter(
    fragmentActivity: FragmentActivity,
    private var route: RouteModel?,
    private val isEditable: Boolean
) : FragmentStateAdapter(fragmentActivity) {

    private val fragments = mutableListOf<Fragment>()

    init {
        createFragments()
    }

    private fun createFragments() {
        fragments.clear()
        // With no route, the tabs edit a fresh one with a new id, an empty name, the current time
        // formatted as dd.MM.yyyy HH:mm, and status "Новый".
        val routeOrNew = route ?: RouteModel(
            id = ErrorLogger.generateId(),
            name = "",
            date = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date()),
            status = "Новый"
        )
        // Edits are allowed only when the adapter is editable and the route is not "Активный". A
        // null route counts as not active, so a new route stays editable.
        val routeStatusEditable = isEditable && route?.status != "Активный"

        val descFragment = RouteDescriptionFragment()
        descFragment.setRoute(routeOrNew, routeStatusEditable)
        fragments.add(descFragment)

        val equipFragment = RouteEquipmentFragment()
        equipFragment.setRoute(routeOrNew, routeStatusEditable)
        fragments.add(equipFragment)

        val workFragment = RouteWorkFragment()
        workFragment.setRoute(routeOrNew, routeStatusEditable)
        fragments.add(workFragment)

        val filesFragment = RouteFilesFragment()
        // The files tab gets no editable flag.
        filesFragment.setRoute(routeOrNew)
        fragments.add(filesFragment)
    }

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment {
        return fragments[position]
    }

    fun getFragment(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Pushes the route into the existing fragments instead of recreating them. A null route builds
     * a new default with a fresh id on every call.
     */
    fun updateRoute(newRoute: RouteModel?) {
        this.route = newRoute
        val routeOrNew = newRoute ?: RouteModel(
            id = ErrorLogger.generateId(),
            name = "",
            date = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date()),
            status = "Новый"
        )
        val routeStatusEditable = isEditable && newRoute?.status != "Активный"

        for (fragment in fragments) {
            when (fragment) {
                is RouteDescriptionFragment -> fragment.setRoute(routeOrNew, routeStatusEditable)
                is RouteEquipmentFragment -> fragment.setRoute(routeOrNew, routeStatusEditable)
                is RouteWorkFragment -> fragment.setRoute(routeOrNew, routeStatusEditable)
                is RouteFilesFragment -> fragment.setRoute(routeOrNew)
            }
        }
    }
}
