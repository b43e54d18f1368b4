/*
 * Binds the routes tab: a LinearLayout root holding one RecyclerView for the drawer's route list.
 * Each inflate overload builds the tree and calls bind, which finds that RecyclerView by id
 * beneath the root and returns the binding, or reports the id when it is absent.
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
 * View binding for the tab_routes layout.
 */
public final class TabRoutesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set only by bind after a successful lookup, so a constructed binding always has it.
   */
  @NonNull
  public final RecyclerView rvDrawerRoutes;

  private TabRoutesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvDrawerRoutes) {
    this.rootView = rootView;
    this.rvDrawerRoutes = rvDrawerRoutes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabRoutesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TabRoutesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the LinearLayout root is what comes back; addView attaches it only
    // if attachToParent is set.
    View root = inflater.inflate(R.layout.tab_routes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TabRoutesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_drawer_routes;
      RecyclerView rvDrawerRoutes = ViewBindings.findChildViewById(rootView, id);
      if (rvDrawerRoutes == null) {
        break missingId;
      }

      // Only reached when rv_drawer_routes was found; the cast then throws ClassCastException if
      // the root is not a LinearLayout.
      return new TabRoutesBinding((LinearLayout) rootView, rvDrawerRoutes);
    }
    // The message gets the full resource name, e.g. ru.caltarel.geotrail:id/rv_drawer_routes. The
    // return below runs only if throwNullPointer returns normally.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
