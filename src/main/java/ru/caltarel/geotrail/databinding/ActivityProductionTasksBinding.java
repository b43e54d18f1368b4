/*
 * Holds typed references to the four views of the activity_production_tasks layout: a floating
 * action button, a RecyclerView, a MaterialAutoCompleteTextView named spinnerTasks and a toolbar.
 * The inflate methods inflate the layout and delegate to bind. bind finds each view under the root
 * and stops at the first one that is absent; otherwise it builds an instance around a LinearLayout
 * root. The fields are final, so one instance keeps referring to one view tree.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ActivityProductionTasksBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton fabAddTask;

  @NonNull
  public final RecyclerView rvProductionTasks;

  /**
   * The layout element behind spinner_tasks must be a MaterialAutoCompleteTextView or a subtype.
   * Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final MaterialAutoCompleteTextView spinnerTasks;

  @NonNull
  public final Toolbar toolbar;

  private ActivityProductionTasksBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton fabAddTask, @NonNull RecyclerView rvProductionTasks,
      @NonNull MaterialAutoCompleteTextView spinnerTasks, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.fabAddTask = fabAddTask;
    this.rvProductionTasks = rvProductionTasks;
    this.spinnerTasks = spinnerTasks;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProductionTasksBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent supplies LayoutParams and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProductionTasksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against the parent so LayoutParams are built, but always with attach false. The
    // branch below does the adding and needs a non-null parent when the flag is true.
    View root = inflater.inflate(R.layout.activity_production_tasks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProductionTasksBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // If fab_add_task and toolbar are both missing, the first break fires at fab_add_task, and id
    // reports that one. The toolbar lookup never runs.
    missingId: {
      id = R.id.fab_add_task;
      FloatingActionButton fabAddTask = ViewBindings.findChildViewById(rootView, id);
      if (fabAddTask == null) {
        break missingId;
      }

      id = R.id.rv_production_tasks;
      RecyclerView rvProductionTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvProductionTasks == null) {
        break missingId;
      }

      id = R.id.spinner_tasks;
      MaterialAutoCompleteTextView spinnerTasks = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTasks == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // All four views were found; the cast still requires a LinearLayout root.
      return new ActivityProductionTasksBinding((LinearLayout) rootView, fabAddTask,
          rvProductionTasks, spinnerTasks, toolbar);
    }
    // Here id is the first absent view, and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
