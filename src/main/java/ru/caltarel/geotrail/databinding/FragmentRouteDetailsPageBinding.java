/*
 * Binds the route details page layout, a ScrollView root holding one TextView for the page
 * content. inflate builds the tree and passes its root to bind. bind resolves the TextView, or
 * builds a message naming its missing ID, before constructing the instance.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRouteDetailsPageBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Set once in the constructor and non-null, because bind creates an instance only after finding
   * this view.
   */
  @NonNull
  public final TextView tvPageContent;

  private FragmentRouteDetailsPageBinding(@NonNull ScrollView rootView,
      @NonNull TextView tvPageContent) {
    this.rootView = rootView;
    this.tvPageContent = tvPageContent;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Gives no parent, so the root's layout attributes are not resolved against a container, and the
   * caller attaches getRoot() itself.
   */
  @NonNull
  public static FragmentRouteDetailsPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to resolve layout parameters. Attachment is done by hand
    // afterwards and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_route_details_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailsPageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tv_page_content;
      TextView tvPageContent = ViewBindings.findChildViewById(rootView, id);
      if (tvPageContent == null) {
        break missingId;
      }

      // The root given to bind must be a ScrollView, or this cast throws ClassCastException.
      return new FragmentRouteDetailsPageBinding((ScrollView) rootView, tvPageContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
