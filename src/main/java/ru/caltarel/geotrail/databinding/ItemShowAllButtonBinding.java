/*
 * Wraps the item_show_all_button layout, whose root is itself a TextView. The binding therefore
 * holds one view twice: as the root and as tvShowAllButton. inflate builds the view and passes it
 * to bind, which does no child lookups.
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

public final class ItemShowAllButtonBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvShowAllButton;

  private ItemShowAllButtonBinding(@NonNull TextView rootView, @NonNull TextView tvShowAllButton) {
    this.rootView = rootView;
    this.tvShowAllButton = tvShowAllButton;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShowAllButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemShowAllButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_show_all_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShowAllButtonBinding bind(@NonNull View rootView) {
    // With no child lookup to fail first, rootView is checked for null here before it is cast.
    if (rootView == null) {
      ThrowHelper.throwNullPointer("rootView");
      return null;
    }

    // The root is the button itself, so both fields refer to the same TextView and no id search is
    // needed.
    TextView tvShowAllButton = (TextView) rootView;

    return new ItemShowAllButtonBinding((TextView) rootView, tvShowAllButton);
  }
}
