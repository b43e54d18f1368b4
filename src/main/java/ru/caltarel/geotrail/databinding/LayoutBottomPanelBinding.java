/*
 * Wraps an inflated bottom-panel view tree and keeps its handle image, button row and three
 * floating action buttons in final fields, so callers need no repeated lookups. Both inflate
 * overloads end in bind, which looks up each required child by id and either builds the binding or
 * reports the first id it could not find. The FrameLayout root is exposed both through getRoot and
 * as bottomPanelContainer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * View binding for the layout_bottom_panel layout.
 */
public final class LayoutBottomPanelBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same object as bottomPanelContainer.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Not a child lookup: bind casts the root itself into this field, so it and getRoot always hold
   * the same view.
   */
  @NonNull
  public final FrameLayout bottomPanelContainer;

  @NonNull
  public final ImageView bottomPanelHandle;

  @NonNull
  public final LinearLayout buttonsContainer;

  @NonNull
  public final FloatingActionButton fabAddPoint;

  @NonNull
  public final FloatingActionButton fabAddRouteFile;

  @NonNull
  public final FloatingActionButton fabEvent;

  /**
   * Private, so every instance comes from bind, and only after all five child lookups have
   * succeeded.
   */
  private LayoutBottomPanelBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bottomPanelContainer, @NonNull ImageView bottomPanelHandle,
      @NonNull LinearLayout buttonsContainer, @NonNull FloatingActionButton fabAddPoint,
      @NonNull FloatingActionButton fabAddRouteFile, @NonNull FloatingActionButton fabEvent) {
    this.rootView = rootView;
    this.bottomPanelContainer = bottomPanelContainer;
    this.bottomPanelHandle = bottomPanelHandle;
    this.buttonsContainer = buttonsContainer;
    this.fabAddPoint = fabAddPoint;
    this.fabAddRouteFile = fabAddRouteFile;
    this.fabEvent = fabEvent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than
    // parent, which bind needs; attaching is then done by hand with addView.
    View root = inflater.inflate(R.layout.layout_bottom_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root's own id is not searched for, because findChildViewById looks only below
      // rootView; the root is taken by cast instead, and a root that is not a FrameLayout fails
      // here with ClassCastException.
      FrameLayout bottomPanelContainer = (FrameLayout) rootView;

      // Lookups run one after another and stop at the first null, so id holds the failing one: if
      // the handle is found but buttons_container is absent, the message names buttons_container
      // and the three buttons are never looked up.
      id = R.id.bottom_panel_handle;
      ImageView bottomPanelHandle = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanelHandle == null) {
        break missingId;
      }

      id = R.id.buttons_container;
      LinearLayout buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.fab_add_point;
      FloatingActionButton fabAddPoint = ViewBindings.findChildViewById(rootView, id);
      if (fabAddPoint == null) {
        break missingId;
      }

      id = R.id.fab_add_route_file;
      FloatingActionButton fabAddRouteFile = ViewBindings.findChildViewById(rootView, id);
      if (fabAddRouteFile == null) {
        break missingId;
      }

      id = R.id.fab_event;
      FloatingActionButton fabEvent = ViewBindings.findChildViewById(rootView, id);
      if (fabEvent == null) {
        break missingId;
      }

      return new LayoutBottomPanelBinding((FrameLayout) rootView, bottomPanelContainer,
          bottomPanelHandle, buttonsContainer, fabAddPoint, fabAddRouteFile, fabEvent);
    }
    // getResourceName gives the full name, e.g. ru.caltarel.geotrail:id/fab_event, so the message
    // names the absent view. The return below runs only if throwNullPointer returns normally.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
