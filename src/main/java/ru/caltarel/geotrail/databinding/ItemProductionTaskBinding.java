/*
 * Gives typed access to the production task card: active and priority badges, texts for name,
 * date, description, object, status, brigade and sector, and a nested RecyclerView for its tasks.
 * Callers inflate the layout or pass an existing view to bind. bind finds each child by ID below
 * the root and builds the binding only if all ten are present. The root card is exposed twice,
 * through getRoot and as cardView, and the first missing ID is reported through
 * ThrowHelper.throwNullPointer with its resource name.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemProductionTaskBinding implements ViewBinding {
  private final MaterialCardView rootView;

  /**
   * Same object as the root; bind fills it by casting rootView.
   */
  public final MaterialCardView cardView;

  /**
   * Nested list for the card's tasks; this binding only holds the reference and sets no adapter or
   * layout manager.
   */
  public final RecyclerView rvPzTasks;

  public final TextView tvActiveBadge;

  public final TextView tvBrigade;

  public final TextView tvPriorityBadge;

  public final TextView tvPzDate;

  public final TextView tvPzDescription;

  public final TextView tvPzName;

  public final TextView tvPzObject;

  public final TextView tvPzStatus;

  public final TextView tvSector;

  private ItemProductionTaskBinding(MaterialCardView rootView,
      MaterialCardView cardView, RecyclerView rvPzTasks,
      TextView tvActiveBadge, TextView tvBrigade,
      TextView tvPriorityBadge, TextView tvPzDate,
      TextView tvPzDescription, TextView tvPzName, TextView tvPzObject,
      TextView tvPzStatus, TextView tvSector) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.rvPzTasks = rvPzTasks;
    this.tvActiveBadge = tvActiveBadge;
    this.tvBrigade = tvBrigade;
    this.tvPriorityBadge = tvPriorityBadge;
    this.tvPzDate = tvPzDate;
    this.tvPzDescription = tvPzDescription;
    this.tvPzName = tvPzName;
    this.tvPzObject = tvPzObject;
    this.tvPzStatus = tvPzStatus;
    this.tvSector = tvSector;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  public static ItemProductionTaskBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemProductionTaskBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Unattached inflation keeps root as the card rather than the parent; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.item_production_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemProductionTaskBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast comes before every lookup, so a root that is not a MaterialCardView fails here
      // before any ID is checked. The card is the root itself, and findChildViewById searches only
      // below it.
      MaterialCardView cardView = (MaterialCardView) rootView;

      // Each lookup sets id first, so a null result breaks out with id naming that view. The order
      // runs from the task list through the texts and ends with the sector.
      id = R.id.rv_pz_tasks;
      RecyclerView rvPzTasks = ViewBindings.findChildViewById(rootView, id);
      if (rvPzTasks == null) {
        break missingId;
      }

      id = R.id.tv_active_badge;
      TextView tvActiveBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvActiveBadge == null) {
        break missingId;
      }

      id = R.id.tv_brigade;
      TextView tvBrigade = ViewBindings.findChildViewById(rootView, id);
      if (tvBrigade == null) {
        break missingId;
      }

      id = R.id.tv_priority_badge;
      TextView tvPriorityBadge = ViewBindings.findChildViewById(rootView, id);
      if (tvPriorityBadge == null) {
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

      id = R.id.tv_pz_status;
      TextView tvPzStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvPzStatus == null) {
        break missingId;
      }

      id = R.id.tv_sector;
      TextView tvSector = ViewBindings.findChildViewById(rootView, id);
      if (tvSector == null) {
        break missingId;
      }

      return new ItemProductionTaskBinding((MaterialCardView) rootView, cardView, rvPzTasks,
          tvActiveBadge, tvBrigade, tvPriorityBadge, tvPzDate, tvPzDescription, tvPzName, tvPzObject,
          tvPzStatus, tvSector);
    }
    // Reached only by a break; getResourceName turns the stored ID into its full name, of the form
    // package:id/entry, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
