/*
 * Binds the dialog_edit_route_file layout, a LinearLayout root with two TextInputEditText fields
 * for a route file's comment and name. Both inflate overloads end in bind, which finds the fields
 * once so callers can read them as public fields.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogEditRouteFileBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextInputEditText etEditFileComment;

  public final TextInputEditText etEditFileName;

  private DialogEditRouteFileBinding(LinearLayout rootView,
      TextInputEditText etEditFileComment, TextInputEditText etEditFileName) {
    this.rootView = rootView;
    this.etEditFileComment = etEditFileComment;
    this.etEditFileName = etEditFileName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static DialogEditRouteFileBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogEditRouteFileBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand below, and parent is passed only for layout params, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_edit_route_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static DialogEditRouteFileBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it holding the first ID that was not found.
    missingId: {
      id = R.id.et_edit_file_comment;
      TextInputEditText etEditFileComment = ViewBindings.findChildViewById(rootView, id);
      if (etEditFileComment == null) {
        break missingId;
      }

      id = R.id.et_edit_file_name;
      TextInputEditText etEditFileName = ViewBindings.findChildViewById(rootView, id);
      if (etEditFileName == null) {
        break missingId;
      }

      return new DialogEditRouteFileBinding((LinearLayout) rootView, etEditFileComment,
          etEditFileName);
    }
    // Turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
