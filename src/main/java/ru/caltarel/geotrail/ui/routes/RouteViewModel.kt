/*
 * Holds the currently selected route as observable LiveData that may be null. clear and setRoute
 * assign it directly, and updateRoute replaces it with a value derived from the current one.
 */
package ru.caltarel.geotrail.ui.routes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.caltarel.geotrail.data.model.RouteModel

class RouteViewModel : ViewModel() {
    private val _route = MutableLiveData<RouteModel?>()
    val route: LiveData<RouteModel?> = _route


    fun clear() {
        _route.value = null
    }

    fun setRoute(route: RouteModel?) {
        _route.value = route
    }

    /**
     * updater receives the current value, possibly null, and returning null clears the route.
     */
    fun updateRoute(updater: (RouteModel?) -> RouteModel?) {
        _route.value = updater(_route.value)
    }
}
