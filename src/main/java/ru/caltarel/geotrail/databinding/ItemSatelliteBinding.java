/*
 * Binds one row of the item_satellite layout, whose root is a LinearLayout, to fields for a colour
 * indicator, a signal progress bar and three text views. inflate builds the row from that layout
 * and hands it to bind. bind looks up the five children in order and stops at the first missing
 * id, which is then reported by resource name. On success, all fields are non-null views inside
 * the root row.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemSatelliteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as a plain View, so any view class carrying this id is accepted by bind.
   */
  @NonNull
  public final View colorIndicator;

  @NonNull
  public final ProgressBar progressSignal;

  @NonNull
  public final TextView tvSatelliteName;

  @NonNull
  public final TextView tvSignalStrength;

  @NonNull
  public final TextView tvUsedInFix;

  private ItemSatelliteBinding(@NonNull LinearLayout rootView, @NonNull View colorIndicator,
      @NonNull ProgressBar progressSignal, @NonNull TextView tvSatelliteName,
      @NonNull TextView tvSignalStrength, @NonNull TextView tvUsedInFix) {
    this.rootView = rootView;
    this.colorIndicator = colorIndicator;
    this.progressSignal = progressSignal;
    this.tvSatelliteName = tvSatelliteName;
    this.tvSignalStrength = tvSignalStrength;
    this.tvUsedInFix = tvUsedInFix;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSatelliteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSatelliteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because addView is called on it;
    // otherwise parent only shapes the root's LayoutParams.
    View root = inflater.inflate(R.layout.item_satellite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSatelliteBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // Lookups run from color_indicator to tv_used_in_fix. The first null breaks out of this block
    // with id still naming that view.
    missingId: {
      id = R.id.color_indicator;
      View colorIndicator = ViewBindings.findChildViewById(rootView, id);
      if (colorIndicator == null) {
        break missingId;
      }

      id = R.id.progress_signal;
      // The assignment casts the found view to ProgressBar, so a different view class with this id
      // throws ClassCastException rather than being reported as missing.
      ProgressBar progressSignal = ViewBindings.findChildViewById(rootView, id);
      if (progressSignal == null) {
        break missingId;
      }

      id = R.id.tv_satellite_name;
      TextView tvSatelliteName = ViewBindings.findChildViewById(rootView, id);
      if (tvSatelliteName == null) {
        break missingId;
      }

      id = R.id.tv_signal_strength;
      TextView tvSignalStrength = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalStrength == null) {
        break missingId;
      }

      id = R.id.tv_used_in_fix;
      TextView tvUsedInFix = ViewBindings.findChildViewById(rootView, id);
      if (tvUsedInFix == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout.
      return new ItemSatelliteBinding((LinearLayout) rootView, colorIndicator, progressSignal,
          tvSatelliteName, tvSignalStrength, tvUsedInFix);
    }
    // Reports the full resource name, e.g. "ru.caltarel.geotrail:id/progress_signal".
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
