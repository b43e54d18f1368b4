/*
 * Collects the views of the dialog_color_picker layout: the hex value label, a large preview view,
 * the hue row and the shades container, under a LinearLayout root. inflate creates the tree and
 * defers to bind, which looks up the four children by id and builds the holder only when all are
 * present. If one is absent, its resource name is put into the message passed to
 * ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogColorPickerBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    @NonNull public final TextView colorHexValue;
    /**
     * Typed as plain View, so callers get only View methods here without a cast.
     */
    @NonNull public final View colorPreviewLarge;
    /**
     * bind checks only that hueRow and shadesContainer exist, not what they contain.
     */
    @NonNull public final LinearLayout hueRow;
    @NonNull public final LinearLayout shadesContainer;

    private DialogColorPickerBinding(@NonNull LinearLayout rootView,
            @NonNull TextView colorHexValue,
            @NonNull View colorPreviewLarge,
            @NonNull LinearLayout hueRow,
            @NonNull LinearLayout shadesContainer) {
        this.rootView = rootView;
        this.colorHexValue = colorHexValue;
        this.colorPreviewLarge = colorPreviewLarge;
        this.hueRow = hueRow;
        this.shadesContainer = shadesContainer;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false here. The parent, when given, only shapes the root's layout
        // parameters, and attaching is left to the check below, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_color_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Must receive the root of dialog_color_picker, because the children are found under it and it
     * is then cast to LinearLayout.
     */
    @NonNull
    public static DialogColorPickerBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.color_hex_value;
            TextView colorHexValue = ViewBindings.findChildViewById(rootView, id);
            if (colorHexValue == null) {
                break missingId;
            }

            // Looked up as View, so a view of any type with this id satisfies the check.
            id = R.id.color_preview_large;
            View colorPreviewLarge = ViewBindings.findChildViewById(rootView, id);
            if (colorPreviewLarge == null) {
                break missingId;
            }

            id = R.id.hue_row;
            LinearLayout hueRow = ViewBindings.findChildViewById(rootView, id);
            if (hueRow == null) {
                break missingId;
            }

            id = R.id.shades_container;
            LinearLayout shadesContainer = ViewBindings.findChildViewById(rootView, id);
            if (shadesContainer == null) {
                break missingId;
            }

            // All four lookups succeeded. This is the only return that yields a binding.
            return new DialogColorPickerBinding((LinearLayout) rootView, colorHexValue,
                    colorPreviewLarge, hueRow, shadesContainer);
        }
        // id is the one set just before the failed lookup, for example R.id.hue_row when the first
        // two checks passed and the third failed.
        String missingId = rootView.getResources().getResourceName(id);
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
