/*
 * Binds an editable task card: a MaterialCardView root with an auto-complete field for the unit, a
 * remove button and four text input fields for name, plan, note and creation time. inflate creates
 * the tree and delegates to bind. bind finds the six children by ID in alphabetical ID order and
 * builds the instance only if every one exists. All fields are final, so a binding stays tied to
 * one inflated card after construction.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.R;

public final class ItemEditTaskBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialAutoCompleteTextView actvTaskUnit;

  @NonNull
  public final ImageButton btnRemoveTask;

  @NonNull
  public final TextInputEditText etTaskCreatedAt;

  @NonNull
  public final TextInputEditText etTaskName;

  @NonNull
  public final TextInputEditText etTaskNote;

  @NonNull
  public final TextInputEditText etTaskPlan;

  /**
   * Private; bind passes the views in the same order as the fields are declared.
   */
  private ItemEditTaskBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialAutoCompleteTextView actvTaskUnit, @NonNull ImageButton btnRemoveTask,
      @NonNull TextInputEditText etTaskCreatedAt, @NonNull TextInputEditText etTaskName,
      @NonNull TextInputEditText etTaskNote, @NonNull TextInputEditText etTaskPlan) {
    this.rootView = rootView;
    this.actvTaskUnit = actvTaskUnit;
    this.btnRemoveTask = btnRemoveTask;
    this.etTaskCreatedAt = etTaskCreatedAt;
    this.etTaskName = etTaskName;
    this.etTaskNote = etTaskNote;
    this.etTaskPlan = etTaskPlan;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the parent supply layout parameters;
    // attachment, if any, follows through addView.
    View root = inflater.inflate(R.layout.item_edit_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditTaskBinding bind(@NonNull View rootView) {
    // Holds the ID of the current lookup so the exception after the block can name whichever view
    // was missing.
    int id;
    missingId: {
      id = R.id.actv_task_unit;
      // findChildViewById is generic, so the declared variable type decides the cast. A view with
      // this ID but of another class fails with ClassCastException rather than being reported as
      // missing.
      MaterialAutoCompleteTextView actvTaskUnit = ViewBindings.findChildViewById(rootView, id);
      if (actvTaskUnit == null) {
        break missingId;
      }

      id = R.id.btn_remove_task;
      ImageButton btnRemoveTask = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveTask == null) {
        break missingId;
      }

      id = R.id.et_task_created_at;
      TextInputEditText etTaskCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (etTaskCreatedAt == null) {
        break missingId;
      }

      id = R.id.et_task_name;
      TextInputEditText etTaskName = ViewBindings.findChildViewById(rootView, id);
      if (etTaskName == null) {
        break missingId;
      }

      id = R.id.et_task_note;
      TextInputEditText etTaskNote = ViewBindings.findChildViewById(rootView, id);
      if (etTaskNote == null) {
        break missingId;
      }

      id = R.id.et_task_plan;
      TextInputEditText etTaskPlan = ViewBindings.findChildViewById(rootView, id);
      if (etTaskPlan == null) {
        break missingId;
      }

      // The root must be a MaterialCardView; any other type fails this cast.
      return new ItemEditTaskBinding((MaterialCardView) rootView, actvTaskUnit, btnRemoveTask,
          etTaskCreatedAt, etTaskName, etTaskNote, etTaskPlan);
    }
    // For example, if et_task_note is the first view not found, its resource name ends the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
