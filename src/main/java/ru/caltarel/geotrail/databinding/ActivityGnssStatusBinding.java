/*
 * Holds direct references to the views of the activity_gnss_status layout, so callers reach them
 * through fields instead of repeated ID lookups. Both inflate overloads inflate that layout and
 * pass its root to bind. bind looks up each of the eleven required children by ID and builds an
 * instance only when every one is found; otherwise it reports the first missing ID by resource
 * name. Every field is set once in the private constructor and never changes.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;
import ru.caltarel.geotrail.ui.gnss.SkyPlotView;

import unnamed.ThrowHelper;

/**
 * @noinspection nullness
 */
public final class ActivityGnssStatusBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. bind casts it to LinearLayout, so a layout
   * whose root has another type fails at that cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutConstellationFilter;

  @NonNull
  public final RecyclerView recyclerSatellites;

  /**
   * Typed as the app's SkyPlotView, so the element with this ID must be that class or a subclass.
   * Otherwise the generic lookup result fails its cast with ClassCastException.
   */
  @NonNull
  public final SkyPlotView skyPlotView;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvCompassStatus;

  @NonNull
  public final TextView tvCoordinates;

  @NonNull
  public final TextView tvCurrentAzimuth;

  @NonNull
  public final TextView tvDeclination;

  @NonNull
  public final TextView tvGpsStatus;

  @NonNull
  public final TextView tvNorthRef;

  /**
   * Private: instances come only from bind, which has already checked every argument for null.
   */
  private ActivityGnssStatusBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutConstellationFilter, @NonNull RecyclerView recyclerSatellites,
      @NonNull SkyPlotView skyPlotView, @NonNull Toolbar toolbar, @NonNull TextView tvAccuracy,
      @NonNull TextView tvCompassStatus, @NonNull TextView tvCoordinates,
      @NonNull TextView tvCurrentAzimuth, @NonNull TextView tvDeclination,
      @NonNull TextView tvGpsStatus, @NonNull TextView tvNorthRef) {
    this.rootView = rootView;
    this.layoutConstellationFilter = layoutConstellationFilter;
    this.recyclerSatellites = recyclerSatellites;
    this.skyPlotView = skyPlotView;
    this.toolbar = toolbar;
    this.tvAccuracy = tvAccuracy;
    this.tvCompassStatus = tvCompassStatus;
    this.tvCoordinates = tvCoordinates;
    this.tvCurrentAzimuth = tvCurrentAzimuth;
    this.tvDeclination = tvDeclination;
    this.tvGpsStatus = tvGpsStatus;
    this.tvNorthRef = tvNorthRef;
  }

  /**
   * Covariant override of ViewBinding.getRoot, so callers get the LinearLayout without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGnssStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGnssStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root rather than parent, and
    // attaching is then done with addView. parent must be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_gnss_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGnssStatusBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup returned null.
    int id;
    // Lookups run in field order, and the first null result breaks out, skipping the constructor.
    // If both recycler_satellites and toolbar are absent, the message names recycler_satellites.
    missingId: {
      id = R.id.layout_constellation_filter;
      // findChildViewById searches the root's descendants, not the root itself.
      LinearLayout layoutConstellationFilter = ViewBindings.findChildViewById(rootView, id);
      if (layoutConstellationFilter == null) {
        break missingId;
      }

      id = R.id.recycler_satellites;
      RecyclerView recyclerSatellites = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSatellites == null) {
        break missingId;
      }

      id = R.id.sky_plot_view;
      SkyPlotView skyPlotView = ViewBindings.findChildViewById(rootView, id);
      if (skyPlotView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_accuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_compass_status;
      TextView tvCompassStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvCompassStatus == null) {
        break missingId;
      }

      id = R.id.tv_coordinates;
      TextView tvCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (tvCoordinates == null) {
        break missingId;
      }

      id = R.id.tv_current_azimuth;
      TextView tvCurrentAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentAzimuth == null) {
        break missingId;
      }

      id = R.id.tv_declination;
      TextView tvDeclination = ViewBindings.findChildViewById(rootView, id);
      if (tvDeclination == null) {
        break missingId;
      }

      id = R.id.tv_gps_status;
      TextView tvGpsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsStatus == null) {
        break missingId;
      }

      id = R.id.tv_north_ref;
      TextView tvNorthRef = ViewBindings.findChildViewById(rootView, id);
      if (tvNorthRef == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null views.
      return new ActivityGnssStatusBinding((LinearLayout) rootView, layoutConstellationFilter,
          recyclerSatellites, skyPlotView, toolbar, tvAccuracy, tvCompassStatus, tvCoordinates,
          tvCurrentAzimuth, tvDeclination, tvGpsStatus, tvNorthRef);
    }
    // The message carries the full resource name of the failing ID, for example one ending in
    // id/tv_north_ref when only the last lookup failed. null is returned after the helper call.
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}
