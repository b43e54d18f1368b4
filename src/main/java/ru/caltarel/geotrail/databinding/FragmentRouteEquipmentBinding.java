/*
 * Binds the route equipment layout: a RelativeLayout root holding a floating action button and a
 * RecyclerView. inflate builds the tree and passes its root to bind. bind resolves the button
 * first and the list second, then builds the instance through the private constructor. After that
 * the binding performs no further lookups, so callers read the final fields directly.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRouteEquipmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddEquipment;

  @NonNull
  public final RecyclerView rvEquipment;

  /**
   * Private, so only bind, which has checked both views for null, can create instances.
   */
  private FragmentRouteEquipmentBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton fabAddEquipment, @NonNull RecyclerView rvEquipment) {
    this.rootView = rootView;
    this.fabAddEquipment = fabAddEquipment;
    this.rvEquipment = rvEquipment;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching, so bind receives the RelativeLayout root and not the
    // parent. When attachToParent is true, the root is added afterwards, and the parent must not
    // be null.
    View root = inflater.inflate(R.layout.fragment_route_equipment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteEquipmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The button is checked before the list, so if both are missing the message names
      // fab_add_equipment.
      id = R.id.fab_add_equipment;
      FloatingActionButton fabAddEquipment = ViewBindings.findChildViewById(rootView, id);
      if (fabAddEquipment == null) {
        break missingId;
      }

      id = R.id.rv_equipment;
      RecyclerView rvEquipment = ViewBindings.findChildViewById(rootView, id);
      if (rvEquipment == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a RelativeLayout.
      return new FragmentRouteEquipmentBinding((RelativeLayout) rootView, fabAddEquipment,
          rvEquipment);
    }
    // The message carries the full resource name, such as ru.caltarel.geotrail:id/rv_equipment, of
    // the first ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
