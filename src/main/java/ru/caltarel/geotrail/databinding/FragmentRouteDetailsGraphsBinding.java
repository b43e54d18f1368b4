/*
 * Binds the route details graphs layout, whose ScrollView root holds one LinearLayout container.
 * inflate builds the tree and hands its root to bind. bind resolves the container or reports its
 * ID as missing, then wraps both views in an immutable instance.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRouteDetailsGraphsBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The only child view this binding resolves. It is non-null because bind constructs an instance
   * only after finding it.
   */
  @NonNull
  public final LinearLayout graphsContainer;

  private FragmentRouteDetailsGraphsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout graphsContainer) {
    this.rootView = rootView;
    this.graphsContainer = graphsContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteDetailsGraphsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDetailsGraphsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout root rather than the parent, so bind
    // always receives the ScrollView. A requested attachment happens afterwards and needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_route_details_graphs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteDetailsGraphsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, any failure names graphs_container in the message.
      id = R.id.graphs_container;
      LinearLayout graphsContainer = ViewBindings.findChildViewById(rootView, id);
      if (graphsContainer == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a ScrollView.
      return new FragmentRouteDetailsGraphsBinding((ScrollView) rootView, graphsContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
