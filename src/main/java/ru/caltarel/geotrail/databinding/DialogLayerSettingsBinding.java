/*
 * Holds typed references to the views of the dialog_layer_settings layout, so callers reach its
 * switches, sliders, spinner, buttons, cards and preview views without looking them up by ID. Both
 * inflate overloads build the view tree and pass its root to bind, which finds every required
 * child by ID, casts the root to ScrollView and hands everything to the private constructor. bind
 * also works alone on a view already inflated from this layout. All fields are final, so a binding
 * keeps pointing at the same views for its whole life.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.slider.Slider;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * A view binding class for the {@code dialog_layer_settings.xml} layout
 * resource file.
 * 
 * It provides direct access to the views defined in the
 * associated layout file.
 */
public final class DialogLayerSettingsBinding implements ViewBinding {
    /**
     * The layout root, kept private and handed out only through getRoot so callers get it typed as
     * ScrollView rather than plain View.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each public field holds the child whose ID is its name in snake case, for example
     * lineWidthSlider for R.id.line_width_slider; bind fills every one or fails, so none is ever
     * null.
     */
    @NonNull
    public final SwitchCompat arrowsOnLinesSwitch;

    @NonNull
    public final Button btnCancelSettings;

    @NonNull
    public final Button btnSaveSettings;

    @NonNull
    public final MaterialCardView cardLabels;

    @NonNull
    public final MaterialCardView cardLine;

    @NonNull
    public final MaterialCardView cardMarker;

    @NonNull
    public final MaterialCardView cardOpacity;

    @NonNull
    public final MaterialCardView cardPreview;

    /**
     * Typed as plain View, so any view class with this ID is accepted by bind, but only View
     * methods are available without a cast.
     */
    @NonNull
    public final View colorPreview;

    @NonNull
    public final TextView colorValue;

    @NonNull
    public final SwitchCompat labelsLinesSwitch;

    @NonNull
    public final SwitchCompat labelsPointsSwitch;

    @NonNull
    public final Slider lineWidthSlider;

    @NonNull
    public final TextView lineWidthValue;

    @NonNull
    public final Spinner markerStyleSpinner;

    @NonNull
    public final Slider opacitySlider;

    @NonNull
    public final TextView opacityValue;

    @NonNull
    public final View previewLine;

    @NonNull
    public final LinearLayout previewLineBlock;

    @NonNull
    public final ImageView previewMarker;

    @NonNull
    public final LinearLayout previewMarkerBlock;

    /**
     * Covariant return lets this ViewBinding method hand back a ScrollView, so callers can use
     * scroll methods on the root without casting.
     */
    @NonNull
    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root's XML layout parameters have nothing to resolve against
     * and the caller must attach the returned root itself.
     */
    @NonNull
    public static DialogLayerSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Private, so a binding only comes from bind or inflate, which guarantee every argument was
     * found before this stores them.
     */
    private DialogLayerSettingsBinding(@NonNull ScrollView rootView,
            @NonNull SwitchCompat arrowsOnLinesSwitch,
            @NonNull Button btnCancelSettings,
            @NonNull Button btnSaveSettings,
            @NonNull MaterialCardView cardLabels,
            @NonNull MaterialCardView cardLine,
            @NonNull MaterialCardView cardMarker,
            @NonNull MaterialCardView cardOpacity,
            @NonNull MaterialCardView cardPreview,
            @NonNull View colorPreview,
            @NonNull TextView colorValue,
            @NonNull SwitchCompat labelsLinesSwitch,
            @NonNull SwitchCompat labelsPointsSwitch,
            @NonNull Slider lineWidthSlider,
            @NonNull TextView lineWidthValue,
            @NonNull Spinner markerStyleSpinner,
            @NonNull Slider opacitySlider,
            @NonNull TextView opacityValue,
            @NonNull View previewLine,
            @NonNull LinearLayout previewLineBlock,
            @NonNull ImageView previewMarker,
            @NonNull LinearLayout previewMarkerBlock) {
        this.rootView = rootView;
        this.arrowsOnLinesSwitch = arrowsOnLinesSwitch;
        this.btnCancelSettings = btnCancelSettings;
        this.btnSaveSettings = btnSaveSettings;
        this.cardLabels = cardLabels;
        this.cardLine = cardLine;
        this.cardMarker = cardMarker;
        this.cardOpacity = cardOpacity;
        this.cardPreview = cardPreview;
        this.colorPreview = colorPreview;
        this.colorValue = colorValue;
        this.labelsLinesSwitch = labelsLinesSwitch;
        this.labelsPointsSwitch = labelsPointsSwitch;
        this.lineWidthSlider = lineWidthSlider;
        this.lineWidthValue = lineWidthValue;
        this.markerStyleSpinner = markerStyleSpinner;
        this.opacitySlider = opacitySlider;
        this.opacityValue = opacityValue;
        this.previewLine = previewLine;
        this.previewLineBlock = previewLineBlock;
        this.previewMarker = previewMarker;
        this.previewMarkerBlock = previewMarkerBlock;
    }

    /**
     * Returns a binding only if all twenty-one lookups succeed; view must be this layout's root,
     * since it is cast to ScrollView at the end and a root of another class throws
     * ClassCastException.
     */
    @NonNull
    public static DialogLayerSettingsBinding bind(@NonNull View view) {
        // Assigned before each search, so after a break it holds exactly the ID that was not
        // found.
        int id;
        // Any failed lookup breaks out of this labeled block to the error path below, skipping the
        // constructor, so a partial binding is never returned.
        missingId: {
            // Check order decides what is reported when several views are absent: with both
            // btn_save_settings and card_line missing, the break happens at btn_save_settings and
            // only that ID appears in the message.
            id = R.id.arrows_on_lines_switch; 
            // The result is assigned to SwitchCompat, so a view of another class carrying this ID
            // throws ClassCastException here instead of taking the missing-view path.
            SwitchCompat arrowsOnLinesSwitch = ViewBindings.findChildViewById(view, id);
            if (arrowsOnLinesSwitch == null) {
                break missingId;
            }

            id = R.id.btn_cancel_settings; 
            Button btnCancelSettings = ViewBindings.findChildViewById(view, id);
            if (btnCancelSettings == null) {
                break missingId;
            }

            id = R.id.btn_save_settings; 
            Button btnSaveSettings = ViewBindings.findChildViewById(view, id);
            if (btnSaveSettings == null) {
                break missingId;
            }

            id = R.id.card_labels; 
            MaterialCardView cardLabels = ViewBindings.findChildViewById(view, id);
            if (cardLabels == null) {
                break missingId;
            }

            id = R.id.card_line; 
            MaterialCardView cardLine = ViewBindings.findChildViewById(view, id);
            if (cardLine == null) {
                break missingId;
            }

            id = R.id.card_marker; 
            MaterialCardView cardMarker = ViewBindings.findChildViewById(view, id);
            if (cardMarker == null) {
                break missingId;
            }

            id = R.id.card_opacity; 
            MaterialCardView cardOpacity = ViewBindings.findChildViewById(view, id);
            if (cardOpacity == null) {
                break missingId;
            }

            id = R.id.card_preview; 
            MaterialCardView cardPreview = ViewBindings.findChildViewById(view, id);
            if (cardPreview == null) {
                break missingId;
            }

            id = R.id.color_preview; 
            View colorPreview = ViewBindings.findChildViewById(view, id);
            if (colorPreview == null) {
                break missingId;
            }

            id = R.id.color_value; 
            TextView colorValue = ViewBindings.findChildViewById(view, id);
            if (colorValue == null) {
                break missingId;
            }

            id = R.id.labels_lines_switch; 
            SwitchCompat labelsLinesSwitch = ViewBindings.findChildViewById(view, id);
            if (labelsLinesSwitch == null) {
                break missingId;
            }

            id = R.id.labels_points_switch; 
            SwitchCompat labelsPointsSwitch = ViewBindings.findChildViewById(view, id);
            if (labelsPointsSwitch == null) {
                break missingId;
            }

            id = R.id.line_width_slider; 
            Slider lineWidthSlider = ViewBindings.findChildViewById(view, id);
            if (lineWidthSlider == null) {
                break missingId;
            }

            id = R.id.line_width_value; 
            TextView lineWidthValue = ViewBindings.findChildViewById(view, id);
            if (lineWidthValue == null) {
                break missingId;
            }

            id = R.id.marker_style_spinner; 
            Spinner markerStyleSpinner = ViewBindings.findChildViewById(view, id);
            if (markerStyleSpinner == null) {
                break missingId;
            }

            id = R.id.opacity_slider; 
            Slider opacitySlider = ViewBindings.findChildViewById(view, id);
            if (opacitySlider == null) {
                break missingId;
            }

            id = R.id.opacity_value; 
            TextView opacityValue = ViewBindings.findChildViewById(view, id);
            if (opacityValue == null) {
                break missingId;
            }

            id = R.id.preview_line; 
            View previewLine = ViewBindings.findChildViewById(view, id);
            if (previewLine == null) {
                break missingId;
            }

            id = R.id.preview_line_block; 
            LinearLayout previewLineBlock = ViewBindings.findChildViewById(view, id);
            if (previewLineBlock == null) {
                break missingId;
            }

            id = R.id.preview_marker; 
            ImageView previewMarker = ViewBindings.findChildViewById(view, id);
            if (previewMarker == null) {
                break missingId;
            }

            id = R.id.preview_marker_block; 
            LinearLayout previewMarkerBlock = ViewBindings.findChildViewById(view, id);
            if (previewMarkerBlock == null) {
                break missingId;
            }

            // Reached only after every lookup found its view.
            return new DialogLayerSettingsBinding((ScrollView) view, arrowsOnLinesSwitch,
                    btnCancelSettings, btnSaveSettings, cardLabels, cardLine, cardMarker,
                    cardOpacity, cardPreview, colorPreview, colorValue, labelsLinesSwitch,
                    labelsPointsSwitch, lineWidthSlider, lineWidthValue, markerStyleSpinner,
                    opacitySlider, opacityValue, previewLine, previewLineBlock, previewMarker,
                    previewMarkerBlock);
        }
        // getResourceName turns the numeric ID into its package:type/name form, so the message
        // reads as a name ending in, say, id/preview_marker rather than a raw number.
        String missingId = view.getResources().getResourceName(id); 
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Java needs a return or throw on every path, and the compiler cannot see whether the call
        // above returns.
        return null;
    }

    /**
     * parent is given to the inflater only so the root's XML layout parameters resolve against it;
     * attachToRoot stays false so inflate returns the layout's own root, which bind needs, instead
     * of parent.
     */
    @NonNull
    public static DialogLayerSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_layer_settings, parent, false);
        if (attachToParent) {
            // attachToParent true requires a non-null parent; the root is added before bind runs,
            // so a missing child still throws after the root is already inside parent.
            parent.addView(root);
        }
        return bind(root);
    }
}
