/*
 * Wraps the dialog_finish_route layout, exposing seven child views as public final fields under a
 * ScrollView root. Inflation always passes through bind, which looks up each view by id and stops
 * at the first missing one with a message naming it. Otherwise bind builds the binding with every
 * field non-null. The field types fix what callers get: two inputs are plain EditText, and one
 * field is the TextInputLayout rather than its inner text view.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogFinishRouteBinding implements ViewBinding {
  /**
   * Root of the tree, returned by getRoot; bind casts the given view to ScrollView only once all
   * seven lookups have succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each view field is set once in the constructor from a lookup that bind has checked for null,
   * and cannot be reassigned by callers.
   */
  @NonNull
  public final MaterialAutoCompleteTextView actvActualUnit;

  @NonNull
  public final EditText etActualQuantity;

  @NonNull
  public final EditText etFinishComment;

  @NonNull
  public final LinearLayout pluginsFinishContainer;

  @NonNull
  public final TextInputLayout tilActualUnit;

  @NonNull
  public final TextView tvActualLabel;

  @NonNull
  public final TextView tvProgressInfo;

  /**
   * Only stores what bind found; it is private, so every instance comes from bind.
   */
  private DialogFinishRouteBinding(@NonNull ScrollView rootView,
      @NonNull MaterialAutoCompleteTextView actvActualUnit, @NonNull EditText etActualQuantity,
      @NonNull EditText etFinishComment, @NonNull LinearLayout pluginsFinishContainer,
      @NonNull TextInputLayout tilActualUnit, @NonNull TextView tvActualLabel,
      @NonNull TextView tvProgressInfo) {
    this.rootView = rootView;
    this.actvActualUnit = actvActualUnit;
    this.etActualQuantity = etActualQuantity;
    this.etFinishComment = etFinishComment;
    this.pluginsFinishContainer = pluginsFinishContainer;
    this.tilActualUnit = tilActualUnit;
    this.tvActualLabel = tvActualLabel;
    this.tvProgressInfo = tvProgressInfo;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFinishRouteBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): no parent, so the root gets no parent-derived layout
    // params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFinishRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false; parent, when given, only shapes the root's layout
    // params, and attaching is the explicit addView below.
    View root = inflater.inflate(R.layout.dialog_finish_route, parent, false);
    // attachToParent true with a null parent fails at addView, so callers that ask to attach must
    // pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFinishRouteBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Lookups follow field-name order, and id tracks the one being tried. Example: if
    // til_actual_unit is missing, the first four views are found, id is left at
    // R.id.til_actual_unit, and that name goes into the message.
    missingId: {
      id = R.id.actv_actual_unit;
      MaterialAutoCompleteTextView actvActualUnit = ViewBindings.findChildViewById(rootView, id);
      if (actvActualUnit == null) {
        break missingId;
      }

      id = R.id.et_actual_quantity;
      EditText etActualQuantity = ViewBindings.findChildViewById(rootView, id);
      if (etActualQuantity == null) {
        break missingId;
      }

      id = R.id.et_finish_comment;
      EditText etFinishComment = ViewBindings.findChildViewById(rootView, id);
      if (etFinishComment == null) {
        break missingId;
      }

      id = R.id.plugins_finish_container;
      LinearLayout pluginsFinishContainer = ViewBindings.findChildViewById(rootView, id);
      if (pluginsFinishContainer == null) {
        break missingId;
      }

      id = R.id.til_actual_unit;
      TextInputLayout tilActualUnit = ViewBindings.findChildViewById(rootView, id);
      if (tilActualUnit == null) {
        break missingId;
      }

      id = R.id.tv_actual_label;
      TextView tvActualLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvActualLabel == null) {
        break missingId;
      }

      id = R.id.tv_progress_info;
      TextView tvProgressInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvProgressInfo == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null.
      return new DialogFinishRouteBinding((ScrollView) rootView, actvActualUnit, etActualQuantity,
          etFinishComment, pluginsFinishContainer, tilActualUnit, tvActualLabel, tvProgressInfo);
    }
    // Converts the failing int id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
