/*
 * Holds the views of the dialog_batch_import layout: a container, a radio group with its merge and
 * replace buttons, and a source-info label. Callers get an instance from inflate, which creates
 * the tree and passes its root to bind, or by calling bind directly on an existing root. bind
 * checks the five children in a set order and creates the holder only when every one is found. The
 * first missing one is named in the message passed to ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/** {@link ViewBinding} for {@code dialog_batch_import.xml}. */
public final class DialogBatchImportBinding implements ViewBinding {
    @NonNull private final LinearLayout rootView;
    /**
     * A child LinearLayout looked up by container_found, distinct from rootView although both have
     * the same type.
     */
    @NonNull public final LinearLayout containerFound;
    @NonNull public final RadioButton rbMerge;
    @NonNull public final RadioButton rbReplace;
    /**
     * bind finds rgMode and the two radio buttons by separate ids; the code does not check that
     * the buttons sit inside this group.
     */
    @NonNull public final RadioGroup rgMode;
    @NonNull public final TextView tvSourceInfo;

    /**
     * Only bind calls this, after every argument has passed a null check.
     */
    private DialogBatchImportBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout containerFound,
            @NonNull RadioButton rbMerge,
            @NonNull RadioButton rbReplace,
            @NonNull RadioGroup rgMode,
            @NonNull TextView tvSourceInfo) {
        this.rootView = rootView;
        this.containerFound = containerFound;
        this.rbMerge = rbMerge;
        this.rbReplace = rbReplace;
        this.rgMode = rgMode;
        this.tvSourceInfo = tvSourceInfo;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBatchImportBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogBatchImportBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent serves only for the root's layout parameters here, and the inflater is told not
        // to attach.
        View root = inflater.inflate(R.layout.dialog_batch_import, parent, false);
        // parent is used directly, so passing true for attachToParent needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBatchImportBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block to the error report after it. Reaching the
        // return means all five views exist.
        missingId: {
            id = R.id.container_found;
            LinearLayout containerFound = ViewBindings.findChildViewById(rootView, id);
            if (containerFound == null) {
                break missingId;
            }

            id = R.id.rb_merge;
            RadioButton rbMerge = ViewBindings.findChildViewById(rootView, id);
            if (rbMerge == null) {
                break missingId;
            }

            id = R.id.rb_replace;
            RadioButton rbReplace = ViewBindings.findChildViewById(rootView, id);
            if (rbReplace == null) {
                break missingId;
            }

            // The group is looked up after both buttons, so if a button and the group are both
            // missing, the button's id is reported.
            id = R.id.rg_mode;
            RadioGroup rgMode = ViewBindings.findChildViewById(rootView, id);
            if (rgMode == null) {
                break missingId;
            }

            id = R.id.tv_source_info;
            TextView tvSourceInfo = ViewBindings.findChildViewById(rootView, id);
            if (tvSourceInfo == null) {
                break missingId;
            }

            // Casts the root to LinearLayout; a root of a different type throws ClassCastException
            // even when all children were found.
            return new DialogBatchImportBinding((LinearLayout) rootView, containerFound, rbMerge,
                    rbReplace, rgMode, tvSourceInfo);
        }
        // Maps id to its package:id/name string, ending in id/rb_replace when that lookup failed.
        String missingId = rootView.getResources().getResourceName(id);
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
