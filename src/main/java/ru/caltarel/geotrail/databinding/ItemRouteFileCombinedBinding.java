/*
 * Binds the item_route_file_combined card, which shows one route file with a preview image, name,
 * date, comment and a row of delete and export actions. inflate builds the tree from that layout
 * and passes the root to bind. bind resolves the seven children by id in a fixed order, stopping
 * at the first one that is absent. A complete layout produces a binding whose fields all refer to
 * views inside the card returned by getRoot.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemRouteFileCombinedBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnDeleteFile;

  @NonNull
  public final ImageButton btnExportFile;

  @NonNull
  public final ImageView ivFilePreview;

  @NonNull
  public final LinearLayout llRouteFileActions;

  @NonNull
  public final TextView tvFileComment;

  @NonNull
  public final TextView tvFileDate;

  @NonNull
  public final TextView tvFileName;

  private ItemRouteFileCombinedBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnDeleteFile, @NonNull ImageButton btnExportFile,
      @NonNull ImageView ivFilePreview, @NonNull LinearLayout llRouteFileActions,
      @NonNull TextView tvFileComment, @NonNull TextView tvFileDate,
      @NonNull TextView tvFileName) {
    this.rootView = rootView;
    this.btnDeleteFile = btnDeleteFile;
    this.btnExportFile = btnExportFile;
    this.ivFilePreview = ivFilePreview;
    this.llRouteFileActions = llRouteFileActions;
    this.tvFileComment = tvFileComment;
    this.tvFileDate = tvFileDate;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteFileCombinedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteFileCombinedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies LayoutParams here; attaching happens next, and only when asked, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_route_file_combined, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRouteFileCombinedBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // The first null lookup breaks out with id still set to that view, so later views are never
    // searched. If btn_export_file is missing, for example, ivFilePreview and the rest are never
    // looked up.
    missingId: {
      id = R.id.btn_delete_file;
      ImageButton btnDeleteFile = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteFile == null) {
        break missingId;
      }

      id = R.id.btn_export_file;
      ImageButton btnExportFile = ViewBindings.findChildViewById(rootView, id);
      if (btnExportFile == null) {
        break missingId;
      }

      id = R.id.iv_file_preview;
      ImageView ivFilePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivFilePreview == null) {
        break missingId;
      }

      id = R.id.ll_route_file_actions;
      // The generic lookup is cast to the declared type on assignment. A view with this id that is
      // not a LinearLayout throws ClassCastException instead of breaking to the error path.
      LinearLayout llRouteFileActions = ViewBindings.findChildViewById(rootView, id);
      if (llRouteFileActions == null) {
        break missingId;
      }

      id = R.id.tv_file_comment;
      TextView tvFileComment = ViewBindings.findChildViewById(rootView, id);
      if (tvFileComment == null) {
        break missingId;
      }

      id = R.id.tv_file_date;
      TextView tvFileDate = ViewBindings.findChildViewById(rootView, id);
      if (tvFileDate == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a MaterialCardView.
      return new ItemRouteFileCombinedBinding((MaterialCardView) rootView, btnDeleteFile,
          btnExportFile, ivFilePreview, llRouteFileActions, tvFileComment, tvFileDate, tvFileName);
    }
    // Reports the full resource name, e.g. "ru.caltarel.geotrail:id/tv_file_name".
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
