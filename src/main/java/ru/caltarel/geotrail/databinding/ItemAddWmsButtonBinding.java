/*
 * Wraps a layout whose root view is itself a MaterialButton, so bind needs no child lookup: it
 * casts the root and uses that one object for both getRoot and btnAddWms.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

public final class ItemAddWmsButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  @NonNull
  public final MaterialButton btnAddWms;

  private ItemAddWmsButtonBinding(@NonNull MaterialButton rootView,
      @NonNull MaterialButton btnAddWms) {
    this.rootView = rootView;
    this.btnAddWms = btnAddWms;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAddWmsButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAddWmsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here; attaching happens afterwards through
    // addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_add_wms_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAddWmsButtonBinding bind(@NonNull View rootView) {
    // An explicit null check stands in for the missing-ID message of the other bindings, since no
    // ID lookup takes place.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // This cast throws ClassCastException if rootView is not a MaterialButton.
    MaterialButton btnAddWms = (MaterialButton) rootView;

    return new ItemAddWmsButtonBinding((MaterialButton) rootView, btnAddWms);
  }
}
