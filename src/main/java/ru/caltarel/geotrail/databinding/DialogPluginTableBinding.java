/*
 * Binds the dialog_plugin_table layout: two buttons, a LinearLayout for rows, a ScrollView and two
 * labels, held as final fields under a LinearLayout root. inflate builds the tree and hands its
 * root to bind, which checks six ids in a fixed order. At the first missing id, bind passes its
 * resource name to ThrowHelper.throwNullPointer; otherwise the private constructor stores all six.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogPluginTableBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnAddRow;

  @NonNull
  public final MaterialButton btnDone;

  /**
   * Bound separately from scrollRows; bind only checks that each id exists somewhere under the
   * root, not how these two are nested.
   */
  @NonNull
  public final LinearLayout rowsContainer;

  @NonNull
  public final ScrollView scrollRows;

  /**
   * bind sets no text or visibility on this or any other view, so every field keeps the state the
   * layout gave it.
   */
  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvTableLabel;

  private DialogPluginTableBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnAddRow, @NonNull MaterialButton btnDone,
      @NonNull LinearLayout rowsContainer, @NonNull ScrollView scrollRows,
      @NonNull TextView tvEmpty, @NonNull TextView tvTableLabel) {
    this.rootView = rootView;
    this.btnAddRow = btnAddRow;
    this.btnDone = btnDone;
    this.rowsContainer = rowsContainer;
    this.scrollRows = scrollRows;
    this.tvEmpty = tvEmpty;
    this.tvTableLabel = tvTableLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPluginTableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPluginTableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so bind gets the new root; when attachToParent is true, parent
    // must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_plugin_table, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPluginTableBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in id.
    int id;
    missingId: {
      // If several ids are missing, the first in this order is reported: with btn_done and
      // tv_empty both absent, the message names btn_done.
      id = R.id.btn_add_row;
      MaterialButton btnAddRow = ViewBindings.findChildViewById(rootView, id);
      if (btnAddRow == null) {
        break missingId;
      }

      id = R.id.btn_done;
      MaterialButton btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.rows_container;
      LinearLayout rowsContainer = ViewBindings.findChildViewById(rootView, id);
      if (rowsContainer == null) {
        break missingId;
      }

      id = R.id.scroll_rows;
      ScrollView scrollRows = ViewBindings.findChildViewById(rootView, id);
      if (scrollRows == null) {
        break missingId;
      }

      id = R.id.tv_empty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tv_table_label;
      TextView tvTableLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTableLabel == null) {
        break missingId;
      }

      // The argument order must follow the constructor, because btnAddRow and btnDone, and tvEmpty
      // and tvTableLabel, share types and a swap would still compile. The cast needs a
      // LinearLayout root.
      return new DialogPluginTableBinding((LinearLayout) rootView, btnAddRow, btnDone, rowsContainer,
          scrollRows, tvEmpty, tvTableLabel);
    }
    // Reached only by a break, so id is the first id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
