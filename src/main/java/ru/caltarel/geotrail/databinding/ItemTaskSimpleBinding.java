/*
 * Binds the item_task_simple layout, a LinearLayout row with two TextViews for a task's name and
 * its progress. Both inflate overloads go through bind, which checks the name view and then the
 * progress view. It returns a binding only when both are found.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemTaskSimpleBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextView tvTaskName;

  public final TextView tvTaskProgress;

  private ItemTaskSimpleBinding(LinearLayout rootView, TextView tvTaskName,
      TextView tvTaskProgress) {
    this.rootView = rootView;
    this.tvTaskName = tvTaskName;
    this.tvTaskProgress = tvTaskProgress;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemTaskSimpleBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemTaskSimpleBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; with attachToParent true the root is added to parent below, so
    // parent must then be non-null.
    View root = inflater.inflate(R.layout.item_task_simple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemTaskSimpleBinding bind(View rootView) {
    int id;
    // If tv_task_name is missing, the break leaves id at that value and tv_task_progress is not
    // searched.
    missingId: {
      id = R.id.tv_task_name;
      TextView tvTaskName = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskName == null) {
        break missingId;
      }

      id = R.id.tv_task_progress;
      TextView tvTaskProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskProgress == null) {
        break missingId;
      }

      return new ItemTaskSimpleBinding((LinearLayout) rootView, tvTaskName, tvTaskProgress);
    }
    // The missing ID becomes its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
