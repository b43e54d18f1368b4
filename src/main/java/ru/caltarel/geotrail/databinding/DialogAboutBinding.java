/*
 * Holds typed references to the views of the dialog_about layout, so callers can reach its
 * buttons, text views and the what's-new container without repeated id lookups. Either inflate
 * overload creates the view tree and passes its root to bind. bind looks up each required view by
 * id and builds the holder only when all of them are present. The first id that cannot be found is
 * turned into its resource name and reported through ThrowHelper.throwNullPointer. The fields are
 * final, so each instance reflects the single tree it was bound to.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/** {@link ViewBinding} для {@code dialog_about.xml}. */
public final class DialogAboutBinding implements ViewBinding {
    /**
     * The top view of the layout. bind gets it by casting the passed view, so the layout's root
     * must be a NestedScrollView.
     */
    @NonNull private final NestedScrollView rootView;
    @NonNull public final MaterialButton btnAboutDonate;
    @NonNull public final MaterialButton btnAboutFeedback;
    @NonNull public final MaterialButton btnAboutLegal;
    @NonNull public final LinearLayout containerWhatsNew;
    /**
     * Refers to the same object as rootView, because bind assigns it from the root itself and not
     * from a child lookup.
     */
    @NonNull public final NestedScrollView scrollAbout;
    @NonNull public final NestedScrollView scrollWhatsNew;
    @NonNull public final TextView tvAboutBuildTime;
    @NonNull public final TextView tvAboutDescription;
    @NonNull public final TextView tvAboutVersion;

    /**
     * Private, so instances come only from bind, after every view has been checked for null.
     */
    private DialogAboutBinding(@NonNull NestedScrollView rootView,
            @NonNull MaterialButton btnAboutDonate,
            @NonNull MaterialButton btnAboutFeedback,
            @NonNull MaterialButton btnAboutLegal,
            @NonNull LinearLayout containerWhatsNew,
            @NonNull NestedScrollView scrollAbout,
            @NonNull NestedScrollView scrollWhatsNew,
            @NonNull TextView tvAboutBuildTime,
            @NonNull TextView tvAboutDescription,
            @NonNull TextView tvAboutVersion) {
        this.rootView = rootView;
        this.btnAboutDonate = btnAboutDonate;
        this.btnAboutFeedback = btnAboutFeedback;
        this.btnAboutLegal = btnAboutLegal;
        this.containerWhatsNew = containerWhatsNew;
        this.scrollAbout = scrollAbout;
        this.scrollWhatsNew = scrollWhatsNew;
        this.tvAboutBuildTime = tvAboutBuildTime;
        this.tvAboutDescription = tvAboutDescription;
        this.tvAboutVersion = tvAboutVersion;
    }

    /**
     * Returns the stored root, narrowed to NestedScrollView from the View type that ViewBinding
     * declares.
     */
    @NonNull
    @Override
    public NestedScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout parameters from a container and is
     * attached nowhere. The caller must add getRoot() itself, for example as a dialog's content.
     */
    @NonNull
    public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogAboutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build layout parameters for the root.
        // Attaching is always false here and is done below instead, so this method returns the new
        // root rather than the parent.
        View root = inflater.inflate(R.layout.dialog_about, parent, false);
        // Precondition: parent must be non-null when attachToParent is true, since it is
        // dereferenced here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks the views in a fixed order and stops at the first absent one; when all are present,
     * it wraps them in a new binding. The view must be the root of this layout, since it is cast
     * to NestedScrollView.
     */
    @NonNull
    public static DialogAboutBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break it names exactly the view that
        // was missing.
        int id;
        // Every break leaves this labeled block and falls through to the error path below. Only a
        // complete set of lookups reaches the return inside the block.
        missingId: {
            id = R.id.btn_about_donate;
            MaterialButton btnAboutDonate = ViewBindings.findChildViewById(rootView, id);
            if (btnAboutDonate == null) {
                break missingId;
            }

            id = R.id.btn_about_feedback;
            MaterialButton btnAboutFeedback = ViewBindings.findChildViewById(rootView, id);
            if (btnAboutFeedback == null) {
                break missingId;
            }

            id = R.id.btn_about_legal;
            MaterialButton btnAboutLegal = ViewBindings.findChildViewById(rootView, id);
            if (btnAboutLegal == null) {
                break missingId;
            }

            id = R.id.container_whats_new;
            LinearLayout containerWhatsNew = ViewBindings.findChildViewById(rootView, id);
            if (containerWhatsNew == null) {
                break missingId;
            }

            // Taken from the root by cast rather than searched for, so no id check applies. A root
            // of another type raises ClassCastException here.
            NestedScrollView scrollAbout = (NestedScrollView) rootView;

            id = R.id.scroll_whats_new;
            NestedScrollView scrollWhatsNew = ViewBindings.findChildViewById(rootView, id);
            if (scrollWhatsNew == null) {
                break missingId;
            }

            id = R.id.tv_about_build_time;
            TextView tvAboutBuildTime = ViewBindings.findChildViewById(rootView, id);
            if (tvAboutBuildTime == null) {
                break missingId;
            }

            id = R.id.tv_about_description;
            TextView tvAboutDescription = ViewBindings.findChildViewById(rootView, id);
            if (tvAboutDescription == null) {
                break missingId;
            }

            id = R.id.tv_about_version;
            TextView tvAboutVersion = ViewBindings.findChildViewById(rootView, id);
            if (tvAboutVersion == null) {
                break missingId;
            }

            // The root is passed twice, once as rootView and once as scrollAbout.
            return new DialogAboutBinding((NestedScrollView) rootView, btnAboutDonate,
                    btnAboutFeedback, btnAboutLegal, containerWhatsNew, scrollAbout,
                    scrollWhatsNew, tvAboutBuildTime, tvAboutDescription, tvAboutVersion);
        }
        // Converts the numeric id into its full resource name, of the form
        // package:id/tv_about_version when the last lookup fails, so the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Ends the method after the report. The only path that yields a binding is the return
        // inside the labeled block.
        return null;
    }
}
