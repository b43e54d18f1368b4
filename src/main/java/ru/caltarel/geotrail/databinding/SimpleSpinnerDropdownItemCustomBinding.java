/*
 * Binds a layout whose whole content is a single CheckedTextView, so the binding holds only that
 * root and makes no child lookups. inflate creates the view without attaching, adds it to parent
 * if requested, and passes it to bind, which checks for null and casts.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * View binding for the simple_spinner_dropdown_item_custom layout.
 */
public final class SimpleSpinnerDropdownItemCustomBinding implements ViewBinding {
  @NonNull
  private final CheckedTextView rootView;

  private SimpleSpinnerDropdownItemCustomBinding(@NonNull CheckedTextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleSpinnerDropdownItemCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleSpinnerDropdownItemCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the CheckedTextView itself as the returned view; addView does the
    // attaching.
    View root = inflater.inflate(R.layout.simple_spinner_dropdown_item_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleSpinnerDropdownItemCustomBinding bind(@NonNull View rootView) {
    // Checked explicitly because @NonNull does not stop a null argument at run time; the message
    // names the parameter.
    if (rootView == null) {
      ThrowHelper.throwNullPointer("rootView");
      return null;
    }

    return new SimpleSpinnerDropdownItemCustomBinding((CheckedTextView) rootView);
  }
}
