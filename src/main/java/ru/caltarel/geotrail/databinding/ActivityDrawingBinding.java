/*
 * Binds the drawing screen. inflate creates the layout and can attach it to a parent, then bind
 * finds twelve required views by id. These are the toolbar buttons, the custom drawing surface,
 * the palette row, the stroke preview and its width label. They are stored with the root in final
 * fields, so callers reach each widget directly. Lookups run one by one, and the first id that is
 * missing is reported through unresolved before any binding exists.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;
import ru.caltarel.geotrail.ui.drawing.DrawingView;

import unnamed.ThrowHelper;

/**
 * ViewBinding for {@code activity_drawing.xml}.
 */
public final class ActivityDrawingBinding implements ViewBinding {

    /**
     * The root as cast in bind, which must be a LinearLayout. getRoot returns it as the content
     * view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnCancel;

    @NonNull
    public final ImageButton btnCanvasSize;

    @NonNull
    public final MaterialButton btnClear;

    @NonNull
    public final ImageButton btnColor;

    @NonNull
    public final ImageButton btnGrid;

    @NonNull
    public final MaterialButton btnSave;

    @NonNull
    public final ImageButton btnStrokeWidth;

    @NonNull
    public final ImageButton btnUndo;

    /**
     * Typed as the app's DrawingView. The view with id drawing_view must be that class or a
     * subclass, or bind fails with ClassCastException when it assigns the lookup result.
     */
    @NonNull
    public final DrawingView drawingView;

    @NonNull
    public final LinearLayout quickPalette;

    /**
     * Held as a plain View, so a widget of any type with id stroke_preview is accepted.
     */
    @NonNull
    public final View strokePreview;

    @NonNull
    public final TextView tvStrokeWidthValue;

    /**
     * Private, so bind is the only creator. bind calls it only after all twelve lookups returned
     * non-null views.
     */
    private ActivityDrawingBinding(@NonNull LinearLayout rootView,
                                   @NonNull MaterialButton btnCancel,
                                   @NonNull ImageButton btnCanvasSize,
                                   @NonNull MaterialButton btnClear,
                                   @NonNull ImageButton btnColor,
                                   @NonNull ImageButton btnGrid,
                                   @NonNull MaterialButton btnSave,
                                   @NonNull ImageButton btnStrokeWidth,
                                   @NonNull ImageButton btnUndo,
                                   @NonNull DrawingView drawingView,
                                   @NonNull LinearLayout quickPalette,
                                   @NonNull View strokePreview,
                                   @NonNull TextView tvStrokeWidthValue) {
        this.rootView         = rootView;
        this.btnCancel        = btnCancel;
        this.btnCanvasSize    = btnCanvasSize;
        this.btnClear         = btnClear;
        this.btnColor         = btnColor;
        this.btnGrid          = btnGrid;
        this.btnSave          = btnSave;
        this.btnStrokeWidth   = btnStrokeWidth;
        this.btnUndo          = btnUndo;
        this.drawingView      = drawingView;
        this.quickPalette     = quickPalette;
        this.strokePreview    = strokePreview;
        this.tvStrokeWidthValue = tvStrokeWidthValue;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDrawingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no container layout params and is not
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDrawingBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        // The parent is passed with attachment forced off so the inflater can size the root's
        // layout params. Attaching happens by hand below. attachToParent true with a null parent
        // fails at addView.
        View root = inflater.inflate(R.layout.activity_drawing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDrawingBinding bind(@NonNull View view) {
        int id;

        // The lookups run in id name order. If btn_clear and btn_undo are both missing, the call
        // stops at btn_clear and btn_undo is never searched. A lookup returning null for any id
        // ends bind with that id's name in the message.
        id = R.id.btn_cancel;
        MaterialButton btnCancel = ViewBindings.findChildViewById(view, id);
        if (btnCancel == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_canvas_size;
        ImageButton btnCanvasSize = ViewBindings.findChildViewById(view, id);
        if (btnCanvasSize == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_clear;
        MaterialButton btnClear = ViewBindings.findChildViewById(view, id);
        if (btnClear == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_color;
        ImageButton btnColor = ViewBindings.findChildViewById(view, id);
        if (btnColor == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_grid;
        ImageButton btnGrid = ViewBindings.findChildViewById(view, id);
        if (btnGrid == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_save;
        MaterialButton btnSave = ViewBindings.findChildViewById(view, id);
        if (btnSave == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_stroke_width;
        ImageButton btnStrokeWidth = ViewBindings.findChildViewById(view, id);
        if (btnStrokeWidth == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_undo;
        ImageButton btnUndo = ViewBindings.findChildViewById(view, id);
        if (btnUndo == null) {
            return unresolved(view, id);
        }
        id = R.id.drawing_view;
        // findChildViewById is generic, so the cast to DrawingView happens in this assignment, not
        // inside the lookup.
        DrawingView drawingView = ViewBindings.findChildViewById(view, id);
        if (drawingView == null) {
            return unresolved(view, id);
        }
        id = R.id.quick_palette;
        LinearLayout quickPalette = ViewBindings.findChildViewById(view, id);
        if (quickPalette == null) {
            return unresolved(view, id);
        }
        id = R.id.stroke_preview;
        View strokePreview = ViewBindings.findChildViewById(view, id);
        if (strokePreview == null) {
            return unresolved(view, id);
        }
        id = R.id.tv_stroke_width_value;
        TextView tvStrokeWidthValue = ViewBindings.findChildViewById(view, id);
        if (tvStrokeWidthValue == null) {
            return unresolved(view, id);
        }
        // Arguments follow the constructor's order. The cast throws ClassCastException if the root
        // is not a LinearLayout.
        return new ActivityDrawingBinding(
                (LinearLayout) view, btnCancel, btnCanvasSize, btnClear, btnColor, btnGrid,
                btnSave, btnStrokeWidth, btnUndo, drawingView, quickPalette, strokePreview,
                tvStrokeWidthValue);
    }

    private static ActivityDrawingBinding unresolved(@NonNull View view, int resId) {
        // Builds a message such as "Missing required view with ID:
        // ru.caltarel.geotrail:id/btn_undo" from the package, type and entry name.
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(resId)));
        // Only satisfies the return type; bind returns this result to its own caller unchanged.
        return null;
    }
}
