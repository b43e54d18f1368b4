/*
 * Wraps the item_spinner_task layout, whose root is a single TextView with no id-bound children.
 * The binding holds only that root. inflate builds the view and bind casts it. A root of any other
 * type throws ClassCastException at the cast.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemSpinnerTaskBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemSpinnerTaskBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpinnerTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpinnerTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_spinner_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpinnerTaskBinding bind(@NonNull View rootView) {
    // Checked explicitly because, with no children to look up, nothing else would touch rootView
    // before the cast.
    if (rootView == null) {
      ThrowHelper.throwNullPointer("rootView");
      return null;
    }

    // The layout defines no child fields, so the root TextView is the binding's only view.
    return new ItemSpinnerTaskBinding((TextView) rootView);
  }
}
