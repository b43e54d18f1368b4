/*
 * Binds the dialog_slice_progress layout, holding a ProgressBar and two TextViews as final fields
 * under a LinearLayout root. inflate builds the tree and passes its root to bind, which checks
 * progress_bar, tv_layer_name and tv_status in that order. bind names the first missing one to
 * ThrowHelper.throwNullPointer.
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

public final class DialogSliceProgressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvLayerName;

  @NonNull
  public final TextView tvStatus;

  private DialogSliceProgressBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull TextView tvLayerName,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.tvLayerName = tvLayerName;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSliceProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSliceProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the new root; parent must be non-null if
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_slice_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSliceProgressBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in id.
    int id;
    missingId: {
      // DialogOfflineDownloadProgressBinding binds the same progress_bar and tv_status ids.
      // findChildViewById looks only under this root, so the other layout does not affect this
      // lookup.
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_layer_name;
      TextView tvLayerName = ViewBindings.findChildViewById(rootView, id);
      if (tvLayerName == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // Reached only when all three views were found. The cast requires a LinearLayout root, and
      // because tvLayerName and tvStatus share a type, their order here must match the
      // constructor.
      return new DialogSliceProgressBinding((LinearLayout) rootView, progressBar, tvLayerName,
          tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
