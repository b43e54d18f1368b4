/*
 * Shows and edits the equipment attached to one route in a RecyclerView, with a floating button
 * that opens an add dialog. The route comes from setRoute or, if none was set before the view
 * exists, from the activity-scoped RouteViewModel, and equipmentList is rebuilt from it and pushed
 * to the adapter. Additions arrive as a fragment result under "geotrail.res.add_equipment", and
 * removals come through the adapter's callback. Each change is then sent to
 * RouteDescriptionActivity.updateEquipment. The viewCreated flag guards view work, since setRoute
 * may be called before onViewCreated or after onDestroyView.
 */
package ru.caltarel.geotrail.ui.routes.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import ru.caltarel.geotrail.R
import ru.caltarel.geotrail.data.local.DatabaseManager
import ru.caltarel.geotrail.data.model.Equipment
import ru.caltarel.geotrail.data.model.RouteEquipment
import ru.caltarel.geotrail.data.model.RouteModel
import ru.caltarel.geotrail.ui.dialogs.AddEquipmentDialogFragment
import ru.caltarel.geotrail.ui.routes.RouteDescriptionActivity
import ru.caltarel.geotrail.ui.routes.RouteViewModel
import ru.caltarel.geotrail.ui.routes.adapters.RouteEquipmentAdapter

class RouteEquipmentFragment : Fragment() {

    private lateinit var dbManager: DatabaseManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: RouteEquipmentAdapter
    private lateinit var fabAdd: FloatingActionButton

    /**
     * Working copy of the route's equipment, compared with the original in hasUnsavedChanges;
     * every load clears and refills it from route.
     */
    val equipmentList: MutableList<RouteEquipment> = ArrayList()

    private var route: RouteModel? = null
    private var viewCreated = false
    private var isEditable = true

    /**
     * The values are stored at any time, but views are refreshed only while they exist; otherwise
     * onViewCreated applies them later.
     */
    fun setRoute(route: RouteModel?, editable: Boolean) {
        this.route = route
        this.isEditable = editable
        if (viewCreated) {
            loadEquipmentFromRoute()
            applyEditable()
        }
    }

    /**
     * Without a view the list has not been loaded, so false avoids reporting every original item
     * as removed; list equality is pairwise in order, so a reorder also counts as a change.
     */
    fun hasUnsavedChanges(original: RouteModel): Boolean {
        if (!viewCreated) return false
        return equipmentList.toList() != original.routeEquipment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_route_equipment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCreated = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated = true

        // A route given through setRoute wins; otherwise the ViewModel's current value is used,
        // and status "Активный" makes it read-only. If that value is still null, route stays null
        // and the list stays empty.
        if (route == null) {
            val sharedViewModel = ViewModelProvider(requireActivity()).get(RouteViewModel::class.java)
            sharedViewModel.route.value?.let { loadedRoute ->
                route = loadedRoute
                isEditable = loadedRoute.status != "Активный"
            }
        }

        dbManager = DatabaseManager(requireContext())
        dbManager.initDatabases()

        recyclerView = view.findViewById(R.id.rv_equipment)
        fabAdd = view.findViewById(R.id.fab_add_equipment)

        setupRecyclerView()
        loadEquipmentFromRoute()
        applyEditable()

        // Bound to viewLifecycleOwner, so it stops with the view and is registered again on each
        // new view.
        parentFragmentManager.setFragmentResultListener(
            "geotrail.res.add_equipment",
            viewLifecycleOwner
        ) { _, bundle -> handleAddEquipmentResult(bundle) }

        // isEditable is read at click time, so a later setRoute changes the behaviour without
        // rebinding.
        fabAdd.setOnClickListener { if (isEditable) showAddEquipmentDialog() }
    }

    private fun applyEditable() {
        fabAdd.isEnabled = isEditable
        fabAdd.alpha = if (isEditable) 1f else 0.5f
    }

    private fun loadEquipmentFromRoute() {
        equipmentList.clear()
        route?.routeEquipment?.let { equipmentList.addAll(it) }
        if (::adapter.isInitialized) {
            adapter.updateList(equipmentList)
        }
    }

    /**
     * A date counts as expired when it lies before now, and it parses to midnight, so an expiry of
     * today is already expired after midnight. Text that does not parse gives false.
     */
    private fun isDateExpired(dateStr: String): Boolean {
        return try {
            val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = fmt.parse(dateStr)
            val now = Date()
            date != null && date.before(now)
        } catch (e: Exception) {
            false
        }
    }

    private fun setupRecyclerView() {
        adapter = RouteEquipmentAdapter { position -> onRemoveEquipment(position) }
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
    }

    /**
     * position is the adapter's index into the same list, and removal is ignored while read-only.
     */
    private fun onRemoveEquipment(position: Int) {
        if (isEditable) {
            equipmentList.removeAt(position)
            adapter.updateList(equipmentList)
            saveEquipmentToRoute()
        }
    }

    private fun showAddEquipmentDialog() {
        // Inventory numbers already on the route are handed to the dialog as excludedInv.
        val excludedInv = equipmentList.map { it.inventoryNumber }.toSet()
        val fragmentManager = parentFragmentManager
        val child = fragmentManager.findFragmentByTag("AddEquipmentDialogFragment")
        // An existing dialog under this tag blocks a second one from double taps.
        if (child != null) return
        // The prefix lets handleAddEquipmentResult skip results on the shared key that other
        // requesters sent.
        val requestId = "route_equipment:${System.currentTimeMillis()}"
        AddEquipmentDialogFragment.newInstance(requestId, excludedInv).show(
            fragmentManager,
            "AddEquipmentDialogFragment"
        )
    }

    private fun handleAddEquipmentResult(bundle: Bundle) {
        val requestId = bundle.getString("requestId").orEmpty()
        if (!requestId.startsWith("route_equipment:")) return

        val action = bundle.getString("action").orEmpty()
        if (action == "add") {
            val json = bundle.getString("equipmentJson").orEmpty()
            if (json.isNotBlank()) {
                // Unparseable JSON is dropped without a message.
                val eq = runCatching { Gson().fromJson(json, Equipment::class.java) }.getOrNull() ?: return
                val comment = bundle.getString("comment") ?: ""
                val expired = isDateExpired(eq.verificationExpiry)
                // Expired equipment needs a non-blank comment; otherwise a toast is shown and
                // nothing is added.
                if (expired && comment.isBlank()) {
                    Toast.makeText(requireContext(), "Оборудование просрочено. Введите комментарий.", Toast.LENGTH_LONG).show()
                    return
                }

                equipmentList.add(
                    RouteEquipment(
                        equipmentId = eq.id,
                        model = eq.model,
                        inventoryNumber = eq.inventoryNumber,
                        verificationDate = eq.verificationDate,
                        expiryDate = eq.verificationExpiry,
                        certificateNumber = eq.certificateNumber,
                        comment = comment,
                        isExpired = expired
                    )
                )
                adapter.updateList(equipmentList)
                recyclerView.scrollToPosition(equipmentList.size - 1)
                saveEquipmentToRoute()
            }
        }
    }

    /**
     * Does nothing when the host is not RouteDescriptionActivity.
     */
    private fun saveEquipmentToRoute() {
        val activity = activity as? RouteDescriptionActivity
        activity?.updateEquipment(equipmentList)
    }
}
