/*
 * Binds the dialog_add_equipment layout by collecting the search field, clear button, comment
 * field and info text into the final fields of one object. inflate creates the tree and hands its
 * root to bind. bind looks up the four children in order and constructs the object only if none is
 * missing; otherwise it reports the missing view's resource name through
 * ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * Instances are created only by bind, so every public field refers to a view found in the same
 * tree as getRoot().
 */
public final class DialogAddEquipmentBinding implements ViewBinding {
    /**
     * Not looked up by id. bind casts the given view, so the layout must have a LinearLayout at
     * its top.
     */
    @NonNull private final LinearLayout rootView;
    @NonNull public final AutoCompleteTextView actvEquipmentSearch;
    @NonNull public final ImageButton btnClearEquipment;
    @NonNull public final TextInputEditText etEquipmentComment;
    @NonNull public final TextView tvEquipmentInfo;

    private DialogAddEquipmentBinding(@NonNull LinearLayout rootView,
            @NonNull AutoCompleteTextView actvEquipmentSearch,
            @NonNull ImageButton btnClearEquipment,
            @NonNull TextInputEditText etEquipmentComment,
            @NonNull TextView tvEquipmentInfo) {
        this.rootView = rootView;
        this.actvEquipmentSearch = actvEquipmentSearch;
        this.btnClearEquipment = btnClearEquipment;
        this.etEquipmentComment = etEquipmentComment;
        this.tvEquipmentInfo = tvEquipmentInfo;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogAddEquipmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddEquipmentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false still lets parent supply layout parameters. The view
        // is added afterwards only if requested, and the method returns the child's binding, not
        // the parent.
        View root = inflater.inflate(R.layout.dialog_add_equipment, parent, false);
        // Passing true with a null parent fails at addView, so callers that pass true must give a
        // parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts the root of an already inflated dialog_add_equipment tree. Lookups run from
     * actvEquipmentSearch to tvEquipmentInfo, and the first null ends the search.
     */
    @NonNull
    public static DialogAddEquipmentBinding bind(@NonNull View rootView) {
        int id;
        // A break skips the constructor call and leaves id set to the lookup that failed.
        missingId: {
            id = R.id.actv_equipment_search;
            AutoCompleteTextView actvEquipmentSearch = ViewBindings.findChildViewById(rootView, id);
            if (actvEquipmentSearch == null) {
                break missingId;
            }

            id = R.id.btn_clear_equipment;
            ImageButton btnClearEquipment = ViewBindings.findChildViewById(rootView, id);
            if (btnClearEquipment == null) {
                break missingId;
            }

            id = R.id.et_equipment_comment;
            TextInputEditText etEquipmentComment = ViewBindings.findChildViewById(rootView, id);
            if (etEquipmentComment == null) {
                break missingId;
            }

            id = R.id.tv_equipment_info;
            TextView tvEquipmentInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvEquipmentInfo == null) {
                break missingId;
            }

            // This cast is the only type check on the root; a root of any other type throws
            // ClassCastException.
            return new DialogAddEquipmentBinding((LinearLayout) rootView, actvEquipmentSearch,
                    btnClearEquipment, etEquipmentComment, tvEquipmentInfo);
        }
        // Example: if only tv_equipment_info is absent, the first three checks pass, id holds
        // R.id.tv_equipment_info, and the message ends with its name in
        // package:id/tv_equipment_info form.
        String missingId = rootView.getResources().getResourceName(id);
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
