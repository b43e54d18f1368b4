/*
 * Binds the four text views of the item_route_equipment card to typed fields, one card per
 * equipment entry. The inflate overloads build the tree from that layout and hand the root to
 * bind. bind looks up the comment, expiry, inventory and model views in that order. A missing view
 * sends control to the error path with the id of the first one absent; a complete layout yields a
 * binding whose root is the card.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemRouteEquipmentBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final TextView tvEquipmentComment;

  @NonNull
  public final TextView tvEquipmentExpiry;

  @NonNull
  public final TextView tvEquipmentInventory;

  @NonNull
  public final TextView tvEquipmentModel;

  private ItemRouteEquipmentBinding(@NonNull MaterialCardView rootView,
      @NonNull TextView tvEquipmentComment, @NonNull TextView tvEquipmentExpiry,
      @NonNull TextView tvEquipmentInventory, @NonNull TextView tvEquipmentModel) {
    this.rootView = rootView;
    this.tvEquipmentComment = tvEquipmentComment;
    this.tvEquipmentExpiry = tvEquipmentExpiry;
    this.tvEquipmentInventory = tvEquipmentInventory;
    this.tvEquipmentModel = tvEquipmentModel;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRouteEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRouteEquipmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching keeps the parent's LayoutParams on the root. With
    // attachToParent true, parent must not be null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_route_equipment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRouteEquipmentBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    // Leaving this block by break means one lookup failed. For example, if only
    // tv_equipment_inventory is missing, comment and expiry are found, the third lookup breaks,
    // and id names the inventory view.
    missingId: {
      id = R.id.tv_equipment_comment;
      TextView tvEquipmentComment = ViewBindings.findChildViewById(rootView, id);
      if (tvEquipmentComment == null) {
        break missingId;
      }

      id = R.id.tv_equipment_expiry;
      TextView tvEquipmentExpiry = ViewBindings.findChildViewById(rootView, id);
      if (tvEquipmentExpiry == null) {
        break missingId;
      }

      id = R.id.tv_equipment_inventory;
      TextView tvEquipmentInventory = ViewBindings.findChildViewById(rootView, id);
      if (tvEquipmentInventory == null) {
        break missingId;
      }

      id = R.id.tv_equipment_model;
      TextView tvEquipmentModel = ViewBindings.findChildViewById(rootView, id);
      if (tvEquipmentModel == null) {
        break missingId;
      }

      // All four lookups succeeded, so every field is non-null. The cast requires a
      // MaterialCardView root, or it throws ClassCastException.
      return new ItemRouteEquipmentBinding((MaterialCardView) rootView, tvEquipmentComment,
          tvEquipmentExpiry, tvEquipmentInventory, tvEquipmentModel);
    }
    // Reports the full resource name, e.g. "ru.caltarel.geotrail:id/tv_equipment_model".
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
