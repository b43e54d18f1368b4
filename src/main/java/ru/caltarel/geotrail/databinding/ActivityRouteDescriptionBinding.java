/*
 * Connects the activity_route_description layout to code through three typed fields: a save
 * button, a TabLayout and a ViewPager2. bind finds them under the inflated root in that order and
 * aborts at the first one missing. The inflate methods are thin wrappers that inflate the layout
 * and call bind.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ActivityRouteDescriptionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSaveRoute;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * bind stores the pager and the tab layout side by side without linking them to each other.
   */
  @NonNull
  public final ViewPager2 viewPager;

  private ActivityRouteDescriptionBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSaveRoute, @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.btnSaveRoute = btnSaveRoute;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRouteDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRouteDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams, while attaching is left to the branch below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_route_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRouteDescriptionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Checks run save button, then tabs, then pager. For a root that has tab_layout but lacks
    // btn_save_route, id stays R.id.btn_save_route and tab_layout is never searched.
    missingId: {
      id = R.id.btn_save_route;
      MaterialButton btnSaveRoute = ViewBindings.findChildViewById(rootView, id);
      if (btnSaveRoute == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Success needs all three views plus a LinearLayout root for the cast.
      return new ActivityRouteDescriptionBinding((LinearLayout) rootView, btnSaveRoute, tabLayout,
          viewPager);
    }
    // id names the first view not found, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
