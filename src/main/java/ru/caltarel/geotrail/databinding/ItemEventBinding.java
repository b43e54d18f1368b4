/*
 * Binds one event row: a LinearLayout root with a show-on-map Button and TextViews for comment,
 * time and title. bind checks the four children by ID in that order and either returns a binding
 * holding them all or throws with the first missing ID. inflate creates the view tree, optionally
 * attaches it and then calls bind.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

public final class ItemEventBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnShowOnMap;

  @NonNull
  public final TextView tvEventComment;

  @NonNull
  public final TextView tvEventTime;

  @NonNull
  public final TextView tvEventTitle;

  private ItemEventBinding(@NonNull LinearLayout rootView, @NonNull Button btnShowOnMap,
      @NonNull TextView tvEventComment, @NonNull TextView tvEventTime,
      @NonNull TextView tvEventTitle) {
    this.rootView = rootView;
    this.btnShowOnMap = btnShowOnMap;
    this.tvEventComment = tvEventComment;
    this.tvEventTime = tvEventTime;
    this.tvEventTitle = tvEventTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the XML layout parameters of the root are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_event, parent, false);
    // When true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEventBinding bind(@NonNull View rootView) {
    int id;
    // If only tv_event_time is absent, the first two lookups succeed and id becomes
    // R.id.tv_event_time. The break then skips the title lookup, and that ID's resource name goes
    // into the message.
    missingId: {
      id = R.id.btn_show_on_map;
      Button btnShowOnMap = ViewBindings.findChildViewById(rootView, id);
      if (btnShowOnMap == null) {
        break missingId;
      }

      id = R.id.tv_event_comment;
      TextView tvEventComment = ViewBindings.findChildViewById(rootView, id);
      if (tvEventComment == null) {
        break missingId;
      }

      id = R.id.tv_event_time;
      TextView tvEventTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEventTime == null) {
        break missingId;
      }

      id = R.id.tv_event_title;
      TextView tvEventTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEventTitle == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException if the inflated root is another type.
      return new ItemEventBinding((LinearLayout) rootView, btnShowOnMap, tvEventComment,
          tvEventTime, tvEventTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
