/*
 * Binds the line number field layout, a linear layout holding a Material text input layout and its
 * edit text, to typed fields. inflate creates the view and passes it to bind. bind finds both
 * children by ID and reports the first missing one, by its resource name, through
 * ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemLineNumberFieldBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final TextInputEditText etLineNumber;

  public final TextInputLayout tilLineNumber;

  private ItemLineNumberFieldBinding(LinearLayout rootView,
      TextInputEditText etLineNumber, TextInputLayout tilLineNumber) {
    this.rootView = rootView;
    this.etLineNumber = etLineNumber;
    this.tilLineNumber = tilLineNumber;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemLineNumberFieldBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemLineNumberFieldBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that root is the layout itself; when attachToParent is
    // true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_line_number_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemLineNumberFieldBinding bind(View rootView) {
    int id;
    // id keeps the ID last searched, so breaking out leaves it naming the missing child.
    // etLineNumber is checked before tilLineNumber, so if both are absent the edit text is the one
    // named.
    missingId: {
      id = R.id.et_line_number;
      TextInputEditText etLineNumber = ViewBindings.findChildViewById(rootView, id);
      if (etLineNumber == null) {
        break missingId;
      }

      id = R.id.til_line_number;
      TextInputLayout tilLineNumber = ViewBindings.findChildViewById(rootView, id);
      if (tilLineNumber == null) {
        break missingId;
      }

      return new ItemLineNumberFieldBinding((LinearLayout) rootView, etLineNumber, tilLineNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
