/*
 * Binds the fragment_maplibre layout to typed fields: the map view, four floating action buttons,
 * compass views, ruler controls, a scale bar, an attribution text and a bottom panel. inflate
 * creates the FrameLayout root and passes it to bind, which looks up fourteen views in a fixed
 * order and builds the binding only if all are present. Otherwise the resource name of the first
 * absent id goes into the missing-view message.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.maplibre.android.maps.MapView;

import ru.caltarel.geotrail.R;
import ru.caltarel.geotrail.ui.map.CollapsibleBottomPanel;
import ru.caltarel.geotrail.ui.map.ScaleBarView;

import unnamed.ThrowHelper;

public final class FragmentMaplibreBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the app's CollapsibleBottomPanel, so the layout has to declare that class at
   * bottom_panel; any other view there fails the cast in bind.
   */
  @NonNull
  public final CollapsibleBottomPanel bottomPanel;

  /**
   * compass, compass_azimuth and compass_needle are each resolved from the root independently, so
   * the binding does not depend on how they are nested.
   */
  @NonNull
  public final FrameLayout compass;

  @NonNull
  public final TextView compassAzimuth;

  @NonNull
  public final ImageView compassNeedle;

  @NonNull
  public final FloatingActionButton fabMyLocation;

  @NonNull
  public final FloatingActionButton fabRuler;

  @NonNull
  public final FloatingActionButton fabStartRoute;

  @NonNull
  public final FloatingActionButton fabStopRoute;

  /**
   * MapLibre's MapView expects its host to forward lifecycle callbacks. This class only locates
   * it, so whoever holds the binding must do that forwarding.
   */
  @NonNull
  public final MapView maplibreMapView;

  @NonNull
  public final TextView rulerDistanceText;

  @NonNull
  public final LinearLayout rulerInfoLayout;

  @NonNull
  public final ImageButton rulerUndoButton;

  @NonNull
  public final ScaleBarView scaleBar;

  @NonNull
  public final TextView tvMapAttribution;

  /**
   * Four parameters share the FloatingActionButton type and three the TextView type, so swapped
   * arguments would compile and mis-wire fields.
   */
  private FragmentMaplibreBinding(@NonNull FrameLayout rootView,
      @NonNull CollapsibleBottomPanel bottomPanel, @NonNull FrameLayout compass,
      @NonNull TextView compassAzimuth, @NonNull ImageView compassNeedle,
      @NonNull FloatingActionButton fabMyLocation, @NonNull FloatingActionButton fabRuler,
      @NonNull FloatingActionButton fabStartRoute, @NonNull FloatingActionButton fabStopRoute,
      @NonNull MapView maplibreMapView, @NonNull TextView rulerDistanceText,
      @NonNull LinearLayout rulerInfoLayout, @NonNull ImageButton rulerUndoButton,
      @NonNull ScaleBarView scaleBar, @NonNull TextView tvMapAttribution) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.compass = compass;
    this.compassAzimuth = compassAzimuth;
    this.compassNeedle = compassNeedle;
    this.fabMyLocation = fabMyLocation;
    this.fabRuler = fabRuler;
    this.fabStartRoute = fabStartRoute;
    this.fabStopRoute = fabStopRoute;
    this.maplibreMapView = maplibreMapView;
    this.rulerDistanceText = rulerDistanceText;
    this.rulerInfoLayout = rulerInfoLayout;
    this.rulerUndoButton = rulerUndoButton;
    this.scaleBar = scaleBar;
    this.tvMapAttribution = tvMapAttribution;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMaplibreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMaplibreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_maplibre, parent, false);
    // A null parent with attachToParent true fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMaplibreBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Lookups run in alphabetical id order; with several views absent, the message names the
    // first, such as bottom_panel ahead of scale_bar.
    missingId: {
      id = R.id.bottom_panel;
      CollapsibleBottomPanel bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.compass;
      FrameLayout compass = ViewBindings.findChildViewById(rootView, id);
      if (compass == null) {
        break missingId;
      }

      id = R.id.compass_azimuth;
      TextView compassAzimuth = ViewBindings.findChildViewById(rootView, id);
      if (compassAzimuth == null) {
        break missingId;
      }

      id = R.id.compass_needle;
      ImageView compassNeedle = ViewBindings.findChildViewById(rootView, id);
      if (compassNeedle == null) {
        break missingId;
      }

      id = R.id.fab_my_location;
      FloatingActionButton fabMyLocation = ViewBindings.findChildViewById(rootView, id);
      if (fabMyLocation == null) {
        break missingId;
      }

      id = R.id.fab_ruler;
      FloatingActionButton fabRuler = ViewBindings.findChildViewById(rootView, id);
      if (fabRuler == null) {
        break missingId;
      }

      id = R.id.fab_start_route;
      FloatingActionButton fabStartRoute = ViewBindings.findChildViewById(rootView, id);
      if (fabStartRoute == null) {
        break missingId;
      }

      id = R.id.fab_stop_route;
      FloatingActionButton fabStopRoute = ViewBindings.findChildViewById(rootView, id);
      if (fabStopRoute == null) {
        break missingId;
      }

      id = R.id.maplibre_map_view;
      // The generic result is cast to MapView on assignment, so a view of another class at this id
      // throws ClassCastException rather than reaching the missing-id path.
      MapView maplibreMapView = ViewBindings.findChildViewById(rootView, id);
      if (maplibreMapView == null) {
        break missingId;
      }

      id = R.id.ruler_distance_text;
      TextView rulerDistanceText = ViewBindings.findChildViewById(rootView, id);
      if (rulerDistanceText == null) {
        break missingId;
      }

      id = R.id.ruler_info_layout;
      LinearLayout rulerInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (rulerInfoLayout == null) {
        break missingId;
      }

      id = R.id.ruler_undo_button;
      ImageButton rulerUndoButton = ViewBindings.findChildViewById(rootView, id);
      if (rulerUndoButton == null) {
        break missingId;
      }

      id = R.id.scale_bar;
      ScaleBarView scaleBar = ViewBindings.findChildViewById(rootView, id);
      if (scaleBar == null) {
        break missingId;
      }

      id = R.id.tv_map_attribution;
      TextView tvMapAttribution = ViewBindings.findChildViewById(rootView, id);
      if (tvMapAttribution == null) {
        break missingId;
      }

      // A root that is not a FrameLayout is only reported here, after every child id has been
      // found.
      return new FragmentMaplibreBinding((FrameLayout) rootView, bottomPanel, compass,
          compassAzimuth, compassNeedle, fabMyLocation, fabRuler, fabStartRoute, fabStopRoute,
          maplibreMapView, rulerDistanceText, rulerInfoLayout, rulerUndoButton, scaleBar,
          tvMapAttribution);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
