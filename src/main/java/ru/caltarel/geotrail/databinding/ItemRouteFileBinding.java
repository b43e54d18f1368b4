/*
 * Binds the item_route_file layout, a MaterialCardView card showing one route file's icon, name,
 * date and comment, with delete and export buttons. Both inflate overloads end in bind, which
 * finds all six children in a fixed order. It builds the binding only when every one is present,
 * so the public fields are never null on a returned binding.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemRouteFileBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final ImageButton btnDeleteFile;

  public final ImageButton btnExportFile;

  public final ImageView ivFileIcon;

  public final TextView tvFileComment;

  public final TextView tvFileDate;

  public final TextView tvFileName;

  private ItemRouteFileBinding(MaterialCardView rootView,
      ImageButton btnDeleteFile, ImageButton btnExportFile,
      ImageView ivFileIcon, TextView tvFileComment, TextView tvFileDate,
      TextView tvFileName) {
    this.rootView = rootView;
    this.btnDeleteFile = btnDeleteFile;
    this.btnExportFile = btnExportFile;
    this.ivFileIcon = ivFileIcon;
    this.tvFileComment = tvFileComment;
    this.tvFileDate = tvFileDate;
    this.tvFileName = tvFileName;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  public static ItemRouteFileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemRouteFileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent is given to the inflater only for layout params; attaching happens by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_route_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemRouteFileBinding bind(View rootView) {
    int id;
    // Lookups run the buttons first, then the icon, then the three text views. The first one
    // missing breaks out with its ID still in id, so a layout lacking both tv_file_date and
    // tv_file_name reports only tv_file_date.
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

      id = R.id.iv_file_icon;
      ImageView ivFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFileIcon == null) {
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

      // The cast assumes the layout root is a MaterialCardView.
      return new ItemRouteFileBinding((MaterialCardView) rootView, btnDeleteFile, btnExportFile,
          ivFileIcon, tvFileComment, tvFileDate, tvFileName);
    }
    // Only the ID in the message varies; return null is reached only if
    // ThrowHelper.throwNullPointer returns.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
