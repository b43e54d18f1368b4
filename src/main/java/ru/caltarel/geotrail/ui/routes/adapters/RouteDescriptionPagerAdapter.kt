/*
 * Feeds a ViewPager2 with four route tabs (description, equipment, work, files) that all show the
 * same route. The constructor eagerly builds one fragment per tab and records the route and
 * editability in shownRoute and shownEditable. createFragment later builds fresh fragments from
 * that state and swaps them into the list. updateRoute rewrites the state and pushes the route
 * into whichever fragments the pager actually shows.
 */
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

class RouteDescriptionPagerAdapter(
    private val fragmentActivity: FragmentActivity,
    private var route: RouteModel?,
    private val isEditable: Boolean
) : FragmentStateAdapter(fragmentActivity) {

    /**
     * Holds one fragment per tab, so its size (always four after init) is the page count.
     */
    private val fragments = mutableListOf<Fragment>()
    private lateinit var shownRoute: RouteModel
    private var shownEditable = false

    init {
        createFragments()
    }

    /**
     * With a null route, the tabs get a fresh route with a generated id, an empty name, the
     * current time as "dd.MM.yyyy HH:mm" and status "Новый".
     */
    private fun createFragments() {
        fragments.clear()
        val routeOrNew = route ?: RouteModel(
            id = ErrorLogger.generateId(),
            name = "",
            date = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date()),
            status = "Новый"
        )
        // For example, isEditable true with status "Активный" gives false, while status "Новый" or
        // a null route gives true.
        val routeStatusEditable = isEditable && route?.status != "Активный"
        shownRoute = routeOrNew
        shownEditable = routeStatusEditable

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
        filesFragment.setRoute(routeOrNew)
        fragments.add(filesFragment)
    }

    override fun getItemCount(): Int = fragments.size

    /**
     * Replacing the list entry makes updateRoute reach the instance the pager displays rather than
     * the one built in init.
     */
    override fun createFragment(position: Int): Fragment {
        val fragment = buildFragment(position)
        fragments[position] = fragment
        return fragment
    }

    /**
     * Any position other than 0–2 falls through to the files tab.
     */
    private fun buildFragment(position: Int): Fragment = when (position) {
        0 -> RouteDescriptionFragment().also { it.setRoute(shownRoute, shownEditable) }
        1 -> RouteEquipmentFragment().also { it.setRoute(shownRoute, shownEditable) }
        2 -> RouteWorkFragment().also { it.setRoute(shownRoute, shownEditable) }
        else -> RouteFilesFragment().also { it.setRoute(shownRoute) }
    }

    /**
     * With the adapter's default item ids equal to positions, the tags are "f0" to "f3".
     */
    fun getFragment(position: Int): Fragment {
        // After recreation the pager shows the fragments it restored under the tag "f" + item id.
        return fragmentActivity.supportFragmentManager.findFragmentByTag("f$position") ?: fragments[position]
    }

    /**
     * Each call with null generates a new id for the fallback route.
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
        // Stored first, so fragments the pager creates after this call also get the new route.
        shownRoute = routeOrNew
        shownEditable = routeStatusEditable

        for (fragment in fragments.indices.map { getFragment(it) }) {
            when (fragment) {
                is RouteDescriptionFragment -> fragment.setRoute(routeOrNew, routeStatusEditable)
                is RouteEquipmentFragment -> fragment.setRoute(routeOrNew, routeStatusEditable)
                is RouteWorkFragment -> fragment.setRoute(routeOrNew, routeStatusEditable)
                is RouteFilesFragment -> fragment.setRoute(routeOrNew)
            }
        }
    }
}
