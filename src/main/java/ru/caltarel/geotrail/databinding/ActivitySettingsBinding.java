/*
 * Holds typed references to the views of the activity_settings layout so callers can use them as
 * fields instead of looking each one up. Either inflate overload builds the view tree with a
 * LayoutInflater and passes its root to bind. bind looks up all 58 child ids in a fixed order,
 * checks each result for null and passes them to the private constructor, which only stores them.
 * If any id is not found, bind stops at that id and passes a message with its resource name to
 * ThrowHelper.throwNullPointer instead of building the object. After construction nothing changes
 * the fields, and getRoot hands back the root the tree was built from.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * Implements ViewBinding, whose one required method is getRoot. The constructor is private, so
 * instances come only from bind, and bind has checked every child reference for null before the
 * object exists.
 */
public final class ActivitySettingsBinding implements ViewBinding {
    /**
     * The view bind received, cast to LinearLayout. Unlike the children it is private and is
     * reached only through getRoot.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Fields follow the same alphabetical order as the constructor parameters and the lookups in
     * bind. Each field's declared type is the type its lookup result is assigned to, so the view
     * with that id in the layout must be that type or a subclass.
     */
    @NonNull
    public final LinearLayout btnAccelerometerAssist;
    @NonNull
    public final LinearLayout btnAutoHideToolbar;
    @NonNull
    public final LinearLayout btnAutoSaveInterval;
    /**
     * One of four fields typed as MaterialButton, while most btn-prefixed fields are LinearLayout.
     * Changing a button's widget class in the layout means changing this field, the matching
     * constructor parameter and the local in bind together.
     */
    @NonNull
    public final MaterialButton btnCancelSettings;
    @NonNull
    public final LinearLayout btnEnergySaving;
    @NonNull
    public final LinearLayout btnGpsAccuracy;
    @NonNull
    public final LinearLayout btnGpsStabilizer;
    @NonNull
    public final MaterialButton btnManagePlugins;
    @NonNull
    public final LinearLayout btnMinDistance;
    @NonNull
    public final LinearLayout btnRecordInterval;
    @NonNull
    public final MaterialButton btnResetSettings;
    /**
     * Typed as TextView despite the btn prefix, so the view with id btn_reset_to_profile may be a
     * TextView or any subclass of it, Button included.
     */
    @NonNull
    public final TextView btnResetToProfile;
    @NonNull
    public final MaterialButton btnSaveSettings;
    @NonNull
    public final LinearLayout btnSelectProfile;
    @NonNull
    public final LinearLayout btnShowAccuracyCircle;
    @NonNull
    public final LinearLayout btnShowDirectionBeam;
    @NonNull
    public final LinearLayout btnShowPointLabels;
    @NonNull
    public final LinearLayout btnShowTrackOutline;
    @NonNull
    public final LinearLayout btnSmoothing;
    @NonNull
    public final LinearLayout btnSmoothingWindow;
    @NonNull
    public final LinearLayout btnThemeSelector;
    @NonNull
    public final LinearLayout btnWarmUp;
    @NonNull
    public final LinearLayout btnWarmUpAccuracy;
    /**
     * The only child declared as plain View, so any widget class can carry id divider_manual
     * without failing the assignment in bind; only its absence can stop binding.
     */
    @NonNull
    public final View dividerManual;
    @NonNull
    public final LinearLayout headerAppearance;
    @NonNull
    public final LinearLayout headerGps;
    @NonNull
    public final LinearLayout headerRecording;
    @NonNull
    public final ImageView ivArrowAppearance;
    @NonNull
    public final ImageView ivArrowGps;
    @NonNull
    public final ImageView ivArrowRecording;
    @NonNull
    public final LinearLayout manualModeHint;
    /**
     * The section fields are CardView and their content fields are LinearLayout. Each is found by
     * its own lookup, so the card and its content container each need their own id, and bind does
     * not check that one is nested inside the other.
     */
    @NonNull
    public final CardView sectionAppearance;
    @NonNull
    public final LinearLayout sectionAppearanceContent;
    @NonNull
    public final CardView sectionGps;
    @NonNull
    public final LinearLayout sectionGpsContent;
    @NonNull
    public final CardView sectionProfile;
    @NonNull
    public final CardView sectionRecording;
    @NonNull
    public final LinearLayout sectionRecordingContent;
    /**
     * The seven SwitchCompat fields are looked up on their own, apart from the btn rows with
     * matching names, so bind never checks that a switch sits inside its row; any such nesting
     * comes from the layout alone.
     */
    @NonNull
    public final SwitchCompat swAccelerometerAssist;
    @NonNull
    public final SwitchCompat swAutoHideToolbar;
    @NonNull
    public final SwitchCompat swGpsStabilizer;
    @NonNull
    public final SwitchCompat swShowAccuracyCircle;
    @NonNull
    public final SwitchCompat swShowDirectionBeam;
    @NonNull
    public final SwitchCompat swShowPointLabels;
    @NonNull
    public final SwitchCompat swShowTrackOutline;
    /**
     * This is the androidx.appcompat Toolbar named in the imports, not android.widget.Toolbar. A
     * platform Toolbar carrying this id would make the assignment in bind throw
     * ClassCastException.
     */
    @NonNull
    public final Toolbar toolbar;
    /**
     * The tv-prefixed fields are plain TextView references. bind requires each one to exist
     * somewhere under the root and sets no rule about its text or position.
     */
    @NonNull
    public final TextView tvAutoSaveInterval;
    @NonNull
    public final TextView tvEnergySaving;
    @NonNull
    public final TextView tvGpsAccuracy;
    @NonNull
    public final TextView tvMinDistance;
    @NonNull
    public final TextView tvProfileHint;
    @NonNull
    public final TextView tvRecordInterval;
    @NonNull
    public final TextView tvSelectedProfile;
    @NonNull
    public final TextView tvSmoothing;
    @NonNull
    public final TextView tvSmoothingWindow;
    @NonNull
    public final TextView tvThemeMode;
    @NonNull
    public final TextView tvWarmUp;
    @NonNull
    public final TextView tvWarmUpAccuracy;

    /**
     * Called only from bind with the root first and then the 58 children in field order. Arguments
     * are matched by position, and many neighbours share a type. If a view is added or removed,
     * the field list, this signature, the assignments below and the call in bind must change in
     * the same order, or two same-typed views can be swapped with no compile error.
     */
    private ActivitySettingsBinding(@NonNull final LinearLayout rootView,
                                    @NonNull final LinearLayout btnAccelerometerAssist,
                                    @NonNull final LinearLayout btnAutoHideToolbar,
                                    @NonNull final LinearLayout btnAutoSaveInterval,
                                    @NonNull final MaterialButton btnCancelSettings,
                                    @NonNull final LinearLayout btnEnergySaving,
                                    @NonNull final LinearLayout btnGpsAccuracy,
                                    @NonNull final LinearLayout btnGpsStabilizer,
                                    @NonNull final MaterialButton btnManagePlugins,
                                    @NonNull final LinearLayout btnMinDistance,
                                    @NonNull final LinearLayout btnRecordInterval,
                                    @NonNull final MaterialButton btnResetSettings,
                                    @NonNull final TextView btnResetToProfile,
                                    @NonNull final MaterialButton btnSaveSettings,
                                    @NonNull final LinearLayout btnSelectProfile,
                                    @NonNull final LinearLayout btnShowAccuracyCircle,
                                    @NonNull final LinearLayout btnShowDirectionBeam,
                                    @NonNull final LinearLayout btnShowPointLabels,
                                    @NonNull final LinearLayout btnShowTrackOutline,
                                    @NonNull final LinearLayout btnSmoothing,
                                    @NonNull final LinearLayout btnSmoothingWindow,
                                    @NonNull final LinearLayout btnThemeSelector,
                                    @NonNull final LinearLayout btnWarmUp,
                                    @NonNull final LinearLayout btnWarmUpAccuracy,
                                    @NonNull final View dividerManual,
                                    @NonNull final LinearLayout headerAppearance,
                                    @NonNull final LinearLayout headerGps,
                                    @NonNull final LinearLayout headerRecording,
                                    @NonNull final ImageView ivArrowAppearance,
                                    @NonNull final ImageView ivArrowGps,
                                    @NonNull final ImageView ivArrowRecording,
                                    @NonNull final LinearLayout manualModeHint,
                                    @NonNull final CardView sectionAppearance,
                                    @NonNull final LinearLayout sectionAppearanceContent,
                                    @NonNull final CardView sectionGps,
                                    @NonNull final LinearLayout sectionGpsContent,
                                    @NonNull final CardView sectionProfile,
                                    @NonNull final CardView sectionRecording,
                                    @NonNull final LinearLayout sectionRecordingContent,
                                    @NonNull final SwitchCompat swAccelerometerAssist,
                                    @NonNull final SwitchCompat swAutoHideToolbar,
                                    @NonNull final SwitchCompat swGpsStabilizer,
                                    @NonNull final SwitchCompat swShowAccuracyCircle,
                                    @NonNull final SwitchCompat swShowDirectionBeam,
                                    @NonNull final SwitchCompat swShowPointLabels,
                                    @NonNull final SwitchCompat swShowTrackOutline,
                                    @NonNull final Toolbar toolbar,
                                    @NonNull final TextView tvAutoSaveInterval,
                                    @NonNull final TextView tvEnergySaving,
                                    @NonNull final TextView tvGpsAccuracy,
                                    @NonNull final TextView tvMinDistance,
                                    @NonNull final TextView tvProfileHint,
                                    @NonNull final TextView tvRecordInterval,
                                    @NonNull final TextView tvSelectedProfile,
                                    @NonNull final TextView tvSmoothing,
                                    @NonNull final TextView tvSmoothingWindow,
                                    @NonNull final TextView tvThemeMode,
                                    @NonNull final TextView tvWarmUp,
                                    @NonNull final TextView tvWarmUpAccuracy) {
        // Only assignments, with no checks here. The non-null guarantee for every child comes from
        // bind, the sole caller.
        this.rootView = rootView;
        this.btnAccelerometerAssist = btnAccelerometerAssist;
        this.btnAutoHideToolbar = btnAutoHideToolbar;
        this.btnAutoSaveInterval = btnAutoSaveInterval;
        this.btnCancelSettings = btnCancelSettings;
        this.btnEnergySaving = btnEnergySaving;
        this.btnGpsAccuracy = btnGpsAccuracy;
        this.btnGpsStabilizer = btnGpsStabilizer;
        this.btnManagePlugins = btnManagePlugins;
        this.btnMinDistance = btnMinDistance;
        this.btnRecordInterval = btnRecordInterval;
        this.btnResetSettings = btnResetSettings;
        this.btnResetToProfile = btnResetToProfile;
        this.btnSaveSettings = btnSaveSettings;
        this.btnSelectProfile = btnSelectProfile;
        this.btnShowAccuracyCircle = btnShowAccuracyCircle;
        this.btnShowDirectionBeam = btnShowDirectionBeam;
        this.btnShowPointLabels = btnShowPointLabels;
        this.btnShowTrackOutline = btnShowTrackOutline;
        this.btnSmoothing = btnSmoothing;
        this.btnSmoothingWindow = btnSmoothingWindow;
        this.btnThemeSelector = btnThemeSelector;
        this.btnWarmUp = btnWarmUp;
        this.btnWarmUpAccuracy = btnWarmUpAccuracy;
        this.dividerManual = dividerManual;
        this.headerAppearance = headerAppearance;
        this.headerGps = headerGps;
        this.headerRecording = headerRecording;
        this.ivArrowAppearance = ivArrowAppearance;
        this.ivArrowGps = ivArrowGps;
        this.ivArrowRecording = ivArrowRecording;
        this.manualModeHint = manualModeHint;
        this.sectionAppearance = sectionAppearance;
        this.sectionAppearanceContent = sectionAppearanceContent;
        this.sectionGps = sectionGps;
        this.sectionGpsContent = sectionGpsContent;
        this.sectionProfile = sectionProfile;
        this.sectionRecording = sectionRecording;
        this.sectionRecordingContent = sectionRecordingContent;
        this.swAccelerometerAssist = swAccelerometerAssist;
        this.swAutoHideToolbar = swAutoHideToolbar;
        this.swGpsStabilizer = swGpsStabilizer;
        this.swShowAccuracyCircle = swShowAccuracyCircle;
        this.swShowDirectionBeam = swShowDirectionBeam;
        this.swShowPointLabels = swShowPointLabels;
        this.swShowTrackOutline = swShowTrackOutline;
        this.toolbar = toolbar;
        this.tvAutoSaveInterval = tvAutoSaveInterval;
        this.tvEnergySaving = tvEnergySaving;
        this.tvGpsAccuracy = tvGpsAccuracy;
        this.tvMinDistance = tvMinDistance;
        this.tvProfileHint = tvProfileHint;
        this.tvRecordInterval = tvRecordInterval;
        this.tvSelectedProfile = tvSelectedProfile;
        this.tvSmoothing = tvSmoothing;
        this.tvSmoothingWindow = tvSmoothingWindow;
        this.tvThemeMode = tvThemeMode;
        this.tvWarmUp = tvWarmUp;
        this.tvWarmUpAccuracy = tvWarmUpAccuracy;
    }

    /**
     * Returns the stored root as is. The return type narrows ViewBinding's View to LinearLayout,
     * so callers get the concrete root type without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * For callers with no parent: the tree is built standalone and not added to any ViewGroup.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with attach false makes LayoutInflater build the tree without layout
        // params from any parent, so any layout_ attributes on the root element are not applied
        // until the caller adds the root somewhere.
        return inflate(inflater, null, false);
    }

    /**
     * Inflates against parent so the root gets layout params produced by that parent. It never
     * lets the inflater attach; when asked, it attaches afterwards with addView. Passing
     * attachToParent true therefore needs a non-null parent, because addView is called on it
     * directly.
     */
    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent,
                                                  boolean attachToParent) {
        // Attach must be false here. With true, LayoutInflater.inflate returns parent instead of
        // the layout's root, and bind would then search parent and cast parent to LinearLayout.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        // Attaching in a separate step gives the same tree as letting the inflater attach, while
        // root keeps pointing at the layout's own top view, which bind needs.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is already added to parent before any lookup runs, so if bind fails, the view
        // stays attached to parent.
        return bind(root);
    }

    /**
     * Resolves all 58 ids under rootView in alphabetical field order. Each result goes into a
     * local whose type sets what that view must be. When all are found, the binding is built
     * inside the block. The first null lookup breaks to the error path after the block and skips
     * every later lookup. A view of the wrong type with a matching id is not reported as missing:
     * its assignment throws ClassCastException instead.
     */
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        // Set before each lookup rather than after, so that after a break it still holds the id of
        // the view that was not found.
        int id;
        // Leaves the block with the id of the first view that is not found.
        missingId:
        {
            // Example: if both btn_gps_accuracy (the sixth lookup) and toolbar are absent, the
            // break happens at btn_gps_accuracy, toolbar is never searched, and only the first
            // missing id in this order is named.
            id = R.id.btn_accelerometer_assist;
            // ViewBindings.findChildViewById searches the descendants of rootView, not rootView
            // itself. It returns null when rootView is not a ViewGroup or no descendant has the
            // id. Its generic return type lets the result go straight into a typed local.
            LinearLayout btnAccelerometerAssist = ViewBindings.findChildViewById(rootView, id);
            // Null means no descendant has this id. The labelled break leaves the whole block with
            // id still set to this value, so none of the later locals are assigned.
            if (btnAccelerometerAssist == null) {
                break missingId;
            }
            id = R.id.btn_auto_hide_toolbar;
            LinearLayout btnAutoHideToolbar = ViewBindings.findChildViewById(rootView, id);
            if (btnAutoHideToolbar == null) {
                break missingId;
            }
            id = R.id.btn_auto_save_interval;
            LinearLayout btnAutoSaveInterval = ViewBindings.findChildViewById(rootView, id);
            if (btnAutoSaveInterval == null) {
                break missingId;
            }
            id = R.id.btn_cancel_settings;
            // The lookup itself is untyped; choosing MaterialButton happens at this assignment,
            // which is where a view of another class with this id would fail.
            MaterialButton btnCancelSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnCancelSettings == null) {
                break missingId;
            }
            id = R.id.btn_energy_saving;
            LinearLayout btnEnergySaving = ViewBindings.findChildViewById(rootView, id);
            if (btnEnergySaving == null) {
                break missingId;
            }
            id = R.id.btn_gps_accuracy;
            LinearLayout btnGpsAccuracy = ViewBindings.findChildViewById(rootView, id);
            if (btnGpsAccuracy == null) {
                break missingId;
            }
            id = R.id.btn_gps_stabilizer;
            LinearLayout btnGpsStabilizer = ViewBindings.findChildViewById(rootView, id);
            if (btnGpsStabilizer == null) {
                break missingId;
            }
            id = R.id.btn_manage_plugins;
            MaterialButton btnManagePlugins = ViewBindings.findChildViewById(rootView, id);
            if (btnManagePlugins == null) {
                break missingId;
            }
            id = R.id.btn_min_distance;
            LinearLayout btnMinDistance = ViewBindings.findChildViewById(rootView, id);
            if (btnMinDistance == null) {
                break missingId;
            }
            id = R.id.btn_record_interval;
            LinearLayout btnRecordInterval = ViewBindings.findChildViewById(rootView, id);
            if (btnRecordInterval == null) {
                break missingId;
            }
            id = R.id.btn_reset_settings;
            MaterialButton btnResetSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnResetSettings == null) {
                break missingId;
            }
            id = R.id.btn_reset_to_profile;
            TextView btnResetToProfile = ViewBindings.findChildViewById(rootView, id);
            if (btnResetToProfile == null) {
                break missingId;
            }
            id = R.id.btn_save_settings;
            MaterialButton btnSaveSettings = ViewBindings.findChildViewById(rootView, id);
            if (btnSaveSettings == null) {
                break missingId;
            }
            id = R.id.btn_select_profile;
            LinearLayout btnSelectProfile = ViewBindings.findChildViewById(rootView, id);
            if (btnSelectProfile == null) {
                break missingId;
            }
            id = R.id.btn_show_accuracy_circle;
            LinearLayout btnShowAccuracyCircle = ViewBindings.findChildViewById(rootView, id);
            if (btnShowAccuracyCircle == null) {
                break missingId;
            }
            id = R.id.btn_show_direction_beam;
            LinearLayout btnShowDirectionBeam = ViewBindings.findChildViewById(rootView, id);
            if (btnShowDirectionBeam == null) {
                break missingId;
            }
            id = R.id.btn_show_point_labels;
            LinearLayout btnShowPointLabels = ViewBindings.findChildViewById(rootView, id);
            if (btnShowPointLabels == null) {
                break missingId;
            }
            id = R.id.btn_show_track_outline;
            LinearLayout btnShowTrackOutline = ViewBindings.findChildViewById(rootView, id);
            if (btnShowTrackOutline == null) {
                break missingId;
            }
            id = R.id.btn_smoothing;
            LinearLayout btnSmoothing = ViewBindings.findChildViewById(rootView, id);
            if (btnSmoothing == null) {
                break missingId;
            }
            id = R.id.btn_smoothing_window;
            LinearLayout btnSmoothingWindow = ViewBindings.findChildViewById(rootView, id);
            if (btnSmoothingWindow == null) {
                break missingId;
            }
            id = R.id.btn_theme_selector;
            LinearLayout btnThemeSelector = ViewBindings.findChildViewById(rootView, id);
            if (btnThemeSelector == null) {
                break missingId;
            }
            id = R.id.btn_warm_up;
            LinearLayout btnWarmUp = ViewBindings.findChildViewById(rootView, id);
            if (btnWarmUp == null) {
                break missingId;
            }
            id = R.id.btn_warm_up_accuracy;
            LinearLayout btnWarmUpAccuracy = ViewBindings.findChildViewById(rootView, id);
            if (btnWarmUpAccuracy == null) {
                break missingId;
            }
            id = R.id.divider_manual;
            // Because the local is plain View, the only way this step can stop binding is the null
            // branch below.
            View dividerManual = ViewBindings.findChildViewById(rootView, id);
            if (dividerManual == null) {
                break missingId;
            }
            id = R.id.header_appearance;
            LinearLayout headerAppearance = ViewBindings.findChildViewById(rootView, id);
            if (headerAppearance == null) {
                break missingId;
            }
            id = R.id.header_gps;
            LinearLayout headerGps = ViewBindings.findChildViewById(rootView, id);
            if (headerGps == null) {
                break missingId;
            }
            id = R.id.header_recording;
            LinearLayout headerRecording = ViewBindings.findChildViewById(rootView, id);
            if (headerRecording == null) {
                break missingId;
            }
            id = R.id.iv_arrow_appearance;
            ImageView ivArrowAppearance = ViewBindings.findChildViewById(rootView, id);
            if (ivArrowAppearance == null) {
                break missingId;
            }
            id = R.id.iv_arrow_gps;
            ImageView ivArrowGps = ViewBindings.findChildViewById(rootView, id);
            if (ivArrowGps == null) {
                break missingId;
            }
            id = R.id.iv_arrow_recording;
            ImageView ivArrowRecording = ViewBindings.findChildViewById(rootView, id);
            if (ivArrowRecording == null) {
                break missingId;
            }
            id = R.id.manual_mode_hint;
            LinearLayout manualModeHint = ViewBindings.findChildViewById(rootView, id);
            if (manualModeHint == null) {
                break missingId;
            }
            id = R.id.section_appearance;
            // Cards and their content containers are found directly under rootView rather than
            // inside one another, so moving a content container out of its card would still bind.
            CardView sectionAppearance = ViewBindings.findChildViewById(rootView, id);
            if (sectionAppearance == null) {
                break missingId;
            }
            id = R.id.section_appearance_content;
            LinearLayout sectionAppearanceContent = ViewBindings.findChildViewById(rootView, id);
            if (sectionAppearanceContent == null) {
                break missingId;
            }
            id = R.id.section_gps;
            CardView sectionGps = ViewBindings.findChildViewById(rootView, id);
            if (sectionGps == null) {
                break missingId;
            }
            id = R.id.section_gps_content;
            LinearLayout sectionGpsContent = ViewBindings.findChildViewById(rootView, id);
            if (sectionGpsContent == null) {
                break missingId;
            }
            id = R.id.section_profile;
            CardView sectionProfile = ViewBindings.findChildViewById(rootView, id);
            if (sectionProfile == null) {
                break missingId;
            }
            id = R.id.section_recording;
            CardView sectionRecording = ViewBindings.findChildViewById(rootView, id);
            if (sectionRecording == null) {
                break missingId;
            }
            id = R.id.section_recording_content;
            LinearLayout sectionRecordingContent = ViewBindings.findChildViewById(rootView, id);
            if (sectionRecordingContent == null) {
                break missingId;
            }
            id = R.id.sw_accelerometer_assist;
            // Switch lookups come after all section lookups only because of alphabetical order;
            // the order decides which id a failure reports, not which views depend on others.
            SwitchCompat swAccelerometerAssist = ViewBindings.findChildViewById(rootView, id);
            if (swAccelerometerAssist == null) {
                break missingId;
            }
            id = R.id.sw_auto_hide_toolbar;
            SwitchCompat swAutoHideToolbar = ViewBindings.findChildViewById(rootView, id);
            if (swAutoHideToolbar == null) {
                break missingId;
            }
            id = R.id.sw_gps_stabilizer;
            SwitchCompat swGpsStabilizer = ViewBindings.findChildViewById(rootView, id);
            if (swGpsStabilizer == null) {
                break missingId;
            }
            id = R.id.sw_show_accuracy_circle;
            SwitchCompat swShowAccuracyCircle = ViewBindings.findChildViewById(rootView, id);
            if (swShowAccuracyCircle == null) {
                break missingId;
            }
            id = R.id.sw_show_direction_beam;
            SwitchCompat swShowDirectionBeam = ViewBindings.findChildViewById(rootView, id);
            if (swShowDirectionBeam == null) {
                break missingId;
            }
            id = R.id.sw_show_point_labels;
            SwitchCompat swShowPointLabels = ViewBindings.findChildViewById(rootView, id);
            if (swShowPointLabels == null) {
                break missingId;
            }
            id = R.id.sw_show_track_outline;
            SwitchCompat swShowTrackOutline = ViewBindings.findChildViewById(rootView, id);
            if (swShowTrackOutline == null) {
                break missingId;
            }
            id = R.id.toolbar;
            // Only here does a mismatch between the layout's Toolbar class and the appcompat
            // import show up, as a ClassCastException rather than a missing-id message.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.tv_auto_save_interval;
            TextView tvAutoSaveInterval = ViewBindings.findChildViewById(rootView, id);
            if (tvAutoSaveInterval == null) {
                break missingId;
            }
            id = R.id.tv_energy_saving;
            TextView tvEnergySaving = ViewBindings.findChildViewById(rootView, id);
            if (tvEnergySaving == null) {
                break missingId;
            }
            id = R.id.tv_gps_accuracy;
            TextView tvGpsAccuracy = ViewBindings.findChildViewById(rootView, id);
            if (tvGpsAccuracy == null) {
                break missingId;
            }
            id = R.id.tv_min_distance;
            TextView tvMinDistance = ViewBindings.findChildViewById(rootView, id);
            if (tvMinDistance == null) {
                break missingId;
            }
            id = R.id.tv_profile_hint;
            TextView tvProfileHint = ViewBindings.findChildViewById(rootView, id);
            if (tvProfileHint == null) {
                break missingId;
            }
            id = R.id.tv_record_interval;
            TextView tvRecordInterval = ViewBindings.findChildViewById(rootView, id);
            if (tvRecordInterval == null) {
                break missingId;
            }
            id = R.id.tv_selected_profile;
            TextView tvSelectedProfile = ViewBindings.findChildViewById(rootView, id);
            if (tvSelectedProfile == null) {
                break missingId;
            }
            id = R.id.tv_smoothing;
            TextView tvSmoothing = ViewBindings.findChildViewById(rootView, id);
            if (tvSmoothing == null) {
                break missingId;
            }
            id = R.id.tv_smoothing_window;
            TextView tvSmoothingWindow = ViewBindings.findChildViewById(rootView, id);
            if (tvSmoothingWindow == null) {
                break missingId;
            }
            id = R.id.tv_theme_mode;
            TextView tvThemeMode = ViewBindings.findChildViewById(rootView, id);
            if (tvThemeMode == null) {
                break missingId;
            }
            id = R.id.tv_warm_up;
            TextView tvWarmUp = ViewBindings.findChildViewById(rootView, id);
            if (tvWarmUp == null) {
                break missingId;
            }
            id = R.id.tv_warm_up_accuracy;
            // Last lookup in the order. Getting past this check means every child was found and
            // none of the locals is null.
            TextView tvWarmUpAccuracy = ViewBindings.findChildViewById(rootView, id);
            if (tvWarmUpAccuracy == null) {
                break missingId;
            }

            // The cast of rootView to LinearLayout happens only after all lookups succeed, so a
            // root of another type surfaces here as ClassCastException, not as a missing id.
            // Arguments must stay in the constructor's positional order.
            return new ActivitySettingsBinding((LinearLayout) rootView, btnAccelerometerAssist, btnAutoHideToolbar,
                    btnAutoSaveInterval, btnCancelSettings, btnEnergySaving, btnGpsAccuracy, btnGpsStabilizer,
                    btnManagePlugins, btnMinDistance, btnRecordInterval, btnResetSettings, btnResetToProfile,
                    btnSaveSettings, btnSelectProfile, btnShowAccuracyCircle, btnShowDirectionBeam,
                    btnShowPointLabels, btnShowTrackOutline, btnSmoothing, btnSmoothingWindow, btnThemeSelector,
                    btnWarmUp, btnWarmUpAccuracy, dividerManual, headerAppearance, headerGps, headerRecording,
                    ivArrowAppearance, ivArrowGps, ivArrowRecording, manualModeHint, sectionAppearance,
                    sectionAppearanceContent, sectionGps, sectionGpsContent, sectionProfile, sectionRecording,
                    sectionRecordingContent, swAccelerometerAssist, swAutoHideToolbar, swGpsStabilizer,
                    swShowAccuracyCircle, swShowDirectionBeam, swShowPointLabels, swShowTrackOutline, toolbar,
                    tvAutoSaveInterval, tvEnergySaving, tvGpsAccuracy, tvMinDistance, tvProfileHint, tvRecordInterval,
                    tvSelectedProfile, tvSmoothing, tvSmoothingWindow, tvThemeMode, tvWarmUp, tvWarmUpAccuracy);
        }
        // Reached only through a break. Resources.getResourceName turns the int id into its full
        // package:type/entry name, so in the example above the message ends in
        // :id/btn_gps_accuracy rather than showing a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // concat adds the resource name after the fixed prefix, and the full message goes to
        // ThrowHelper.throwNullPointer.
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Java requires a return on this path, since the compiler cannot tell whether the call
        // above completes. This is the only place bind can yield null, and callers of inflate
        // would receive that value directly.
        return null;
    }
}
