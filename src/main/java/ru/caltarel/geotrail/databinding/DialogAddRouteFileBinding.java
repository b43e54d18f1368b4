/*
 * Gives typed access to the views of the dialog_add_route_file layout: two text inputs, an image
 * preview and a file-name label, under a ScrollView root. inflate builds the tree and defers to
 * bind. bind finds each child by id in a fixed order and returns a new holder only when all four
 * exist. A missing child stops the search at once, and its resource name goes into the message
 * passed to ThrowHelper.throwNullPointer.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * The root and the four public fields are set once in the constructor and never reassigned.
 */
public final class DialogAddRouteFileBinding implements ViewBinding {
    @NonNull private final ScrollView rootView;
    @NonNull public final TextInputEditText etFileComment;
    @NonNull public final TextInputEditText etFileName;
    @NonNull public final ImageView ivFilePreview;
    @NonNull public final TextView tvFileName;

    private DialogAddRouteFileBinding(@NonNull ScrollView rootView,
            @NonNull TextInputEditText etFileComment,
            @NonNull TextInputEditText etFileName,
            @NonNull ImageView ivFilePreview,
            @NonNull TextView tvFileName) {
        this.rootView = rootView;
        this.etFileComment = etFileComment;
        this.etFileName = etFileName;
        this.ivFilePreview = ivFilePreview;
        this.tvFileName = tvFileName;
    }

    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflate(inflater, null, false). With no parent, the root's layout_* attributes
     * are not applied by a container, and nothing is attached.
     */
    @NonNull
    public static DialogAddRouteFileBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAddRouteFileBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the inflater from attaching. Attaching is handled by the step below,
        // so it happens only on request.
        View root = inflater.inflate(R.layout.dialog_add_route_file, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The given view is searched for the children and then cast to ScrollView, so it must be this
     * layout's root.
     */
    @NonNull
    public static DialogAddRouteFileBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Order matters only for reporting: when several views are absent, the message names
            // the earliest in this sequence, here et_file_comment.
            id = R.id.et_file_comment;
            TextInputEditText etFileComment = ViewBindings.findChildViewById(rootView, id);
            if (etFileComment == null) {
                break missingId;
            }

            id = R.id.et_file_name;
            TextInputEditText etFileName = ViewBindings.findChildViewById(rootView, id);
            if (etFileName == null) {
                break missingId;
            }

            id = R.id.iv_file_preview;
            ImageView ivFilePreview = ViewBindings.findChildViewById(rootView, id);
            if (ivFilePreview == null) {
                break missingId;
            }

            id = R.id.tv_file_name;
            TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
            if (tvFileName == null) {
                break missingId;
            }

            // Casts the root to ScrollView; the id checks above do not cover the root's type.
            return new DialogAddRouteFileBinding((ScrollView) rootView, etFileComment, etFileName,
                    ivFilePreview, tvFileName);
        }
        // id still holds the value assigned just before the failed lookup, so the resource name
        // matches the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        return null;
    }
}
