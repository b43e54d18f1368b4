/*
 * Wraps the dialog_edit_production_task layout: inflating it, or binding an existing tree, finds
 * eight child views by id and exposes them as public final fields under a ScrollView root. Both
 * inflate overloads delegate to bind. bind either returns a binding with every field non-null or
 * fails at the first missing id with a message that names it.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogEditProductionTaskBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot; bind casts the given view to ScrollView only after all
   * eight lookups succeed.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every public view field is set once by the constructor from a lookup that bind has checked for
   * null.
   */
  @NonNull
  public final MaterialButton btnAddTask;

  @NonNull
  public final LinearLayout containerTasks;

  @NonNull
  public final TextInputEditText etPzBrigade;

  @NonNull
  public final TextInputEditText etPzCreatedAt;

  @NonNull
  public final TextInputEditText etPzDescription;

  @NonNull
  public final TextInputEditText etPzName;

  @NonNull
  public final TextInputEditText etPzObject;

  @NonNull
  public final TextInputEditText etPzSector;

  /**
   * Stores the values bind found, with no checks of its own; being private, bind is the only way
   * to create an instance.
   */
  private DialogEditProductionTaskBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnAddTask, @NonNull LinearLayout containerTasks,
      @NonNull TextInputEditText etPzBrigade, @NonNull TextInputEditText etPzCreatedAt,
      @NonNull TextInputEditText etPzDescription, @NonNull TextInputEditText etPzName,
      @NonNull TextInputEditText etPzObject, @NonNull TextInputEditText etPzSector) {
    this.rootView = rootView;
    this.btnAddTask = btnAddTask;
    this.containerTasks = containerTasks;
    this.etPzBrigade = etPzBrigade;
    this.etPzCreatedAt = etPzCreatedAt;
    this.etPzDescription = etPzDescription;
    this.etPzName = etPzName;
    this.etPzObject = etPzObject;
    this.etPzSector = etPzSector;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditProductionTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root has no parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditProductionTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when attachToParent is true; parent only supplies layout params
    // here, and the explicit addView that follows does the attaching.
    View root = inflater.inflate(R.layout.dialog_edit_production_task, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditProductionTaskBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // id is overwritten before each lookup, so after a break it holds the id that failed. Example:
    // if et_pz_created_at is missing, btn_add_task, container_tasks and et_pz_brigade are found,
    // and the error then names et_pz_created_at.
    missingId: {
      id = R.id.btn_add_task;
      MaterialButton btnAddTask = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTask == null) {
        break missingId;
      }

      id = R.id.container_tasks;
      LinearLayout containerTasks = ViewBindings.findChildViewById(rootView, id);
      if (containerTasks == null) {
        break missingId;
      }

      id = R.id.et_pz_brigade;
      TextInputEditText etPzBrigade = ViewBindings.findChildViewById(rootView, id);
      if (etPzBrigade == null) {
        break missingId;
      }

      id = R.id.et_pz_created_at;
      TextInputEditText etPzCreatedAt = ViewBindings.findChildViewById(rootView, id);
      if (etPzCreatedAt == null) {
        break missingId;
      }

      id = R.id.et_pz_description;
      TextInputEditText etPzDescription = ViewBindings.findChildViewById(rootView, id);
      if (etPzDescription == null) {
        break missingId;
      }

      id = R.id.et_pz_name;
      TextInputEditText etPzName = ViewBindings.findChildViewById(rootView, id);
      if (etPzName == null) {
        break missingId;
      }

      id = R.id.et_pz_object;
      TextInputEditText etPzObject = ViewBindings.findChildViewById(rootView, id);
      if (etPzObject == null) {
        break missingId;
      }

      id = R.id.et_pz_sector;
      TextInputEditText etPzSector = ViewBindings.findChildViewById(rootView, id);
      if (etPzSector == null) {
        break missingId;
      }

      // Reached only when all eight views were found; the ScrollView cast comes last.
      return new DialogEditProductionTaskBinding((ScrollView) rootView, btnAddTask, containerTasks,
          etPzBrigade, etPzCreatedAt, etPzDescription, etPzName, etPzObject, etPzSector);
    }
    // getResourceName turns the int id into its resource name, so the message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
