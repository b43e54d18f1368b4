/*
 * Binds the item_observation_point_simple layout, whose root is a single TextView; the binding
 * holds only that root.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemObservationPointSimpleBinding implements ViewBinding {
  private final TextView rootView;

  private ItemObservationPointSimpleBinding(TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static ItemObservationPointSimpleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemObservationPointSimpleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; addView below requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_observation_point_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemObservationPointSimpleBinding bind(View rootView) {
    // No children are looked up; the only check is for a null root, which is passed to
    // ThrowHelper.throwNullPointer, and the cast needs a TextView root.
    if (rootView == null) {
      ThrowHelper.throwNullPointer("rootView");
      return null;
    }

    return new ItemObservationPointSimpleBinding((TextView) rootView);
  }
}
