/*
 * Gives typed access to the marker spinner row, a linear layout with an icon image and a name
 * text. inflate hands the new view to bind, which looks up the icon and then the name among the
 * root's children and builds the binding only when both exist. The first absent ID is reported
 * through ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemMarkerSpinnerBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivMarkerIcon;

  public final TextView tvMarkerName;

  private ItemMarkerSpinnerBinding(LinearLayout rootView,
      ImageView ivMarkerIcon, TextView tvMarkerName) {
    this.rootView = rootView;
    this.ivMarkerIcon = ivMarkerIcon;
    this.tvMarkerName = tvMarkerName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemMarkerSpinnerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemMarkerSpinnerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while attachToRoot false
    // keeps the returned view as the row; the one-argument inflate passes no parent.
    View root = inflater.inflate(R.layout.item_marker_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMarkerSpinnerBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.iv_marker_icon;
      ImageView ivMarkerIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivMarkerIcon == null) {
        break missingId;
      }

      id = R.id.tv_marker_name;
      TextView tvMarkerName = ViewBindings.findChildViewById(rootView, id);
      if (tvMarkerName == null) {
        break missingId;
      }

      return new ItemMarkerSpinnerBinding((LinearLayout) rootView, ivMarkerIcon, tvMarkerName);
    }
    // id still holds the ID of the lookup that returned null, so the message names exactly that
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
