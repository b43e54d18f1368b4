/*
 * Gives typed access to the plugin row card, which holds an edit button, a delete button and a
 * summary text. Either inflate overload hands the view to bind. bind finds the three children by
 * ID in the order delete, edit, summary and builds the binding only when all are present;
 * otherwise the first missing ID's resource name is reported through ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemPluginRowBinding implements ViewBinding {
  private final MaterialCardView rootView;

  public final ImageButton btnDeleteRow;

  public final ImageButton btnEditRow;

  public final TextView tvRowSummary;

  private ItemPluginRowBinding(MaterialCardView rootView,
      ImageButton btnDeleteRow, ImageButton btnEditRow,
      TextView tvRowSummary) {
    this.rootView = rootView;
    this.btnDeleteRow = btnDeleteRow;
    this.btnEditRow = btnEditRow;
    this.tvRowSummary = tvRowSummary;
  }

  @Override
  public MaterialCardView getRoot() {
    return rootView;
  }

  public static ItemPluginRowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemPluginRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached and added by hand, so the returned root is the card itself;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_plugin_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemPluginRowBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out with id set to the absent view's ID. For a row lacking only the
    // edit button, the delete check passes and id is R.id.btn_edit_row.
    missingId: {
      id = R.id.btn_delete_row;
      ImageButton btnDeleteRow = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteRow == null) {
        break missingId;
      }

      id = R.id.btn_edit_row;
      ImageButton btnEditRow = ViewBindings.findChildViewById(rootView, id);
      if (btnEditRow == null) {
        break missingId;
      }

      id = R.id.tv_row_summary;
      TextView tvRowSummary = ViewBindings.findChildViewById(rootView, id);
      if (tvRowSummary == null) {
        break missingId;
      }

      return new ItemPluginRowBinding((MaterialCardView) rootView, btnDeleteRow, btnEditRow,
          tvRowSummary);
    }
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
