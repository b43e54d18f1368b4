/*
 * Binds the item_document_list layout, a LinearLayout row with an ImageView icon and a TextView
 * name for one document. Callers inflate it through either overload, and both end in bind. bind
 * checks each child and gives a binding whose public fields are ready to fill.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ItemDocumentListBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView ivDocumentIcon;

  public final TextView tvDocumentName;

  private ItemDocumentListBinding(LinearLayout rootView,
      ImageView ivDocumentIcon, TextView tvDocumentName) {
    this.rootView = rootView;
    this.ivDocumentIcon = ivDocumentIcon;
    this.tvDocumentName = tvDocumentName;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemDocumentListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ItemDocumentListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params and never attaches; the optional addView
    // below needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_document_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemDocumentListBinding bind(View rootView) {
    int id;
    // The icon is looked up before the name, and whichever lookup fails first leaves its ID in id
    // for the message.
    missingId: {
      id = R.id.iv_document_icon;
      ImageView ivDocumentIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDocumentIcon == null) {
        break missingId;
      }

      id = R.id.tv_document_name;
      TextView tvDocumentName = ViewBindings.findChildViewById(rootView, id);
      if (tvDocumentName == null) {
        break missingId;
      }

      return new ItemDocumentListBinding((LinearLayout) rootView, ivDocumentIcon, tvDocumentName);
    }
    // getResourceName turns the int ID into its resource name, so the message says which view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
