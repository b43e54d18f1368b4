/*
 * Binds the route preview layout, a FrameLayout root holding a MapLibre MapView, a Toolbar, a
 * title container, title and subtitle text, two image buttons, a floating action button and a map
 * attribution text. inflate builds the tree and hands its root to bind. bind resolves the nine
 * child views in a fixed order and constructs the instance only when all nine are found. The
 * binding only holds references and forwards no lifecycle calls to the MapView, so whatever owns
 * this binding drives the map itself.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.maplibre.android.maps.MapView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRoutePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton btnClosePreview;

  @NonNull
  public final ImageButton btnInfoRoute;

  @NonNull
  public final FloatingActionButton fabZoomRoute;

  /**
   * A plain reference to the map view. This class calls no methods on it.
   */
  @NonNull
  public final MapView previewMapView;

  @NonNull
  public final LinearLayout titleContainer;

  /**
   * The type is the AndroidX AppCompat Toolbar, not android.widget.Toolbar. The view with this ID
   * must therefore be an instance of the AppCompat class, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final Toolbar toolbarPreview;

  @NonNull
  public final TextView tvMapAttribution;

  @NonNull
  public final TextView tvPreviewSubtitle;

  @NonNull
  public final TextView tvPreviewTitle;

  /**
   * Private, so instances exist only through bind, after every view has been checked for null.
   */
  private FragmentRoutePreviewBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton btnClosePreview, @NonNull ImageButton btnInfoRoute,
      @NonNull FloatingActionButton fabZoomRoute, @NonNull MapView previewMapView,
      @NonNull LinearLayout titleContainer, @NonNull Toolbar toolbarPreview,
      @NonNull TextView tvMapAttribution, @NonNull TextView tvPreviewSubtitle,
      @NonNull TextView tvPreviewTitle) {
    this.rootView = rootView;
    this.btnClosePreview = btnClosePreview;
    this.btnInfoRoute = btnInfoRoute;
    this.fabZoomRoute = fabZoomRoute;
    this.previewMapView = previewMapView;
    this.titleContainer = titleContainer;
    this.toolbarPreview = toolbarPreview;
    this.tvMapAttribution = tvMapAttribution;
    this.tvPreviewSubtitle = tvPreviewSubtitle;
    this.tvPreviewTitle = tvPreviewTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Gives no parent, so the caller must attach getRoot() and no layout parameters are resolved
   * against a container.
   */
  @NonNull
  public static FragmentRoutePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRoutePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the FrameLayout root rather than the parent. A
    // requested attachment is done afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_route_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRoutePreviewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow the order of the fields, starting with btn_close_preview. Example: if
      // btn_info_route and tv_preview_title were both missing, the message would name
      // btn_info_route, because the block exits at the first failure.
      id = R.id.btn_close_preview;
      ImageButton btnClosePreview = ViewBindings.findChildViewById(rootView, id);
      if (btnClosePreview == null) {
        break missingId;
      }

      id = R.id.btn_info_route;
      ImageButton btnInfoRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnInfoRoute == null) {
        break missingId;
      }

      id = R.id.fab_zoom_route;
      FloatingActionButton fabZoomRoute = ViewBindings.findChildViewById(rootView, id);
      if (fabZoomRoute == null) {
        break missingId;
      }

      // findChildViewById returns an unchecked generic type. If preview_map_view named a view of
      // another class, the assignment would throw ClassCastException instead of reaching the
      // missing-ID report.
      id = R.id.preview_map_view;
      MapView previewMapView = ViewBindings.findChildViewById(rootView, id);
      if (previewMapView == null) {
        break missingId;
      }

      id = R.id.title_container;
      LinearLayout titleContainer = ViewBindings.findChildViewById(rootView, id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.toolbar_preview;
      Toolbar toolbarPreview = ViewBindings.findChildViewById(rootView, id);
      if (toolbarPreview == null) {
        break missingId;
      }

      id = R.id.tv_map_attribution;
      TextView tvMapAttribution = ViewBindings.findChildViewById(rootView, id);
      if (tvMapAttribution == null) {
        break missingId;
      }

      id = R.id.tv_preview_subtitle;
      TextView tvPreviewSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_preview_title;
      TextView tvPreviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPreviewTitle == null) {
        break missingId;
      }

      // This point is reached only after all nine lookups have succeeded. The cast throws
      // ClassCastException if the root given to bind is not a FrameLayout.
      return new FragmentRoutePreviewBinding((FrameLayout) rootView, btnClosePreview, btnInfoRoute,
          fabZoomRoute, previewMapView, titleContainer, toolbarPreview, tvMapAttribution,
          tvPreviewSubtitle, tvPreviewTitle);
    }
    // The message holds the full resource name of the first missing ID, for example
    // ru.caltarel.geotrail:id/preview_map_view.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    // Reached only if the helper call returns without throwing.
    return null;
  }
}
