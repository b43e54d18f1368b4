/*
 * Binds the item_work_task_progress card, which shows one work task with its name, date, note, an
 * active badge and plan, done, remaining and route-done counts. inflate builds the tree from that
 * layout and hands the root to bind. bind first takes the root itself as cardTask, then finds
 * eight text views by id in order, stopping at the first one that is absent. On success, rootView
 * and cardTask are the same card, and all other fields are views inside it.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemWorkTaskProgressBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Refers to the same object as rootView, because bind takes it from the root rather than looking
   * it up.
   */
  @NonNull
  public final MaterialCardView cardTask;

  @NonNull
  public final TextView tvActiveBadge;

  @NonNull
  public final TextView tvDone;

  @NonNull
  public final TextView tvPlan;

  @NonNull
  public final TextView tvRemaining;

  @NonNull
  public final TextView tvRouteDone;

  @NonNull
  public final TextView tvTaskDate;

  @NonNull
  public final TextView tvTaskName;

  @NonNull
  public final TextView tvTaskNote;

  private ItemWorkTaskProgressBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView cardTask, @NonNull TextView tvActiveBadge, @NonNull TextView tvDone,
      @NonNull TextView tvPlan, @NonNull TextView tvRemaining, @NonNull TextView tvRouteDone,
      @NonNull TextView tvTaskDate, @NonNull TextView tvTaskName, @NonNull TextView tvTaskNote) {
    this.rootView = rootView;
    this.cardTask = cardTask;
    this.tvActiveBadge = tvActiveBadge;
    this.tvDone = tvDone;
    this.tvPlan = tvPlan;
    this.tvRemaining = tvRemaining;
    this.tvRouteDone = tvRouteDone;
    this.tvTaskDate = tvTaskDate;
    this.tvTaskName = tvTaskName;
    this.tvTaskNote = tvTaskNote;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWorkTaskProgressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWorkTaskProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only shapes the root's LayoutParams; when attachToParent is true, it must be non-null
    // so addView can be called.
    View root = inflater.inflate(R.layout.item_work_task_progress, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWorkTaskProgressBinding bind(@NonNull View rootView) {
    // id tracks the view being looked up so a missing one can be reported.
    int id;
    missingId: {
      // The cast runs before any lookup. A root that is not a MaterialCardView throws
      // ClassCastException before any id is checked, and id is not read on that path.
      MaterialCardView cardTask = (MaterialCardView) rootView;

      // From here on, each lookup that returns null breaks out with id naming that view. For
      // example, a missing tv_remaining stops the search before tv_route_done, tv_task_date,
      // tv_task_name and tv_task_note are looked up.
      id = R.id.tv_active_badge;
      TextView tvActiveBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveBadge == null) {
        break missingId;
      }

      id = R.id.tv_done;
      TextView tvDone = ViewBindings.findChildViewById(rootView, id);
      if (tvDone == null) {
        break missingId;
      }

      id = R.id.tv_plan;
      TextView tvPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvPlan == null) {
        break missingId;
      }

      id = R.id.tv_remaining;
      TextView tvRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvRemaining == null) {
        break missingId;
      }

      id = R.id.tv_route_done;
      TextView tvRouteDone = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteDone == null) {
        break missingId;
      }

      id = R.id.tv_task_date;
      TextView tvTaskDate = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskDate == null) {
        break missingId;
      }

      id = R.id.tv_task_name;
      TextView tvTaskName = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskName == null) {
        break missingId;
      }

      id = R.id.tv_task_note;
      TextView tvTaskNote = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskNote == null) {
        break missingId;
      }

      // rootView is cast again and passed beside cardTask, so both constructor arguments refer to
      // the same card.
      return new ItemWorkTaskProgressBinding((MaterialCardView) rootView, cardTask, tvActiveBadge,
          tvDone, tvPlan, tvRemaining, tvRouteDone, tvTaskDate, tvTaskName, tvTaskNote);
    }
    // Reports the full resource name, e.g. "ru.caltarel.geotrail:id/tv_task_note".
    String missingId = rootView.getResources().getResourceName(id);
    // Only reached after a null lookup, so id always names a real child id here, never the root.
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    // Reached only if the helper call returns normally; a successful bind returns from inside the
    // block.
    return null;
  }
}
