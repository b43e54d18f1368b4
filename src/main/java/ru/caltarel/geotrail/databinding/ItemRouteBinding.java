/*
 * Connects the views of the item_route layout to typed fields, so a route card can be filled
 * without separate lookups. Either inflate overload builds the view tree and passes its root to
 * bind. bind finds the eleven required children by id in a fixed order and builds the binding
 * through the private constructor. The first child that is not found stops the lookup and sends
 * control to an error path that names it; otherwise every field is non-null and set once. getRoot
 * returns the card so it can be placed in a list or container.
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

public final class ItemRouteBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnInfoRoute;

  @NonNull
  public final ImageButton btnPreviewRoute;

  @NonNull
  public final ImageButton btnRouteMenu;

  @NonNull
  public final ImageView ivRouteIcon;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvFilesCount;

  @NonNull
  public final TextView tvObsCount;

  @NonNull
  public final TextView tvPointsCount;

  @NonNull
  public final TextView tvRouteDate;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvRouteStatusText;

  private ItemRouteBinding(@NonNull MaterialCardView rootView, @NonNull ImageButton btnInfoRoute,
      @NonNull ImageButton btnPreviewRoute, @NonNull ImageButton btnRouteMenu,
      @NonNull ImageView ivRouteIcon, @NonNull TextView tvDistance, @NonNull TextView tvFilesCount,
      @NonNull TextView tvObsCount, @NonNull TextView tvPointsCount, @NonNull TextView tvRouteDate,
      @NonNull TextView tvRouteName, @NonNull TextView tvRouteStatusText) {
    this.rootView = rootView;
    this.btnInfoRoute = btnInfoRoute;
    this.btnPreviewRoute = btnPreviewRoute;
    this.btnRouteMenu = btnRouteMenu;
    this.ivRouteIcon = ivRouteIcon;
    this.tvDistance = tvDistance;
    this.tvFilesCount = tvFilesCount;
    this.tvObsCount = tvObsCount;
    this.tvPointsCount = tvPointsCount;
    this.tvRouteDate = tvRouteDate;
    this.tvRouteName = tvRouteName;
    this.tvRouteStatusText = tvRouteStatusText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no LayoutParams from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build LayoutParams suited to the
    // parent, while the attachment is left to the step below. When attachToParent is true, parent
    // must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.item_route, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRouteBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the constructor. The lookups
    // run in the order below, so if both tv_distance and tv_route_name are missing, id still holds
    // the tv_distance value and only that one is reported.
    missingId: {
      id = R.id.btn_info_route;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when nothing matches the id.
      ImageButton btnInfoRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnInfoRoute == null) {
        break missingId;
      }

      id = R.id.btn_preview_route;
      ImageButton btnPreviewRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviewRoute == null) {
        break missingId;
      }

      id = R.id.btn_route_menu;
      ImageButton btnRouteMenu = ViewBindings.findChildViewById(rootView, id);
      if (btnRouteMenu == null) {
        break missingId;
      }

      id = R.id.iv_route_icon;
      ImageView ivRouteIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRouteIcon == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_files_count;
      TextView tvFilesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvFilesCount == null) {
        break missingId;
      }

      id = R.id.tv_obs_count;
      TextView tvObsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvObsCount == null) {
        break missingId;
      }

      id = R.id.tv_points_count;
      TextView tvPointsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvPointsCount == null) {
        break missingId;
      }

      id = R.id.tv_route_date;
      TextView tvRouteDate = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteDate == null) {
        break missingId;
      }

      id = R.id.tv_route_name;
      TextView tvRouteName = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteName == null) {
        break missingId;
      }

      id = R.id.tv_route_status_text;
      TextView tvRouteStatusText = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteStatusText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a MaterialCardView; any other root type throws
      // ClassCastException here, after all eleven lookups have succeeded.
      return new ItemRouteBinding((MaterialCardView) rootView, btnInfoRoute, btnPreviewRoute,
          btnRouteMenu, ivRouteIcon, tvDistance, tvFilesCount, tvObsCount, tvPointsCount,
          tvRouteDate, tvRouteName, tvRouteStatusText);
    }
    // Turns the numeric id into its full resource name, e.g. "ru.caltarel.geotrail:id/tv_distance",
    // so the message names the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The message goes to ThrowHelper.throwNullPointer; bind only returns a binding from inside
    // the block above.
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    // Reached only if the helper call returns normally.
    return null;
  }
}
