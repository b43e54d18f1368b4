/*
 * Binds a database import card: a MaterialCardView root containing import and view buttons, an
 * icon and three TextViews. bind finds six children by ID and also exposes the root itself as
 * cardRoot, so getRoot and cardRoot return the same object. A missing child stops the lookups and
 * produces an exception naming that child's ID. inflate only adds view creation and optional
 * attachment in front of bind.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

public final class ItemDatabaseImportCardBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final ImageButton btnImport;

  @NonNull
  public final ImageButton btnView;

  /**
   * Same object as rootView; bind sets it by casting the root, not through an ID lookup.
   */
  @NonNull
  public final MaterialCardView cardRoot;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvFileInfo;

  @NonNull
  public final TextView tvTitle;

  private ItemDatabaseImportCardBinding(@NonNull MaterialCardView rootView,
      @NonNull ImageButton btnImport, @NonNull ImageButton btnView,
      @NonNull MaterialCardView cardRoot, @NonNull ImageView ivIcon,
      @NonNull TextView tvDescription, @NonNull TextView tvFileInfo, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnImport = btnImport;
    this.btnView = btnView;
    this.cardRoot = cardRoot;
    this.ivIcon = ivIcon;
    this.tvDescription = tvDescription;
    this.tvFileInfo = tvFileInfo;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDatabaseImportCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDatabaseImportCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; the view is attached afterwards, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_database_import_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDatabaseImportCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_import;
      ImageButton btnImport = ViewBindings.findChildViewById(rootView, id);
      if (btnImport == null) {
        break missingId;
      }

      id = R.id.btn_view;
      ImageButton btnView = ViewBindings.findChildViewById(rootView, id);
      if (btnView == null) {
        break missingId;
      }

      // No ID is assigned before this cast. This does not affect error reporting, because the cast
      // never breaks out of the block and each later lookup sets id first. A root of the wrong
      // type throws ClassCastException here instead of the missing-ID error.
      MaterialCardView cardRoot = (MaterialCardView) rootView;

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_file_info;
      TextView tvFileInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvFileInfo == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast again for the constructor; both casts yield the same reference as
      // cardRoot.
      return new ItemDatabaseImportCardBinding((MaterialCardView) rootView, btnImport, btnView,
          cardRoot, ivIcon, tvDescription, tvFileInfo, tvTitle);
    }
    // Names the first ID in the lookup order whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
