/*
 * Binds the drawer_header layout, a LinearLayout root holding a button and a title TextView, to
 * typed fields, with inflate handing the new root to bind. Unlike the looked-up views,
 * drawerHeaderContainer is the root itself, so that field and getRoot return the same object.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DrawerHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnNewRoute;

  /**
   * Same instance as rootView; bind takes it by casting the root, not by an id lookup.
   */
  @NonNull
  public final LinearLayout drawerHeaderContainer;

  @NonNull
  public final TextView tvDrawerTitle;

  private DrawerHeaderBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton btnNewRoute,
      @NonNull LinearLayout drawerHeaderContainer, @NonNull TextView tvDrawerTitle) {
    this.rootView = rootView;
    this.btnNewRoute = btnNewRoute;
    this.drawerHeaderContainer = drawerHeaderContainer;
    this.tvDrawerTitle = tvDrawerTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_new_route;
      MaterialButton btnNewRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnNewRoute == null) {
        break missingId;
      }

      // No lookup here, since the container is the root view itself, which a search beneath the
      // root would not return. The cast throws ClassCastException if the layout's root is not a
      // LinearLayout.
      LinearLayout drawerHeaderContainer = (LinearLayout) rootView;

      id = R.id.tv_drawer_title;
      TextView tvDrawerTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvDrawerTitle == null) {
        break missingId;
      }

      return new DrawerHeaderBinding((LinearLayout) rootView, btnNewRoute, drawerHeaderContainer,
          tvDrawerTitle);
    }
    // Names btn_new_route or tv_drawer_title, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
