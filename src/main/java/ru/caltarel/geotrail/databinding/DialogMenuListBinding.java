/*
 * Binds the dialog_menu_list layout, a LinearLayout holding a ListView with the platform ID
 * android.R.id.list. The inflate overloads inflate without attaching, add the root to parent if
 * asked, then hand it to bind.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogMenuListBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ListView list;

  private DialogMenuListBinding(LinearLayout rootView, ListView list) {
    this.rootView = rootView;
    this.list = list;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogMenuListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogMenuListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_menu_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogMenuListBinding bind(View rootView) {
    int id;
    missingId: {
      // The platform list ID is used instead of an app ID, so the layout must declare the ListView
      // as @android:id/list.
      id = android.R.id.list;
      ListView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout.
      return new DialogMenuListBinding((LinearLayout) rootView, list);
    }
    // Resolves the missing ID to its resource name for the message; null is returned only if
    // ThrowHelper.throwNullPointer returns.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
