/*
 * Holds typed references to the views of the layer list item, so callers can reach its buttons,
 * icons, preview views and texts without their own lookups. Callers either inflate the layout
 * through inflate, which hands the new view to bind, or pass an already inflated view straight to
 * bind. bind looks up each child by ID in a fixed order and builds the binding only when all are
 * present. The first absent ID is turned into a message and reported through
 * ThrowHelper.throwNullPointer. The root card doubles as cardLayer, so both fields refer to one
 * object.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemLayerBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final ImageButton btnDeleteLayer;

  public final ImageButton btnLayerSettings;

  public final ImageButton btnLayerVisible;

  public final ImageButton btnLayerZoom;

  public final ImageButton btnRenameLayer;

  public final MaterialCardView cardLayer;

  public final ImageView dragHandle;

  public final ImageView ivLayerIcon;

  public final LinearLayout previewContainer;

  public final View previewLine;

  public final ImageView previewMarker;

  public final TextView tvLayerDate;

  public final TextView tvLayerName;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no field of a returned
   * binding is null.
   */
  private ItemLayerBinding(MaterialCardView rootView, ImageButton btnDeleteLayer,
      ImageButton btnLayerSettings, ImageButton btnLayerVisible,
      ImageButton btnLayerZoom, ImageButton btnRenameLayer,
      MaterialCardView cardLayer, ImageView dragHandle,
      ImageView ivLayerIcon, LinearLayout previewContainer,
      View previewLine, ImageView previewMarker, TextView tvLayerDate,
      TextView tvLayerName) {
    this.rootView = rootView;
    this.btnDeleteLayer = btnDeleteLayer;
    this.btnLayerSettings = btnLayerSettings;
    this.btnLayerVisible = btnLayerVisible;
    this.btnLayerZoom = btnLayerZoom;
    this.btnRenameLayer = btnRenameLayer;
    this.cardLayer = cardLayer;
    this.dragHandle = dragHandle;
    this.ivLayerIcon = ivLayerIcon;
    this.previewContainer = previewContainer;
    this.previewLine = previewLine;
    this.previewMarker = previewMarker;
    this.tvLayerDate = tvLayerDate;
    this.tvLayerName = tvLayerName;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, no LayoutParams are generated from a container for the root, and the view
   * stays unattached.
   */
  public static ItemLayerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemLayerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view by hand keeps root as the item itself, which bind
    // expects; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_layer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemLayerBinding bind(View rootView) {
    int id;
    // Each lookup sets id before searching, so a null result breaks out with id naming the first
    // missing view. For example, with only the rename button absent, four checks pass and id is
    // R.id.btn_rename_layer.
    missingId: {
      id = R.id.btn_delete_layer;
      ImageButton btnDeleteLayer = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteLayer == null) {
        break missingId;
      }

      id = R.id.btn_layer_settings;
      ImageButton btnLayerSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerSettings == null) {
        break missingId;
      }

      id = R.id.btn_layer_visible;
      ImageButton btnLayerVisible = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerVisible == null) {
        break missingId;
      }

      id = R.id.btn_layer_zoom;
      ImageButton btnLayerZoom = ViewBindings.findChildViewById(rootView, id);
      if (btnLayerZoom == null) {
        break missingId;
      }

      id = R.id.btn_rename_layer;
      ImageButton btnRenameLayer = ViewBindings.findChildViewById(rootView, id);
      if (btnRenameLayer == null) {
        break missingId;
      }

      // The card is the root itself, and findChildViewById searches only below the root, so the
      // card is taken by a cast instead; a root of another type fails here, after the five button
      // checks.
      MaterialCardView cardLayer = (MaterialCardView) rootView;

      id = R.id.drag_handle;
      ImageView dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.iv_layer_icon;
      ImageView ivLayerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLayerIcon == null) {
        break missingId;
      }

      id = R.id.preview_container;
      LinearLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.preview_line;
      View previewLine = ViewBindings.findChildViewById(rootView, id);
      if (previewLine == null) {
        break missingId;
      }

      id = R.id.preview_marker;
      ImageView previewMarker = ViewBindings.findChildViewById(rootView, id);
      if (previewMarker == null) {
        break missingId;
      }

      id = R.id.tv_layer_date;
      TextView tvLayerDate = ViewBindings.findChildViewById(rootView, id);
      if (tvLayerDate == null) {
        break missingId;
      }

      id = R.id.tv_layer_name;
      TextView tvLayerName = ViewBindings.findChildViewById(rootView, id);
      if (tvLayerName == null) {
        break missingId;
      }

      return new ItemLayerBinding((MaterialCardView) rootView, btnDeleteLayer, btnLayerSettings,
          btnLayerVisible, btnLayerZoom, btnRenameLayer, cardLayer, dragHandle, ivLayerIcon,
          previewContainer, previewLine, previewMarker, tvLayerDate, tvLayerName);
    }
    // getResourceName gives the full name, of the form package:id/entry, for the message; the
    // return after the call runs only if ThrowHelper.throwNullPointer returns.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
