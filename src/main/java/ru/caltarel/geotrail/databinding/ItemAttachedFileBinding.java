/*
 * Binds the attached-file row layout: a LinearLayout holding a delete ImageView, a file icon and a
 * file name TextView. inflate builds the view tree and passes it to bind. bind resolves all three
 * children by ID before constructing the instance, so callers get either a complete binding or an
 * exception naming the first missing view.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

public final class ItemAttachedFileBinding implements ViewBinding {
  /**
   * Returned by getRoot; the three public fields are views inside this LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnDeleteFile;

  @NonNull
  public final ImageView ivFileIcon;

  @NonNull
  public final TextView tvFileName;

  private ItemAttachedFileBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView btnDeleteFile, @NonNull ImageView ivFileIcon,
      @NonNull TextView tvFileName) {
    this.rootView = rootView;
    this.btnDeleteFile = btnDeleteFile;
    this.ivFileIcon = ivFileIcon;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttachedFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row stays unattached and its XML layout parameters are not applied
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttachedFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_attached_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttachedFileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order delete button, icon, name. If both the icon and the name are
    // missing, only the icon's ID is named in the exception.
    missingId: {
      id = R.id.btn_delete_file;
      ImageView btnDeleteFile = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteFile == null) {
        break missingId;
      }

      id = R.id.iv_file_icon;
      ImageView ivFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFileIcon == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      return new ItemAttachedFileBinding((LinearLayout) rootView, btnDeleteFile, ivFileIcon,
          tvFileName);
    }
    // id still holds the ID of the failed lookup, because each step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
