/*
 * Holds typed references to the views of the route-work fragment layout: a FrameLayout root with a
 * progress bar, a RecyclerView, a scroll view and eight TextViews. inflate creates the view tree
 * and hands its root to bind. bind looks up every child by ID and calls the private constructor
 * only after all lookups succeed, so an instance exists only when each view was found. Callers
 * reach the top view through getRoot and the children through the public final fields.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

public final class FragmentRouteWorkBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; the public fields below are views found inside
   * this root.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvWorkTasks;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvPzBrigade;

  @NonNull
  public final TextView tvPzDate;

  @NonNull
  public final TextView tvPzDescription;

  @NonNull
  public final TextView tvPzName;

  @NonNull
  public final TextView tvPzObject;

  @NonNull
  public final TextView tvPzSector;

  @NonNull
  public final TextView tvPzStatus;

  @NonNull
  public final TextView tvShowAllWork;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after a null check
   * on each view.
   */
  private FragmentRouteWorkBinding(@NonNull FrameLayout rootView, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvWorkTasks, @NonNull ScrollView scrollView,
      @NonNull TextView tvPzBrigade, @NonNull TextView tvPzDate, @NonNull TextView tvPzDescription,
      @NonNull TextView tvPzName, @NonNull TextView tvPzObject, @NonNull TextView tvPzSector,
      @NonNull TextView tvPzStatus, @NonNull TextView tvShowAllWork) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.rvWorkTasks = rvWorkTasks;
    this.scrollView = scrollView;
    this.tvPzBrigade = tvPzBrigade;
    this.tvPzDate = tvPzDate;
    this.tvPzDescription = tvPzDescription;
    this.tvPzName = tvPzName;
    this.tvPzObject = tvPzObject;
    this.tvPzSector = tvPzSector;
    this.tvPzStatus = tvPzStatus;
    this.tvShowAllWork = tvShowAllWork;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRouteWorkBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root stays detached and its XML layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteWorkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater build layout parameters for that
    // parent while this method keeps control of the attach step.
    View root = inflater.inflate(R.layout.fragment_route_work, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRouteWorkBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the ID whose lookup
    // failed, which the error message then reports.
    int id;
    // Each step stores the ID first and then looks it up; the first null result breaks out. If
    // several views are missing, only the earliest in this order is reported.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rv_work_tasks;
      RecyclerView rvWorkTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvWorkTasks == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.tv_pz_brigade;
      TextView tvPzBrigade = ViewBindings.findChildViewById(rootView, id);
      if (tvPzBrigade == null) {
        break missingId;
      }

      id = R.id.tv_pz_date;
      TextView tvPzDate = ViewBindings.findChildViewById(rootView, id);
      if (tvPzDate == null) {
        break missingId;
      }

      id = R.id.tv_pz_description;
      TextView tvPzDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvPzDescription == null) {
        break missingId;
      }

      id = R.id.tv_pz_name;
      TextView tvPzName = ViewBindings.findChildViewById(rootView, id);
      if (tvPzName == null) {
        break missingId;
      }

      id = R.id.tv_pz_object;
      TextView tvPzObject = ViewBindings.findChildViewById(rootView, id);
      if (tvPzObject == null) {
        break missingId;
      }

      id = R.id.tv_pz_sector;
      TextView tvPzSector = ViewBindings.findChildViewById(rootView, id);
      if (tvPzSector == null) {
        break missingId;
      }

      id = R.id.tv_pz_status;
      TextView tvPzStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPzStatus == null) {
        break missingId;
      }

      id = R.id.tv_show_all_work;
      TextView tvShowAllWork = ViewBindings.findChildViewById(rootView, id);
      if (tvShowAllWork == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException if the view passed in is of another type.
      return new FragmentRouteWorkBinding((FrameLayout) rootView, progressBar, rvWorkTasks,
          scrollView, tvPzBrigade, tvPzDate, tvPzDescription, tvPzName, tvPzObject, tvPzSector,
          tvPzStatus, tvShowAllWork);
    }
    // Turns the numeric ID into its resource name; for example, if tv_pz_status was the first view
    // not found, its name appears in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
