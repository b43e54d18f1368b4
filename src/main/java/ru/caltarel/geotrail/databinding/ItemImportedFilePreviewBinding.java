/*
 * Binds an imported-file preview item: a LinearLayout root with a delete ImageButton, a preview
 * ImageView and a file name TextView. Construction runs through bind, which looks up the three
 * children by ID and stops with the ID of the first missing one. inflate only adds view creation
 * and optional attachment in front of bind.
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

import ru.caltarel.geotrail.R;

public final class ItemImportedFilePreviewBinding implements ViewBinding {
  /**
   * Returned by getRoot; the three public fields are descendants found inside this root.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnDeletePreview;

  @NonNull
  public final ImageView ivFilePreview;

  @NonNull
  public final TextView tvFileName;

  private ItemImportedFilePreviewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnDeletePreview, @NonNull ImageView ivFilePreview,
      @NonNull TextView tvFileName) {
    this.rootView = rootView;
    this.btnDeletePreview = btnDeletePreview;
    this.ivFilePreview = ivFilePreview;
    this.tvFileName = tvFileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImportedFilePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the item is left detached and its XML layout parameters are not applied
    // against a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImportedFilePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_imported_file_preview, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImportedFilePreviewBinding bind(@NonNull View rootView) {
    int id;
    // The lookup order is delete button, preview, file name. The first missing view in that order
    // decides the ID in the exception, even when others are absent too.
    missingId: {
      id = R.id.btn_delete_preview;
      ImageButton btnDeletePreview = ViewBindings.findChildViewById(rootView, id);
      if (btnDeletePreview == null) {
        break missingId;
      }

      id = R.id.iv_file_preview;
      ImageView ivFilePreview = ViewBindings.findChildViewById(rootView, id);
      if (ivFilePreview == null) {
        break missingId;
      }

      id = R.id.tv_file_name;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if the root passed in has another type.
      return new ItemImportedFilePreviewBinding((LinearLayout) rootView, btnDeletePreview,
          ivFilePreview, tvFileName);
    }
    // id was set just before the failed lookup, so the resource name matches the view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
