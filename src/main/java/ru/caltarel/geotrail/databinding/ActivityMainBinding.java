/*
 * Holds direct references to the views of the activity_main layout, whose root is a DrawerLayout.
 * Both inflate overloads inflate that layout and hand its root to bind. bind checks twenty-six
 * child IDs in turn and builds an instance only when every one is found; otherwise it reports the
 * first missing ID by resource name. The root is stored twice, as the private rootView returned by
 * getRoot and as the public drawerLayout, and both refer to the same object. Every field is set
 * once in the private constructor and never changes.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * @noinspection nullness
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Same reference as drawerLayout; kept private and exposed through getRoot.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final MaterialButton btnTabLayers;

  @NonNull
  public final MaterialButton btnTabRoutes;

  @NonNull
  public final LinearLayout coordsPanel;

  /**
   * Not found by ID. bind fills it by casting the root, because findChildViewById never matches
   * the root view itself.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final LinearLayout drawerRoutesContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  /**
   * Declared as plain View, so the layout element may be any View type and only View methods are
   * available without a cast. The same holds for navProgressBar, underlineLayers and
   * underlineRoutes.
   */
  @NonNull
  public final View gpsIndicatorLight;

  @NonNull
  public final LinearLayout gpsStatusLayout;

  @NonNull
  public final TextView gpsStatusText;

  @NonNull
  public final ProgressBar mapProgress;

  @NonNull
  public final TextView navBearingText;

  @NonNull
  public final ImageButton navCloseButton;

  @NonNull
  public final ImageView navDeviationArrow;

  @NonNull
  public final TextView navDeviationText;

  @NonNull
  public final TextView navDirectionText;

  @NonNull
  public final TextView navDistanceText;

  @NonNull
  public final View navProgressBar;

  @NonNull
  public final LinearLayout navigationPanel;

  @NonNull
  public final LinearLayout panelsContainer;

  @NonNull
  public final FrameLayout tabContentContainer;

  /**
   * This is the androidx.appcompat Toolbar, so a framework android.widget.Toolbar carrying this ID
   * would fail the cast in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAccuracy;

  @NonNull
  public final TextView tvCoordinates;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final View underlineLayers;

  @NonNull
  public final View underlineRoutes;

  /**
   * Private, and called only from bind once every argument is known non-null. Arguments of the
   * same type, such as the many TextViews, are matched by position alone, so reordering them here
   * or in bind would still compile but swap the fields.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull MaterialButton btnTabLayers,
      @NonNull MaterialButton btnTabRoutes, @NonNull LinearLayout coordsPanel,
      @NonNull DrawerLayout drawerLayout, @NonNull LinearLayout drawerRoutesContainer,
      @NonNull FrameLayout fragmentContainer, @NonNull View gpsIndicatorLight,
      @NonNull LinearLayout gpsStatusLayout, @NonNull TextView gpsStatusText,
      @NonNull ProgressBar mapProgress, @NonNull TextView navBearingText,
      @NonNull ImageButton navCloseButton, @NonNull ImageView navDeviationArrow,
      @NonNull TextView navDeviationText, @NonNull TextView navDirectionText,
      @NonNull TextView navDistanceText, @NonNull View navProgressBar,
      @NonNull LinearLayout navigationPanel, @NonNull LinearLayout panelsContainer,
      @NonNull FrameLayout tabContentContainer, @NonNull Toolbar toolbar,
      @NonNull TextView tvAccuracy, @NonNull TextView tvCoordinates, @NonNull TextView tvDistance,
      @NonNull TextView tvSpeed, @NonNull View underlineLayers, @NonNull View underlineRoutes) {
    this.rootView = rootView;
    this.btnTabLayers = btnTabLayers;
    this.btnTabRoutes = btnTabRoutes;
    this.coordsPanel = coordsPanel;
    this.drawerLayout = drawerLayout;
    this.drawerRoutesContainer = drawerRoutesContainer;
    this.fragmentContainer = fragmentContainer;
    this.gpsIndicatorLight = gpsIndicatorLight;
    this.gpsStatusLayout = gpsStatusLayout;
    this.gpsStatusText = gpsStatusText;
    this.mapProgress = mapProgress;
    this.navBearingText = navBearingText;
    this.navCloseButton = navCloseButton;
    this.navDeviationArrow = navDeviationArrow;
    this.navDeviationText = navDeviationText;
    this.navDirectionText = navDirectionText;
    this.navDistanceText = navDistanceText;
    this.navProgressBar = navProgressBar;
    this.navigationPanel = navigationPanel;
    this.panelsContainer = panelsContainer;
    this.tabContentContainer = tabContentContainer;
    this.toolbar = toolbar;
    this.tvAccuracy = tvAccuracy;
    this.tvCoordinates = tvCoordinates;
    this.tvDistance = tvDistance;
    this.tvSpeed = tvSpeed;
    this.underlineLayers = underlineLayers;
    this.underlineRoutes = underlineRoutes;
  }

  /**
   * Covariant override of ViewBinding.getRoot, so callers get the DrawerLayout without casting.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's XML layout params are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout's own root rather than parent, which
    // bind needs. Attaching is then done by hand with addView, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup came back null, which the error message then names.
    int id;
    // Lookups run in field order, and the first null result leaves the block and skips the
    // constructor. If both coords_panel and tv_speed are absent, only coords_panel is reported.
    missingId: {
      id = R.id.btn_tab_layers;
      MaterialButton btnTabLayers = ViewBindings.findChildViewById(rootView, id);
      if (btnTabLayers == null) {
        break missingId;
      }

      id = R.id.btn_tab_routes;
      MaterialButton btnTabRoutes = ViewBindings.findChildViewById(rootView, id);
      if (btnTabRoutes == null) {
        break missingId;
      }

      id = R.id.coords_panel;
      LinearLayout coordsPanel = ViewBindings.findChildViewById(rootView, id);
      if (coordsPanel == null) {
        break missingId;
      }

      // The root is taken by cast, not by lookup. This cast runs after the first three lookups but
      // before the rest. A missing btn_tab_layers, btn_tab_routes or coords_panel is therefore
      // reported first, while a root of another type then fails here with ClassCastException, even
      // if a later view is also missing.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.drawer_routes_container;
      LinearLayout drawerRoutesContainer = ViewBindings.findChildViewById(rootView, id);
      if (drawerRoutesContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.gps_indicator_light;
      // The target type is View, so no cast check applies. Any view carrying this ID passes, and
      // only its absence fails.
      View gpsIndicatorLight = ViewBindings.findChildViewById(rootView, id);
      if (gpsIndicatorLight == null) {
        break missingId;
      }

      id = R.id.gps_status_layout;
      LinearLayout gpsStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusLayout == null) {
        break missingId;
      }

      id = R.id.gps_status_text;
      TextView gpsStatusText = ViewBindings.findChildViewById(rootView, id);
      if (gpsStatusText == null) {
        break missingId;
      }

      id = R.id.map_progress;
      // Unlike navProgressBar, this lookup is checked against ProgressBar, so its element must be
      // a ProgressBar or subclass.
      ProgressBar mapProgress = ViewBindings.findChildViewById(rootView, id);
      if (mapProgress == null) {
        break missingId;
      }

      id = R.id.nav_bearing_text;
      TextView navBearingText = ViewBindings.findChildViewById(rootView, id);
      if (navBearingText == null) {
        break missingId;
      }

      id = R.id.nav_close_button;
      ImageButton navCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (navCloseButton == null) {
        break missingId;
      }

      id = R.id.nav_deviation_arrow;
      ImageView navDeviationArrow = ViewBindings.findChildViewById(rootView, id);
      if (navDeviationArrow == null) {
        break missingId;
      }

      id = R.id.nav_deviation_text;
      TextView navDeviationText = ViewBindings.findChildViewById(rootView, id);
      if (navDeviationText == null) {
        break missingId;
      }

      id = R.id.nav_direction_text;
      TextView navDirectionText = ViewBindings.findChildViewById(rootView, id);
      if (navDirectionText == null) {
        break missingId;
      }

      id = R.id.nav_distance_text;
      TextView navDistanceText = ViewBindings.findChildViewById(rootView, id);
      if (navDistanceText == null) {
        break missingId;
      }

      id = R.id.nav_progress_bar;
      // Plain View target again: only a missing ID can fail this step.
      View navProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (navProgressBar == null) {
        break missingId;
      }

      id = R.id.navigation_panel;
      LinearLayout navigationPanel = ViewBindings.findChildViewById(rootView, id);
      if (navigationPanel == null) {
        break missingId;
      }

      id = R.id.panels_container;
      LinearLayout panelsContainer = ViewBindings.findChildViewById(rootView, id);
      if (panelsContainer == null) {
        break missingId;
      }

      id = R.id.tab_content_container;
      FrameLayout tabContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContentContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // A match of the wrong Toolbar class fails here with ClassCastException, not through the
      // missing-ID path.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_accuracy;
      TextView tvAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_coordinates;
      TextView tvCoordinates = ViewBindings.findChildViewById(rootView, id);
      if (tvCoordinates == null) {
        break missingId;
      }

      id = R.id.tv_distance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tv_speed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.underline_layers;
      View underlineLayers = ViewBindings.findChildViewById(rootView, id);
      if (underlineLayers == null) {
        break missingId;
      }

      id = R.id.underline_routes;
      // Last lookup. If only this view is missing, the message names underline_routes.
      View underlineRoutes = ViewBindings.findChildViewById(rootView, id);
      if (underlineRoutes == null) {
        break missingId;
      }

      // Reached only after all twenty-six lookups succeed. The cast of rootView repeats the one
      // made for drawerLayout, which has already succeeded, so it cannot fail here.
      return new ActivityMainBinding((DrawerLayout) rootView, btnTabLayers, btnTabRoutes,
          coordsPanel, drawerLayout, drawerRoutesContainer, fragmentContainer, gpsIndicatorLight,
          gpsStatusLayout, gpsStatusText, mapProgress, navBearingText, navCloseButton,
          navDeviationArrow, navDeviationText, navDirectionText, navDistanceText, navProgressBar,
          navigationPanel, panelsContainer, tabContentContainer, toolbar, tvAccuracy, tvCoordinates,
          tvDistance, tvSpeed, underlineLayers, underlineRoutes);
    }
    // The message carries the full resource name of the failing ID, for example one ending in
    // id/map_progress when that lookup is the first to return null. null is returned after the
    // helper call.
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    return null;
  }
}
