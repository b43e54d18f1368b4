/*
 * Binds a layout made of one TextView: the binding keeps that view as its root and looks up no
 * children. Both inflate overloads end in bind, which rejects a null root and casts it to
 * TextView.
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

/**
 * View binding for the simple_spinner_item_custom layout.
 */
public final class SimpleSpinnerItemCustomBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private SimpleSpinnerItemCustomBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleSpinnerItemCustomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleSpinnerItemCustomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the TextView itself comes back; addView attaches it only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.simple_spinner_item_custom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleSpinnerItemCustomBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      ThrowHelper.throwNullPointer("rootView");
      return null;
    }

    // A root of another type fails here with ClassCastException rather than with a null check.
    return new SimpleSpinnerItemCustomBinding((TextView) rootView);
  }
}
