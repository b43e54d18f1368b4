/*
 * Binds the dialog_menu_item layout, whose root is itself a TextView, so the binding holds only
 * that root and looks up no children.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogMenuItemBinding implements ViewBinding {
  private final TextView rootView;

  private DialogMenuItemBinding(TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }

  public static DialogMenuItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogMenuItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the root take its layout params from parent, while attaching
    // stays under attachToParent.
    View root = inflater.inflate(R.layout.dialog_menu_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogMenuItemBinding bind(View rootView) {
    // A null root goes to ThrowHelper.throwNullPointer; otherwise the cast needs the root to be a
    // TextView or it fails with ClassCastException.
    if (rootView == null) {
      ThrowHelper.throwNullPointer("rootView");
      return null;
    }

    return new DialogMenuItemBinding((TextView) rootView);
  }
}
