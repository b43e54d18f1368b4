/*
 * Binds the fragment_routes layout, a LinearLayout holding a FloatingActionButton for a new route
 * and a RecyclerView of routes. The inflate overloads feed bind, which checks the button and then
 * the list. It returns a binding only when both exist, so callers get non-null public fields.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRoutesBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final FloatingActionButton fabNewRoute;

  public final RecyclerView rvRoutes;

  private FragmentRoutesBinding(LinearLayout rootView,
      FloatingActionButton fabNewRoute, RecyclerView rvRoutes) {
    this.rootView = rootView;
    this.fabNewRoute = fabNewRoute;
    this.rvRoutes = rvRoutes;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static FragmentRoutesBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentRoutesBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_routes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentRoutesBinding bind(View rootView) {
    int id;
    // id is reassigned before each lookup; if fab_new_route is missing, the break leaves id at
    // that value and rv_routes is never searched.
    missingId: {
      id = R.id.fab_new_route;
      FloatingActionButton fabNewRoute = ViewBindings.findChildViewById(rootView, id);
      if (fabNewRoute == null) {
        break missingId;
      }

      id = R.id.rv_routes;
      RecyclerView rvRoutes = ViewBindings.findChildViewById(rootView, id);
      if (rvRoutes == null) {
        break missingId;
      }

      // The root cast assumes a LinearLayout root.
      return new FragmentRoutesBinding((LinearLayout) rootView, fabNewRoute, rvRoutes);
    }
    // The failing ID becomes a resource name for the message; return null runs only if
    // ThrowHelper.throwNullPointer returns.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
