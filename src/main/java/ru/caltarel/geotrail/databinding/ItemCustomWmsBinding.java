/*
 * Binds one row of the custom WMS list layout: a LinearLayout with delete, down and up image
 * buttons, an enabled checkbox and two TextViews for name and URL. inflate creates the view tree
 * and delegates to bind. bind looks up the six children by ID in a fixed order and stops at the
 * first missing one with a single exception. Otherwise it hands all six, together with the root
 * cast to LinearLayout, to the private constructor.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

public final class ItemCustomWmsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnWmsDelete;

  @NonNull
  public final ImageButton btnWmsDown;

  @NonNull
  public final ImageButton btnWmsUp;

  @NonNull
  public final CheckBox cbWmsEnabled;

  @NonNull
  public final TextView tvWmsName;

  @NonNull
  public final TextView tvWmsUrl;

  /**
   * Reachable only from bind, so each field assigned here has already passed a null check.
   */
  private ItemCustomWmsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnWmsDelete, @NonNull ImageButton btnWmsDown,
      @NonNull ImageButton btnWmsUp, @NonNull CheckBox cbWmsEnabled,
      @NonNull TextView tvWmsName, @NonNull TextView tvWmsUrl) {
    this.rootView = rootView;
    this.btnWmsDelete = btnWmsDelete;
    this.btnWmsDown = btnWmsDown;
    this.btnWmsUp = btnWmsUp;
    this.cbWmsEnabled = cbWmsEnabled;
    this.tvWmsName = tvWmsName;
    this.tvWmsUrl = tvWmsUrl;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomWmsBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row unattached and gives it no parent for layout parameters; the three-argument
    // overload is the one that takes a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomWmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_custom_wms, parent, false);
    // attachToParent true requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomWmsBinding bind(@NonNull View rootView) {
    // id carries the last looked-up ID out of the labeled block. For example, if both up and down
    // buttons exist but the checkbox does not, id ends as R.id.cb_wms_enabled.
    int id;
    missingId: {
      id = R.id.btn_wms_delete;
      ImageButton btnWmsDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnWmsDelete == null) {
        break missingId;
      }

      id = R.id.btn_wms_down;
      ImageButton btnWmsDown = ViewBindings.findChildViewById(rootView, id);
      if (btnWmsDown == null) {
        break missingId;
      }

      id = R.id.btn_wms_up;
      ImageButton btnWmsUp = ViewBindings.findChildViewById(rootView, id);
      if (btnWmsUp == null) {
        break missingId;
      }

      id = R.id.cb_wms_enabled;
      CheckBox cbWmsEnabled = ViewBindings.findChildViewById(rootView, id);
      if (cbWmsEnabled == null) {
        break missingId;
      }

      id = R.id.tv_wms_name;
      TextView tvWmsName = ViewBindings.findChildViewById(rootView, id);
      if (tvWmsName == null) {
        break missingId;
      }

      id = R.id.tv_wms_url;
      TextView tvWmsUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvWmsUrl == null) {
        break missingId;
      }

      // The LinearLayout cast throws ClassCastException if the inflated root has a different type.
      return new ItemCustomWmsBinding((LinearLayout) rootView, btnWmsDelete, btnWmsDown, btnWmsUp,
          cbWmsEnabled, tvWmsName, tvWmsUrl);
    }
    // The resource name of the failing ID becomes part of the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
