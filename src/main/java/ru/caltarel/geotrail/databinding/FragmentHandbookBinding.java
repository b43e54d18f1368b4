/*
 * Binds the fragment_handbook layout, a FrameLayout root holding one ListView, handbook_list_view.
 * The inflater is never allowed to attach; bind then checks that the list exists and wraps the
 * root and the list together.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentHandbookBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ListView handbookListView;

  private FragmentHandbookBinding(FrameLayout rootView,
      ListView handbookListView) {
    this.rootView = rootView;
    this.handbookListView = handbookListView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentHandbookBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentHandbookBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_handbook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentHandbookBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.handbook_list_view;
      // findChildViewById searches under the root, not the root itself, so the ListView must be a
      // descendant.
      ListView handbookListView = ViewBindings.findChildViewById(rootView, id);
      if (handbookListView == null) {
        break missingId;
      }

      return new FragmentHandbookBinding((FrameLayout) rootView, handbookListView);
    }
    // On a miss, the message ends with the full resource name of handbook_list_view.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
