/*
 * Binds the barcode scanner screen. inflate builds the layout and can attach it to a parent, then
 * passes the root to bind. bind looks up six required views by id and stores them, with the root,
 * in final fields. It stops at the first id it cannot find and reports that id through unresolved,
 * so a binding is only returned when every field is set.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * ViewBinding for {@code activity_barcode_scanner.xml}.
 */
public final class ActivityBarcodeScannerBinding implements ViewBinding {

    /**
     * Kept private and returned by getRoot, the ViewBinding method. bind fills it by casting the
     * view it receives to FrameLayout.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MaterialButton btnCancelScan;

    @NonNull
    public final ImageButton btnFlash;

    @NonNull
    public final LinearLayout laserStack;

    @NonNull
    public final PreviewView previewView;

    @NonNull
    public final ProgressBar progressInit;

    @NonNull
    public final TextView tvHint;

    /**
     * Private, so bind is the only creator. bind calls it only after all six lookups returned
     * non-null views.
     */
    private ActivityBarcodeScannerBinding(@NonNull FrameLayout rootView,
                                          @NonNull MaterialButton btnCancelScan,
                                          @NonNull ImageButton btnFlash,
                                          @NonNull LinearLayout laserStack,
                                          @NonNull PreviewView previewView,
                                          @NonNull ProgressBar progressInit,
                                          @NonNull TextView tvHint) {
        this.rootView      = rootView;
        this.btnCancelScan = btnCancelScan;
        this.btnFlash      = btnFlash;
        this.laserStack    = laserStack;
        this.previewView   = previewView;
        this.progressInit  = progressInit;
        this.tvHint        = tvHint;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and stays
        // detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBarcodeScannerBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The parent is passed but attachment is forced off here. This lets the inflater build
        // layout params for the root, and attaching is done by hand below. Passing attachToParent
        // true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_barcode_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityBarcodeScannerBinding bind(@NonNull View view) {
        int id;
        // Each lookup searches the children of view, in id name order. The first id that is
        // missing ends bind, so ids after it are never looked up.
        id = R.id.btn_cancel_scan;
        MaterialButton btnCancel = ViewBindings.findChildViewById(view, id);
        if (btnCancel == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_flash;
        ImageButton btnFlash = ViewBindings.findChildViewById(view, id);
        if (btnFlash == null) {
            return unresolved(view, id);
        }
        id = R.id.laser_stack;
        LinearLayout laserStack = ViewBindings.findChildViewById(view, id);
        if (laserStack == null) {
            return unresolved(view, id);
        }
        id = R.id.preview_view;
        PreviewView preview = ViewBindings.findChildViewById(view, id);
        if (preview == null) {
            return unresolved(view, id);
        }
        id = R.id.progress_init;
        ProgressBar progressInit = ViewBindings.findChildViewById(view, id);
        if (progressInit == null) {
            return unresolved(view, id);
        }
        id = R.id.tv_hint;
        TextView tvHint = ViewBindings.findChildViewById(view, id);
        if (tvHint == null) {
            return unresolved(view, id);
        }
        // Throws ClassCastException if the view is not a FrameLayout, for example a root inflated
        // from another layout.
        return new ActivityBarcodeScannerBinding((FrameLayout) view, btnCancel, btnFlash,
                laserStack, preview, progressInit, tvHint);
    }

    private static ActivityBarcodeScannerBinding unresolved(@NonNull View view, int resId) {
        // getResourceName gives "package:type/entry", e.g. "Missing required view with ID:
        // ru.caltarel.geotrail:id/btn_flash".
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(resId)));
        // Only satisfies the declared return type; bind hands this result straight back to its
        // caller.
        return null;
    }
}
