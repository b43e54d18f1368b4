/*
 * Binds the map selector separator layout, whose root is itself the single text view. tvSeparator
 * and the root are therefore the same object, and no child lookup is needed.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemMapSelectorSeparatorBinding implements ViewBinding {
  private final TextView rootView;

  public final TextView tvSeparator;

  private ItemMapSelectorSeparatorBinding(TextView rootView,
      TextView tvSeparator) {
    this.rootView = rootView;
    this.tvSeparator = tvSeparator;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static ItemMapSelectorSeparatorBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemMapSelectorSeparatorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_map_selector_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMapSelectorSeparatorBinding bind(View rootView) {
    // With no child lookup there is no missing ID to name, so the only check is for a null root,
    // reported through ThrowHelper.throwNullPointer with the text rootView.
    if (rootView == null) {
      ThrowHelper.throwNullPointer("rootView");
      return null;
    }

    // A root that is not a TextView fails this cast.
    TextView tvSeparator = (TextView) rootView;

    return new ItemMapSelectorSeparatorBinding((TextView) rootView, tvSeparator);
  }
}
