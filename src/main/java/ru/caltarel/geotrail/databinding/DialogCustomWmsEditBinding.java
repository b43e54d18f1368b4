/*
 * Wraps the dialog_custom_wms_edit layout: it inflates the layout, finds 24 child views by id and
 * exposes each one as a public final field, with the ScrollView root available through getRoot.
 * Both inflate overloads end in bind, so bind is the one place where views are resolved. The
 * private constructor only stores what bind found. Callers either inflate a fresh tree or hand an
 * existing tree to bind, and then use the fields directly. A layout missing any one of the ids
 * fails in bind instead of yielding a partly filled object.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class DialogCustomWmsEditBinding implements ViewBinding {
  /**
   * The inflated top-level view, kept private and exposed only through getRoot; bind casts the
   * given view to ScrollView only after all 24 lookups succeed, so a root of another type fails
   * there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public view below is assigned once in the constructor from a lookup that bind has already
   * checked for null, so it is non-null for the binding's lifetime and callers cannot reassign it.
   */
  @NonNull
  public final MaterialAutoCompleteTextView actvWmsType;

  @NonNull
  public final LinearLayout advancedContainer;

  @NonNull
  public final MaterialButton btnGetCapabilities;

  @NonNull
  public final MaterialButton btnPresetCogis;

  @NonNull
  public final CheckBox cbAdvanced;

  @NonNull
  public final LinearLayout containerTmsScheme;

  @NonNull
  public final TextInputEditText etWmsAttribution;

  @NonNull
  public final TextInputEditText etWmsCrs;

  @NonNull
  public final TextInputEditText etWmsFormat;

  @NonNull
  public final TextInputEditText etWmsLayers;

  @NonNull
  public final TextInputEditText etWmsName;

  @NonNull
  public final TextInputEditText etWmsStyles;

  @NonNull
  public final TextInputEditText etWmsUrl;

  @NonNull
  public final TextInputEditText etWmsVersion;

  @NonNull
  public final TextInputEditText etWmtsLayer;

  @NonNull
  public final TextInputEditText etWmtsStyle;

  @NonNull
  public final TextInputEditText etWmtsTilematrixset;

  @NonNull
  public final Slider sliderOpacity;

  @NonNull
  public final SwitchCompat swTmsScheme;

  @NonNull
  public final TextView tvDetectedType;

  @NonNull
  public final TextView tvOpacityValue;

  @NonNull
  public final TextView tvWmsUrlHint;

  @NonNull
  public final LinearLayout wmsFieldsContainer;

  @NonNull
  public final LinearLayout wmtsFieldsContainer;

  /**
   * Only copies its arguments into the fields, with no lookup or checking of its own; being
   * private, it is reached only through bind, where every argument has already passed its null
   * check.
   */
  private DialogCustomWmsEditBinding(@NonNull ScrollView rootView,
      @NonNull MaterialAutoCompleteTextView actvWmsType, @NonNull LinearLayout advancedContainer,
      @NonNull MaterialButton btnGetCapabilities, @NonNull MaterialButton btnPresetCogis,
      @NonNull CheckBox cbAdvanced, @NonNull LinearLayout containerTmsScheme,
      @NonNull TextInputEditText etWmsAttribution, @NonNull TextInputEditText etWmsCrs,
      @NonNull TextInputEditText etWmsFormat, @NonNull TextInputEditText etWmsLayers,
      @NonNull TextInputEditText etWmsName, @NonNull TextInputEditText etWmsStyles,
      @NonNull TextInputEditText etWmsUrl, @NonNull TextInputEditText etWmsVersion,
      @NonNull TextInputEditText etWmtsLayer, @NonNull TextInputEditText etWmtsStyle,
      @NonNull TextInputEditText etWmtsTilematrixset, @NonNull Slider sliderOpacity,
      @NonNull SwitchCompat swTmsScheme, @NonNull TextView tvDetectedType,
      @NonNull TextView tvOpacityValue, @NonNull TextView tvWmsUrlHint,
      @NonNull LinearLayout wmsFieldsContainer, @NonNull LinearLayout wmtsFieldsContainer) {
    this.rootView = rootView;
    this.actvWmsType = actvWmsType;
    this.advancedContainer = advancedContainer;
    this.btnGetCapabilities = btnGetCapabilities;
    this.btnPresetCogis = btnPresetCogis;
    this.cbAdvanced = cbAdvanced;
    this.containerTmsScheme = containerTmsScheme;
    this.etWmsAttribution = etWmsAttribution;
    this.etWmsCrs = etWmsCrs;
    this.etWmsFormat = etWmsFormat;
    this.etWmsLayers = etWmsLayers;
    this.etWmsName = etWmsName;
    this.etWmsStyles = etWmsStyles;
    this.etWmsUrl = etWmsUrl;
    this.etWmsVersion = etWmsVersion;
    this.etWmtsLayer = etWmtsLayer;
    this.etWmtsStyle = etWmtsStyle;
    this.etWmtsTilematrixset = etWmtsTilematrixset;
    this.sliderOpacity = sliderOpacity;
    this.swTmsScheme = swTmsScheme;
    this.tvDetectedType = tvDetectedType;
    this.tvOpacityValue = tvOpacityValue;
    this.tvWmsUrlHint = tvWmsUrlHint;
    this.wmsFieldsContainer = wmsFieldsContainer;
    this.wmtsFieldsContainer = wmtsFieldsContainer;
  }

  /**
   * Returns the same ScrollView instance on every call; every public field is a view inside this
   * tree.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false): with no parent, the root gets no parent-derived
   * layout params and stays detached.
   */
  @NonNull
  public static DialogCustomWmsEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCustomWmsEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true; passing parent still
    // lets the inflater build layout params for the root, and attaching is done by the explicit
    // addView below.
    View root = inflater.inflate(R.layout.dialog_custom_wms_edit, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly;
    // the view is added before bind runs, so bind sees the same tree either way.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves every required view beneath an already inflated tree; rootView itself must be this
   * layout's ScrollView root, not one of its children.
   */
  @NonNull
  public static DialogCustomWmsEditBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    // Lookups run in field-name order, and id always holds the id currently being tried, so after
    // a break it names the first missing view. Example: if cb_advanced is absent, the four lookups
    // before it succeed, id is left at R.id.cb_advanced, and the code after the block reports that
    // name.
    missingId: {
      id = R.id.actv_wms_type;
      // findChildViewById returns null rather than throwing when no view with this id is found,
      // which is what lets each step test the result and break.
      MaterialAutoCompleteTextView actvWmsType = ViewBindings.findChildViewById(rootView, id);
      if (actvWmsType == null) {
        break missingId;
      }

      id = R.id.advanced_container;
      LinearLayout advancedContainer = ViewBindings.findChildViewById(rootView, id);
      if (advancedContainer == null) {
        break missingId;
      }

      id = R.id.btn_get_capabilities;
      MaterialButton btnGetCapabilities = ViewBindings.findChildViewById(rootView, id);
      if (btnGetCapabilities == null) {
        break missingId;
      }

      id = R.id.btn_preset_cogis;
      MaterialButton btnPresetCogis = ViewBindings.findChildViewById(rootView, id);
      if (btnPresetCogis == null) {
        break missingId;
      }

      id = R.id.cb_advanced;
      CheckBox cbAdvanced = ViewBindings.findChildViewById(rootView, id);
      if (cbAdvanced == null) {
        break missingId;
      }

      id = R.id.container_tms_scheme;
      LinearLayout containerTmsScheme = ViewBindings.findChildViewById(rootView, id);
      if (containerTmsScheme == null) {
        break missingId;
      }

      id = R.id.et_wms_attribution;
      TextInputEditText etWmsAttribution = ViewBindings.findChildViewById(rootView, id);
      if (etWmsAttribution == null) {
        break missingId;
      }

      id = R.id.et_wms_crs;
      TextInputEditText etWmsCrs = ViewBindings.findChildViewById(rootView, id);
      if (etWmsCrs == null) {
        break missingId;
      }

      id = R.id.et_wms_format;
      TextInputEditText etWmsFormat = ViewBindings.findChildViewById(rootView, id);
      if (etWmsFormat == null) {
        break missingId;
      }

      id = R.id.et_wms_layers;
      TextInputEditText etWmsLayers = ViewBindings.findChildViewById(rootView, id);
      if (etWmsLayers == null) {
        break missingId;
      }

      id = R.id.et_wms_name;
      TextInputEditText etWmsName = ViewBindings.findChildViewById(rootView, id);
      if (etWmsName == null) {
        break missingId;
      }

      id = R.id.et_wms_styles;
      TextInputEditText etWmsStyles = ViewBindings.findChildViewById(rootView, id);
      if (etWmsStyles == null) {
        break missingId;
      }

      id = R.id.et_wms_url;
      TextInputEditText etWmsUrl = ViewBindings.findChildViewById(rootView, id);
      if (etWmsUrl == null) {
        break missingId;
      }

      id = R.id.et_wms_version;
      TextInputEditText etWmsVersion = ViewBindings.findChildViewById(rootView, id);
      if (etWmsVersion == null) {
        break missingId;
      }

      id = R.id.et_wmts_layer;
      TextInputEditText etWmtsLayer = ViewBindings.findChildViewById(rootView, id);
      if (etWmtsLayer == null) {
        break missingId;
      }

      id = R.id.et_wmts_style;
      TextInputEditText etWmtsStyle = ViewBindings.findChildViewById(rootView, id);
      if (etWmtsStyle == null) {
        break missingId;
      }

      id = R.id.et_wmts_tilematrixset;
      TextInputEditText etWmtsTilematrixset = ViewBindings.findChildViewById(rootView, id);
      if (etWmtsTilematrixset == null) {
        break missingId;
      }

      id = R.id.slider_opacity;
      Slider sliderOpacity = ViewBindings.findChildViewById(rootView, id);
      if (sliderOpacity == null) {
        break missingId;
      }

      id = R.id.sw_tms_scheme;
      SwitchCompat swTmsScheme = ViewBindings.findChildViewById(rootView, id);
      if (swTmsScheme == null) {
        break missingId;
      }

      id = R.id.tv_detected_type;
      TextView tvDetectedType = ViewBindings.findChildViewById(rootView, id);
      if (tvDetectedType == null) {
        break missingId;
      }

      id = R.id.tv_opacity_value;
      TextView tvOpacityValue = ViewBindings.findChildViewById(rootView, id);
      if (tvOpacityValue == null) {
        break missingId;
      }

      id = R.id.tv_wms_url_hint;
      TextView tvWmsUrlHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWmsUrlHint == null) {
        break missingId;
      }

      id = R.id.wms_fields_container;
      LinearLayout wmsFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (wmsFieldsContainer == null) {
        break missingId;
      }

      id = R.id.wmts_fields_container;
      LinearLayout wmtsFieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (wmtsFieldsContainer == null) {
        break missingId;
      }

      // Reached only when all 24 lookups returned non-null; the ScrollView cast happens here,
      // after every check.
      return new DialogCustomWmsEditBinding((ScrollView) rootView, actvWmsType, advancedContainer,
          btnGetCapabilities, btnPresetCogis, cbAdvanced, containerTmsScheme, etWmsAttribution,
          etWmsCrs, etWmsFormat, etWmsLayers, etWmsName, etWmsStyles, etWmsUrl, etWmsVersion,
          etWmtsLayer, etWmtsStyle, etWmtsTilematrixset, sliderOpacity, swTmsScheme, tvDetectedType,
          tvOpacityValue, tvWmsUrlHint, wmsFieldsContainer, wmtsFieldsContainer);
    }
    // Turns the numeric id into its full resource name, ending in id/cb_advanced in the example
    // above, so the message names the view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Hands the message to ThrowHelper.throwNullPointer; the return null below is reached only if
    // that call returns normally.
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
