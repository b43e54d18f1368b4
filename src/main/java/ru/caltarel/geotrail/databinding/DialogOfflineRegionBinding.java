/*
 * Binds the dialog_offline_region layout, whose ScrollView root holds a button, a name field, a
 * MapLibre MapView, a zoom SeekBar and a TextView, all kept as final fields. Either inflate
 * overload builds that tree and passes its root to bind. bind looks up the five ids in a fixed
 * order and stops at the first missing one, passing its resource name to
 * ThrowHelper.throwNullPointer. getRoot returns the ScrollView, typed as such.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.maplibre.android.maps.MapView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogOfflineRegionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSelectArea;

  @NonNull
  public final EditText etOfflineName;

  /**
   * Only the reference is held. MapLibre's MapView expects its owner to forward lifecycle calls
   * such as onCreate and onDestroy, and nothing here makes them.
   */
  @NonNull
  public final MapView offlineMapPreview;

  @NonNull
  public final SeekBar seekBarZoom;

  @NonNull
  public final TextView tvMaxZoomValue;

  private DialogOfflineRegionBinding(@NonNull ScrollView rootView, @NonNull Button btnSelectArea,
      @NonNull EditText etOfflineName, @NonNull MapView offlineMapPreview,
      @NonNull SeekBar seekBarZoom, @NonNull TextView tvMaxZoomValue) {
    this.rootView = rootView;
    this.btnSelectArea = btnSelectArea;
    this.etOfflineName = etOfflineName;
    this.offlineMapPreview = offlineMapPreview;
    this.seekBarZoom = seekBarZoom;
    this.tvMaxZoomValue = tvMaxZoomValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogOfflineRegionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogOfflineRegionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind receives the new ScrollView root rather than parent; a
    // parent, if given, only supplies LayoutParams.
    View root = inflater.inflate(R.layout.dialog_offline_region, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogOfflineRegionBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in id.
    int id;
    missingId: {
      // The order of checks decides which id is reported: with btn_select_area and seek_bar_zoom
      // both missing, only btn_select_area appears in the message.
      id = R.id.btn_select_area;
      Button btnSelectArea = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectArea == null) {
        break missingId;
      }

      id = R.id.et_offline_name;
      EditText etOfflineName = ViewBindings.findChildViewById(rootView, id);
      if (etOfflineName == null) {
        break missingId;
      }

      id = R.id.offline_map_preview;
      MapView offlineMapPreview = ViewBindings.findChildViewById(rootView, id);
      if (offlineMapPreview == null) {
        break missingId;
      }

      id = R.id.seek_bar_zoom;
      SeekBar seekBarZoom = ViewBindings.findChildViewById(rootView, id);
      if (seekBarZoom == null) {
        break missingId;
      }

      id = R.id.tv_max_zoom_value;
      TextView tvMaxZoomValue = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxZoomValue == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ScrollView; calling bind on a view of another
      // class fails here even after all lookups pass.
      return new DialogOfflineRegionBinding((ScrollView) rootView, btnSelectArea, etOfflineName,
          offlineMapPreview, seekBarZoom, tvMaxZoomValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
