/*
 * Gives typed access to the map selector row, a linear layout with a radio button and a title
 * text. Both inflate overloads end in bind, which searches the root's children for the two IDs in
 * order and builds the binding only if both are found. Otherwise the missing ID's resource name
 * goes to ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemMapSelectorItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final RadioButton radioButton;

  public final TextView tvTitle;

  private ItemMapSelectorItemBinding(LinearLayout rootView,
      RadioButton radioButton, TextView tvTitle) {
    this.rootView = rootView;
    this.radioButton = radioButton;
    this.tvTitle = tvTitle;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemMapSelectorItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemMapSelectorItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_map_selector_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMapSelectorItemBinding bind(View rootView) {
    int id;
    // A null from either lookup breaks out with id set to that view's ID and skips the
    // constructor; the radio button is checked first.
    missingId: {
      id = R.id.radio_button;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after both children are found, so a root of
      // another type is detected only at this point.
      return new ItemMapSelectorItemBinding((LinearLayout) rootView, radioButton, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
