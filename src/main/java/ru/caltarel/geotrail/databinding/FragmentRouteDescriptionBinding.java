/*
 * Holds typed references to the views of the route description layout. Callers get an instance in
 * one of two ways: either inflate overload inflates the layout and passes its root to bind, or
 * they call bind directly on a root that is already inflated. bind resolves all twenty-three child
 * views by ID and only then runs the private constructor. Every field is final and set once, so an
 * instance never changes after bind returns, and getRoot hands back the root cast to ScrollView.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class FragmentRouteDescriptionBinding implements ViewBinding {
  /**
   * The inflated layout root, kept private and exposed only through getRoot. It is stored only
   * after the cast to ScrollView in bind has succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * This is the first of seven AutoCompleteTextView fields. Like every public field here, each is
   * non-null, because bind creates an instance only when every lookup has found a view.
   */
  @NonNull
  public final AutoCompleteTextView actvBrigade;

  @NonNull
  public final AutoCompleteTextView actvExecutor;

  @NonNull
  public final AutoCompleteTextView actvObject;

  @NonNull
  public final AutoCompleteTextView actvParty;

  @NonNull
  public final AutoCompleteTextView actvProductionTask;

  @NonNull
  public final AutoCompleteTextView actvSector;

  @NonNull
  public final AutoCompleteTextView actvWorkType;

  @NonNull
  public final LinearLayout containerFinishComment;

  @NonNull
  public final EditText etBinding;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final EditText etGoal;

  @NonNull
  public final TextView textView;

  /**
   * The three TextInputLayout fields are resolved by their own IDs, separately from the text
   * fields, so callers can reach each layout directly.
   */
  @NonNull
  public final TextInputLayout tilObject;

  @NonNull
  public final TextInputLayout tilProductionTask;

  @NonNull
  public final TextInputLayout tilWorkType;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvEndDate;

  @NonNull
  public final TextView tvFinishComment;

  @NonNull
  public final TextView tvLabelObject;

  @NonNull
  public final TextView tvLabelProductionTask;

  @NonNull
  public final TextView tvLabelWorkType;

  @NonNull
  public final TextView tvRouteName;

  @NonNull
  public final TextView tvStartDate;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   * The constructor copies the references without further checks.
   */
  private FragmentRouteDescriptionBinding(@NonNull ScrollView rootView,
      @NonNull AutoCompleteTextView actvBrigade, @NonNull AutoCompleteTextView actvExecutor,
      @NonNull AutoCompleteTextView actvObject, @NonNull AutoCompleteTextView actvParty,
      @NonNull AutoCompleteTextView actvProductionTask, @NonNull AutoCompleteTextView actvSector,
      @NonNull AutoCompleteTextView actvWorkType, @NonNull LinearLayout containerFinishComment,
      @NonNull EditText etBinding, @NonNull EditText etComment, @NonNull EditText etGoal,
      @NonNull TextView textView, @NonNull TextInputLayout tilObject,
      @NonNull TextInputLayout tilProductionTask, @NonNull TextInputLayout tilWorkType,
      @NonNull TextView tvDate, @NonNull TextView tvEndDate, @NonNull TextView tvFinishComment,
      @NonNull TextView tvLabelObject, @NonNull TextView tvLabelProductionTask,
      @NonNull TextView tvLabelWorkType, @NonNull TextView tvRouteName,
      @NonNull TextView tvStartDate) {
    this.rootView = rootView;
    this.actvBrigade = actvBrigade;
    this.actvExecutor = actvExecutor;
    this.actvObject = actvObject;
    this.actvParty = actvParty;
    this.actvProductionTask = actvProductionTask;
    this.actvSector = actvSector;
    this.actvWorkType = actvWorkType;
    this.containerFinishComment = containerFinishComment;
    this.etBinding = etBinding;
    this.etComment = etComment;
    this.etGoal = etGoal;
    this.textView = textView;
    this.tilObject = tilObject;
    this.tilProductionTask = tilProductionTask;
    this.tilWorkType = tilWorkType;
    this.tvDate = tvDate;
    this.tvEndDate = tvEndDate;
    this.tvFinishComment = tvFinishComment;
    this.tvLabelObject = tvLabelObject;
    this.tvLabelProductionTask = tvLabelProductionTask;
    this.tvLabelWorkType = tvLabelWorkType;
    this.tvRouteName = tvRouteName;
    this.tvStartDate = tvStartDate;
  }

  /**
   * Narrows the View return type of ViewBinding.getRoot to ScrollView, so callers can use scroll
   * methods without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment. The root's own layout attributes therefore have no
   * container to resolve against, and the caller must add getRoot() to a parent itself.
   */
  @NonNull
  public static FragmentRouteDescriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRouteDescriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, which is what bind expects. The parent is still passed so the root's layout
    // attributes are resolved against it. Attachment is done by hand below, and when
    // attachToParent is true the parent must not be null.
    View root = inflater.inflate(R.layout.fragment_route_description, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first stores its ID in id, so a null result breaks out of the labelled block with
   * id still naming the view that was not found. findChildViewById returns an unchecked generic
   * type, so a view with the right ID but a different class throws ClassCastException at the
   * assignment instead of reaching the missing-ID report.
   */
  @NonNull
  public static FragmentRouteDescriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in a fixed order, and only the first failure is reported. Example: if both
      // tv_date and tv_start_date were absent, the message would name tv_date, because it is
      // checked earlier.
      id = R.id.actv_brigade;
      AutoCompleteTextView actvBrigade = ViewBindings.findChildViewById(rootView, id);
      if (actvBrigade == null) {
        break missingId;
      }

      id = R.id.actv_executor;
      AutoCompleteTextView actvExecutor = ViewBindings.findChildViewById(rootView, id);
      if (actvExecutor == null) {
        break missingId;
      }

      id = R.id.actv_object;
      AutoCompleteTextView actvObject = ViewBindings.findChildViewById(rootView, id);
      if (actvObject == null) {
        break missingId;
      }

      id = R.id.actv_party;
      AutoCompleteTextView actvParty = ViewBindings.findChildViewById(rootView, id);
      if (actvParty == null) {
        break missingId;
      }

      id = R.id.actv_production_task;
      AutoCompleteTextView actvProductionTask = ViewBindings.findChildViewById(rootView, id);
      if (actvProductionTask == null) {
        break missingId;
      }

      id = R.id.actv_sector;
      AutoCompleteTextView actvSector = ViewBindings.findChildViewById(rootView, id);
      if (actvSector == null) {
        break missingId;
      }

      id = R.id.actv_work_type;
      AutoCompleteTextView actvWorkType = ViewBindings.findChildViewById(rootView, id);
      if (actvWorkType == null) {
        break missingId;
      }

      id = R.id.container_finish_comment;
      LinearLayout containerFinishComment = ViewBindings.findChildViewById(rootView, id);
      if (containerFinishComment == null) {
        break missingId;
      }

      id = R.id.et_binding;
      EditText etBinding = ViewBindings.findChildViewById(rootView, id);
      if (etBinding == null) {
        break missingId;
      }

      id = R.id.et_comment;
      EditText etComment = ViewBindings.findChildViewById(rootView, id);
      if (etComment == null) {
        break missingId;
      }

      id = R.id.et_goal;
      EditText etGoal = ViewBindings.findChildViewById(rootView, id);
      if (etGoal == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.til_object;
      TextInputLayout tilObject = ViewBindings.findChildViewById(rootView, id);
      if (tilObject == null) {
        break missingId;
      }

      id = R.id.til_production_task;
      TextInputLayout tilProductionTask = ViewBindings.findChildViewById(rootView, id);
      if (tilProductionTask == null) {
        break missingId;
      }

      id = R.id.til_work_type;
      TextInputLayout tilWorkType = ViewBindings.findChildViewById(rootView, id);
      if (tilWorkType == null) {
        break missingId;
      }

      id = R.id.tv_date;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tv_end_date;
      TextView tvEndDate = ViewBindings.findChildViewById(rootView, id);
      if (tvEndDate == null) {
        break missingId;
      }

      id = R.id.tv_finish_comment;
      TextView tvFinishComment = ViewBindings.findChildViewById(rootView, id);
      if (tvFinishComment == null) {
        break missingId;
      }

      id = R.id.tv_label_object;
      TextView tvLabelObject = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelObject == null) {
        break missingId;
      }

      id = R.id.tv_label_production_task;
      TextView tvLabelProductionTask = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelProductionTask == null) {
        break missingId;
      }

      id = R.id.tv_label_work_type;
      TextView tvLabelWorkType = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelWorkType == null) {
        break missingId;
      }

      id = R.id.tv_route_name;
      TextView tvRouteName = ViewBindings.findChildViewById(rootView, id);
      if (tvRouteName == null) {
        break missingId;
      }

      id = R.id.tv_start_date;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      // This point is reached only after all twenty-three lookups have succeeded. The cast still
      // throws ClassCastException if the root given to bind is not a ScrollView.
      return new FragmentRouteDescriptionBinding((ScrollView) rootView, actvBrigade, actvExecutor,
          actvObject, actvParty, actvProductionTask, actvSector, actvWorkType,
          containerFinishComment, etBinding, etComment, etGoal, textView, tilObject,
          tilProductionTask, tilWorkType, tvDate, tvEndDate, tvFinishComment, tvLabelObject,
          tvLabelProductionTask, tvLabelWorkType, tvRouteName, tvStartDate);
    }
    // getResourceName returns the full package:type/entry form, for example
    // ru.caltarel.geotrail:id/tv_date, so the message identifies exactly which layout ID was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    // Reached only if the helper call returns without throwing.
    return null;
  }
}
