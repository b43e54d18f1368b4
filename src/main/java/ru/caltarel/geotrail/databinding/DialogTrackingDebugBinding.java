/*
 * Binds the views of the dialog_tracking_debug layout to typed, non-null fields so callers reach
 * each control without their own lookups. A caller either inflates the layout through one of the
 * two inflate methods, which hand the new root to bind, or passes an already inflated root
 * straight to bind. bind resolves every id in a fixed order and constructs the binding only when
 * all of them are found. Otherwise it reports the resource name of the first id that is missing.
 * The root must be a ScrollView, since bind casts it to one.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * Holds twenty-six child views plus the root. The constructor is private, so instances come only
 * from bind, and bind calls it only after every lookup has returned a non-null view.
 */
public final class DialogTrackingDebugBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton btnResetDebug;

  /**
   * Each of the eleven sliders has a tv_label field with the same suffix further down. This class
   * only stores both and sets no text, range or listener on either.
   */
  @NonNull
  public final Slider sliderAccFloor;

  @NonNull
  public final Slider sliderAccMultiplier;

  @NonNull
  public final Slider sliderAnimInterval;

  @NonNull
  public final Slider sliderExtrapolation;

  @NonNull
  public final Slider sliderMaxSpeed;

  @NonNull
  public final Slider sliderMinDt;

  @NonNull
  public final Slider sliderMovingThreshold;

  @NonNull
  public final Slider sliderQuickDist;

  @NonNull
  public final Slider sliderQuickWindow;

  @NonNull
  public final Slider sliderSpeedTrustAcc;

  @NonNull
  public final Slider sliderSpeedTrustFallback;

  /**
   * Both switches are typed as SwitchCompat, so the layout must supply a compatible view at these
   * ids, or the assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchBypassStabilizer;

  @NonNull
  public final SwitchCompat switchSaveTraceLog;

  @NonNull
  public final TextView tvLabelAccFloor;

  @NonNull
  public final TextView tvLabelAccMultiplier;

  @NonNull
  public final TextView tvLabelAnimInterval;

  @NonNull
  public final TextView tvLabelExtrapolation;

  @NonNull
  public final TextView tvLabelMaxSpeed;

  @NonNull
  public final TextView tvLabelMinDt;

  @NonNull
  public final TextView tvLabelMovingThreshold;

  @NonNull
  public final TextView tvLabelQuickDist;

  @NonNull
  public final TextView tvLabelQuickWindow;

  @NonNull
  public final TextView tvLabelSpeedTrustAcc;

  @NonNull
  public final TextView tvLabelSpeedTrustFallback;

  @NonNull
  public final TextView tvTraceLogPath;

  /**
   * Only bind calls this. Many parameters share a type (eleven Slider, twelve TextView), so a
   * swapped argument would compile and silently wire a field to the wrong view.
   */
  private DialogTrackingDebugBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton btnResetDebug, @NonNull Slider sliderAccFloor,
      @NonNull Slider sliderAccMultiplier, @NonNull Slider sliderAnimInterval,
      @NonNull Slider sliderExtrapolation, @NonNull Slider sliderMaxSpeed,
      @NonNull Slider sliderMinDt, @NonNull Slider sliderMovingThreshold,
      @NonNull Slider sliderQuickDist, @NonNull Slider sliderQuickWindow,
      @NonNull Slider sliderSpeedTrustAcc, @NonNull Slider sliderSpeedTrustFallback,
      @NonNull SwitchCompat switchBypassStabilizer, @NonNull SwitchCompat switchSaveTraceLog,
      @NonNull TextView tvLabelAccFloor, @NonNull TextView tvLabelAccMultiplier,
      @NonNull TextView tvLabelAnimInterval, @NonNull TextView tvLabelExtrapolation,
      @NonNull TextView tvLabelMaxSpeed, @NonNull TextView tvLabelMinDt,
      @NonNull TextView tvLabelMovingThreshold, @NonNull TextView tvLabelQuickDist,
      @NonNull TextView tvLabelQuickWindow, @NonNull TextView tvLabelSpeedTrustAcc,
      @NonNull TextView tvLabelSpeedTrustFallback, @NonNull TextView tvTraceLogPath) {
    this.rootView = rootView;
    this.btnResetDebug = btnResetDebug;
    this.sliderAccFloor = sliderAccFloor;
    this.sliderAccMultiplier = sliderAccMultiplier;
    this.sliderAnimInterval = sliderAnimInterval;
    this.sliderExtrapolation = sliderExtrapolation;
    this.sliderMaxSpeed = sliderMaxSpeed;
    this.sliderMinDt = sliderMinDt;
    this.sliderMovingThreshold = sliderMovingThreshold;
    this.sliderQuickDist = sliderQuickDist;
    this.sliderQuickWindow = sliderQuickWindow;
    this.sliderSpeedTrustAcc = sliderSpeedTrustAcc;
    this.sliderSpeedTrustFallback = sliderSpeedTrustFallback;
    this.switchBypassStabilizer = switchBypassStabilizer;
    this.switchSaveTraceLog = switchSaveTraceLog;
    this.tvLabelAccFloor = tvLabelAccFloor;
    this.tvLabelAccMultiplier = tvLabelAccMultiplier;
    this.tvLabelAnimInterval = tvLabelAnimInterval;
    this.tvLabelExtrapolation = tvLabelExtrapolation;
    this.tvLabelMaxSpeed = tvLabelMaxSpeed;
    this.tvLabelMinDt = tvLabelMinDt;
    this.tvLabelMovingThreshold = tvLabelMovingThreshold;
    this.tvLabelQuickDist = tvLabelQuickDist;
    this.tvLabelQuickWindow = tvLabelQuickWindow;
    this.tvLabelSpeedTrustAcc = tvLabelSpeedTrustAcc;
    this.tvLabelSpeedTrustFallback = tvLabelSpeedTrustFallback;
    this.tvTraceLogPath = tvTraceLogPath;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container and is left
   * unattached for the caller to place.
   */
  @NonNull
  public static DialogTrackingDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is still passed to the inflater with attachToRoot false so it can generate layout
   * params for the root. Attaching afterwards by hand ensures bind receives the inflated root, not
   * the parent that an attaching inflate would return.
   */
  @NonNull
  public static DialogTrackingDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_tracking_debug, parent, false);
    // With attachToParent true and a null parent, this dereferences null, so a parent is required
    // whenever attachment is requested.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Usable directly on a root inflated elsewhere, provided it is a ScrollView that holds every id
   * looked up below.
   */
  @NonNull
  public static DialogTrackingDebugBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // id is reassigned before each lookup, so when several views are absent only the earliest in
    // this alphabetical order is named. For example, with slider_acc_floor and tv_trace_log_path
    // both missing, it reports slider_acc_floor.
    missingId: {
      id = R.id.btn_reset_debug;
      // findChildViewById searches beneath rootView rather than rootView itself. Its generic
      // result is cast to MaterialButton on assignment, so a view of another class at this id
      // throws ClassCastException here instead of taking the missing-id path.
      MaterialButton btnResetDebug = ViewBindings.findChildViewById(rootView, id);
      if (btnResetDebug == null) {
        break missingId;
      }

      id = R.id.slider_acc_floor;
      Slider sliderAccFloor = ViewBindings.findChildViewById(rootView, id);
      if (sliderAccFloor == null) {
        break missingId;
      }

      id = R.id.slider_acc_multiplier;
      Slider sliderAccMultiplier = ViewBindings.findChildViewById(rootView, id);
      if (sliderAccMultiplier == null) {
        break missingId;
      }

      id = R.id.slider_anim_interval;
      Slider sliderAnimInterval = ViewBindings.findChildViewById(rootView, id);
      if (sliderAnimInterval == null) {
        break missingId;
      }

      id = R.id.slider_extrapolation;
      Slider sliderExtrapolation = ViewBindings.findChildViewById(rootView, id);
      if (sliderExtrapolation == null) {
        break missingId;
      }

      id = R.id.slider_max_speed;
      Slider sliderMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (sliderMaxSpeed == null) {
        break missingId;
      }

      id = R.id.slider_min_dt;
      Slider sliderMinDt = ViewBindings.findChildViewById(rootView, id);
      if (sliderMinDt == null) {
        break missingId;
      }

      id = R.id.slider_moving_threshold;
      Slider sliderMovingThreshold = ViewBindings.findChildViewById(rootView, id);
      if (sliderMovingThreshold == null) {
        break missingId;
      }

      id = R.id.slider_quick_dist;
      Slider sliderQuickDist = ViewBindings.findChildViewById(rootView, id);
      if (sliderQuickDist == null) {
        break missingId;
      }

      id = R.id.slider_quick_window;
      Slider sliderQuickWindow = ViewBindings.findChildViewById(rootView, id);
      if (sliderQuickWindow == null) {
        break missingId;
      }

      id = R.id.slider_speed_trust_acc;
      Slider sliderSpeedTrustAcc = ViewBindings.findChildViewById(rootView, id);
      if (sliderSpeedTrustAcc == null) {
        break missingId;
      }

      id = R.id.slider_speed_trust_fallback;
      Slider sliderSpeedTrustFallback = ViewBindings.findChildViewById(rootView, id);
      if (sliderSpeedTrustFallback == null) {
        break missingId;
      }

      id = R.id.switch_bypass_stabilizer;
      SwitchCompat switchBypassStabilizer = ViewBindings.findChildViewById(rootView, id);
      if (switchBypassStabilizer == null) {
        break missingId;
      }

      id = R.id.switch_save_trace_log;
      SwitchCompat switchSaveTraceLog = ViewBindings.findChildViewById(rootView, id);
      if (switchSaveTraceLog == null) {
        break missingId;
      }

      id = R.id.tv_label_acc_floor;
      TextView tvLabelAccFloor = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelAccFloor == null) {
        break missingId;
      }

      id = R.id.tv_label_acc_multiplier;
      TextView tvLabelAccMultiplier = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelAccMultiplier == null) {
        break missingId;
      }

      id = R.id.tv_label_anim_interval;
      TextView tvLabelAnimInterval = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelAnimInterval == null) {
        break missingId;
      }

      id = R.id.tv_label_extrapolation;
      TextView tvLabelExtrapolation = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelExtrapolation == null) {
        break missingId;
      }

      id = R.id.tv_label_max_speed;
      TextView tvLabelMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelMaxSpeed == null) {
        break missingId;
      }

      id = R.id.tv_label_min_dt;
      TextView tvLabelMinDt = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelMinDt == null) {
        break missingId;
      }

      id = R.id.tv_label_moving_threshold;
      TextView tvLabelMovingThreshold = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelMovingThreshold == null) {
        break missingId;
      }

      id = R.id.tv_label_quick_dist;
      TextView tvLabelQuickDist = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelQuickDist == null) {
        break missingId;
      }

      id = R.id.tv_label_quick_window;
      TextView tvLabelQuickWindow = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelQuickWindow == null) {
        break missingId;
      }

      id = R.id.tv_label_speed_trust_acc;
      TextView tvLabelSpeedTrustAcc = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelSpeedTrustAcc == null) {
        break missingId;
      }

      id = R.id.tv_label_speed_trust_fallback;
      TextView tvLabelSpeedTrustFallback = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelSpeedTrustFallback == null) {
        break missingId;
      }

      id = R.id.tv_trace_log_path;
      TextView tvTraceLogPath = ViewBindings.findChildViewById(rootView, id);
      if (tvTraceLogPath == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a non-ScrollView root is only detected once
      // every child id has been found.
      return new DialogTrackingDebugBinding((ScrollView) rootView, btnResetDebug, sliderAccFloor,
          sliderAccMultiplier, sliderAnimInterval, sliderExtrapolation, sliderMaxSpeed, sliderMinDt,
          sliderMovingThreshold, sliderQuickDist, sliderQuickWindow, sliderSpeedTrustAcc,
          sliderSpeedTrustFallback, switchBypassStabilizer, switchSaveTraceLog, tvLabelAccFloor,
          tvLabelAccMultiplier, tvLabelAnimInterval, tvLabelExtrapolation, tvLabelMaxSpeed,
          tvLabelMinDt, tvLabelMovingThreshold, tvLabelQuickDist, tvLabelQuickWindow,
          tvLabelSpeedTrustAcc, tvLabelSpeedTrustFallback, tvTraceLogPath);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/name form so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    // Java requires a value to be returned on this path, because the helper is an ordinary method
    // call as far as the language can tell.
    return null;
  }
}
