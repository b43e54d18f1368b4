/*
 * Binds a tab layout whose LinearLayout root contains a RecyclerView for the drawer's layers list.
 * inflate creates the tree and passes it to bind, which finds the RecyclerView by id below the
 * root and either returns the binding or reports the missing id.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * View binding for the tab_layers layout.
 */
public final class TabLayersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found under the root by id in bind; never null once a binding exists.
   */
  @NonNull
  public final RecyclerView rvDrawerLayers;

  private TabLayersBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvDrawerLayers) {
    this.rootView = rootView;
    this.rvDrawerLayers = rvDrawerLayers;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabLayersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabLayersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the call returns the LinearLayout itself; addView attaches
    // it afterwards when requested.
    View root = inflater.inflate(R.layout.tab_layers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabLayersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_drawer_layers;
      RecyclerView rvDrawerLayers = ViewBindings.findChildViewById(rootView, id);
      if (rvDrawerLayers == null) {
        break missingId;
      }

      // The root cast comes after the lookup succeeds, so a root that is not a LinearLayout throws
      // ClassCastException only when rv_drawer_layers exists.
      return new TabLayersBinding((LinearLayout) rootView, rvDrawerLayers);
    }
    // The message gets the full resource name, e.g. ru.caltarel.geotrail:id/rv_drawer_layers. The
    // return below runs only if throwNullPointer returns normally.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
