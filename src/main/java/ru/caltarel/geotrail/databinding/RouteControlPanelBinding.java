/*
 * Binds the route control card: pause and stop buttons, a status icon and three text views for the
 * active route, point count and status are looked up once and held in final fields. inflate builds
 * the view tree and hands it to bind, which resolves each child by id in turn and either returns a
 * complete binding or reports the first id missing. The card root is exposed both through getRoot
 * and as routeControlPanel.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * View binding for the route_control_panel layout.
 */
public final class RouteControlPanelBinding implements ViewBinding {
  /**
   * Same object as routeControlPanel; getRoot returns it.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnPauseRoute;

  @NonNull
  public final ImageButton btnStopRoute;

  @NonNull
  public final ImageView ivRouteStatusIcon;

  /**
   * Filled from the root itself by cast, not by a child lookup, so it equals getRoot.
   */
  @NonNull
  public final MaterialCardView routeControlPanel;

  @NonNull
  public final TextView tvActiveRoute;

  @NonNull
  public final TextView tvPointsCount;

  @NonNull
  public final TextView tvRouteStatus;

  /**
   * Private; bind is its only caller, and only once all six child views were found.
   */
  private RouteControlPanelBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnPauseRoute, @NonNull ImageButton btnStopRoute,
      @NonNull ImageView ivRouteStatusIcon, @NonNull MaterialCardView routeControlPanel,
      @NonNull TextView tvActiveRoute, @NonNull TextView tvPointsCount,
      @NonNull TextView tvRouteStatus) {
    this.rootView = rootView;
    this.btnPauseRoute = btnPauseRoute;
    this.btnStopRoute = btnStopRoute;
    this.ivRouteStatusIcon = ivRouteStatusIcon;
    this.routeControlPanel = routeControlPanel;
    this.tvActiveRoute = tvActiveRoute;
    this.tvPointsCount = tvPointsCount;
    this.tvRouteStatus = tvRouteStatus;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RouteControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RouteControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated card rather than parent; addView then
    // attaches it when asked.
    View root = inflater.inflate(R.layout.route_control_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RouteControlPanelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup overwrites id before testing, so on a break id names the view that was
      // missing: with tv_points_count absent the message names it and tv_route_status is not
      // searched.
      id = R.id.btn_pause_route;
      ImageButton btnPauseRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnPauseRoute == null) {
        break missingId;
      }

      id = R.id.btn_stop_route;
      ImageButton btnStopRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnStopRoute == null) {
        break missingId;
      }

      id = R.id.iv_route_status_icon;
      ImageView ivRouteStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRouteStatusIcon == null) {
        break missingId;
      }

      // Cast between lookups rather than searched for: if rootView is not a MaterialCardView, this
      // throws ClassCastException after the first three lookups have already succeeded.
      MaterialCardView routeControlPanel = (MaterialCardView) rootView;

      id = R.id.tv_active_route;
      TextView tvActiveRoute = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveRoute == null) {
        break missingId;
      }

      id = R.id.tv_points_count;
      TextView tvPointsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPointsCount == null) {
        break missingId;
      }

      id = R.id.tv_route_status;
      TextView tvRouteStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteStatus == null) {
        break missingId;
      }

      return new RouteControlPanelBinding((MaterialCardView) rootView, btnPauseRoute, btnStopRoute,
          ivRouteStatusIcon, routeControlPanel, tvActiveRoute, tvPointsCount, tvRouteStatus);
    }
    // The message holds the full resource name, e.g. ru.caltarel.geotrail:id/tv_route_status. The
    // return below runs only if throwNullPointer returns normally.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
