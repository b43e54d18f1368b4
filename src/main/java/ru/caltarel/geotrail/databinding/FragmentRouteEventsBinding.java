/*
 * Binds the route events layout, a LinearLayout root holding a single RecyclerView. inflate builds
 * the tree and passes its root to bind. bind resolves the list, or builds a message naming the
 * missing ID, before constructing the instance.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRouteEventsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Non-null and set once, because bind constructs an instance only after finding this view.
   */
  @NonNull
  public final RecyclerView rvEvents;

  private FragmentRouteEventsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView rvEvents) {
    this.rootView = rootView;
    this.rvEvents = rvEvents;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so bind gets the LinearLayout root. A requested attachment is done
    // afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_route_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteEventsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rv_events;
      RecyclerView rvEvents = ViewBindings.findChildViewById(rootView, id);
      if (rvEvents == null) {
        break missingId;
      }

      // Throws ClassCastException if the root given to bind is not a LinearLayout.
      return new FragmentRouteEventsBinding((LinearLayout) rootView, rvEvents);
    }
    // With one lookup, the reported name is always the one for rv_events.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
