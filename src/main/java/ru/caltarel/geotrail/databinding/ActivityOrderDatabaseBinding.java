/*
 * Binds the views of the activity_order_database layout to typed public fields, so callers need no
 * lookups of their own. An instance can only come from bind. Both inflate methods reach bind after
 * inflating the layout. bind looks up twenty child views in a fixed order and stops at the first
 * one that is absent. The root is held as a LinearLayout and returned by getRoot. Every field is
 * final and set once in the private constructor, so an instance refers to exactly one inflated
 * view tree.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

public final class ActivityOrderDatabaseBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout. It is kept private and reached only through
   * getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnSendOrder;

  @NonNull
  public final CheckBox cbEquipment;

  @NonNull
  public final CheckBox cbGeo;

  @NonNull
  public final CheckBox cbHandbook;

  @NonNull
  public final CheckBox cbPrivacyConsent;

  @NonNull
  public final CheckBox cbProductionTasks;

  /**
   * bind looks this container up separately from etInn, etKpp and etOrganization. Each of them
   * must therefore exist somewhere under the root, whatever its nesting.
   */
  @NonNull
  public final LinearLayout containerLegalFields;

  @NonNull
  public final TextInputEditText etContactName;

  @NonNull
  public final TextInputEditText etDescription;

  @NonNull
  public final TextInputEditText etEmail;

  @NonNull
  public final TextInputEditText etInn;

  @NonNull
  public final TextInputEditText etKpp;

  @NonNull
  public final TextInputEditText etOrganization;

  @NonNull
  public final TextInputEditText etPhone;

  @NonNull
  public final TextInputEditText etSourceData;

  /**
   * rbIndividual, rbLegal and rgCustomerType are each found by their own id. bind checks only that
   * every id exists under the root, not that the buttons sit inside that group.
   */
  @NonNull
  public final RadioButton rbIndividual;

  @NonNull
  public final RadioButton rbLegal;

  @NonNull
  public final RadioGroup rgCustomerType;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvPrivacyLink;

  /**
   * Private, so bind is the only way to build an instance. The arguments are stored as given, and
   * bind has already rejected any null before calling this.
   */
  private ActivityOrderDatabaseBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnSendOrder, @NonNull CheckBox cbEquipment, @NonNull CheckBox cbGeo,
      @NonNull CheckBox cbHandbook, @NonNull CheckBox cbPrivacyConsent,
      @NonNull CheckBox cbProductionTasks, @NonNull LinearLayout containerLegalFields,
      @NonNull TextInputEditText etContactName, @NonNull TextInputEditText etDescription,
      @NonNull TextInputEditText etEmail, @NonNull TextInputEditText etInn,
      @NonNull TextInputEditText etKpp, @NonNull TextInputEditText etOrganization,
      @NonNull TextInputEditText etPhone, @NonNull TextInputEditText etSourceData,
      @NonNull RadioButton rbIndividual, @NonNull RadioButton rbLegal,
      @NonNull RadioGroup rgCustomerType, @NonNull Toolbar toolbar, @NonNull TextView tvPrivacyLink) {
    this.rootView = rootView;
    this.btnSendOrder = btnSendOrder;
    this.cbEquipment = cbEquipment;
    this.cbGeo = cbGeo;
    this.cbHandbook = cbHandbook;
    this.cbPrivacyConsent = cbPrivacyConsent;
    this.cbProductionTasks = cbProductionTasks;
    this.containerLegalFields = containerLegalFields;
    this.etContactName = etContactName;
    this.etDescription = etDescription;
    this.etEmail = etEmail;
    this.etInn = etInn;
    this.etKpp = etKpp;
    this.etOrganization = etOrganization;
    this.etPhone = etPhone;
    this.etSourceData = etSourceData;
    this.rbIndividual = rbIndividual;
    this.rbLegal = rbLegal;
    this.rgCustomerType = rgCustomerType;
    this.toolbar = toolbar;
    this.tvPrivacyLink = tvPrivacyLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the object bind received, already typed as LinearLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ActivityOrderDatabaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching. LayoutInflater builds LayoutParams for the
    // root only when a parent is given, so the root gets none here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOrderDatabaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout_ attributes become LayoutParams, but attaching is
    // left to the branch below. With attachToParent true, the parent must be non-null because
    // addView is called on it.
    View root = inflater.inflate(R.layout.activity_order_database, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment. A layout missing a view therefore fails here even though
    // its root has already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityOrderDatabaseBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still holding that view's id, and
    // every later lookup is skipped. For example, if cb_geo is absent, btn_send_order and
    // cb_equipment are found, id holds R.id.cb_geo, and the seventeen views after it are never
    // searched. Reordering these blocks changes which id is reported when several views are
    // absent.
    missingId: {
      id = R.id.btn_send_order;
      MaterialButton btnSendOrder = ViewBindings.findChildViewById(rootView, id);
      if (btnSendOrder == null) {
        break missingId;
      }

      id = R.id.cb_equipment;
      CheckBox cbEquipment = ViewBindings.findChildViewById(rootView, id);
      if (cbEquipment == null) {
        break missingId;
      }

      id = R.id.cb_geo;
      CheckBox cbGeo = ViewBindings.findChildViewById(rootView, id);
      if (cbGeo == null) {
        break missingId;
      }

      id = R.id.cb_handbook;
      CheckBox cbHandbook = ViewBindings.findChildViewById(rootView, id);
      if (cbHandbook == null) {
        break missingId;
      }

      id = R.id.cb_privacy_consent;
      CheckBox cbPrivacyConsent = ViewBindings.findChildViewById(rootView, id);
      if (cbPrivacyConsent == null) {
        break missingId;
      }

      id = R.id.cb_production_tasks;
      CheckBox cbProductionTasks = ViewBindings.findChildViewById(rootView, id);
      if (cbProductionTasks == null) {
        break missingId;
      }

      id = R.id.container_legal_fields;
      LinearLayout containerLegalFields = ViewBindings.findChildViewById(rootView, id);
      if (containerLegalFields == null) {
        break missingId;
      }

      id = R.id.et_contact_name;
      TextInputEditText etContactName = ViewBindings.findChildViewById(rootView, id);
      if (etContactName == null) {
        break missingId;
      }

      id = R.id.et_description;
      TextInputEditText etDescription = ViewBindings.findChildViewById(rootView, id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.et_email;
      TextInputEditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_inn;
      TextInputEditText etInn = ViewBindings.findChildViewById(rootView, id);
      if (etInn == null) {
        break missingId;
      }

      id = R.id.et_kpp;
      TextInputEditText etKpp = ViewBindings.findChildViewById(rootView, id);
      if (etKpp == null) {
        break missingId;
      }

      id = R.id.et_organization;
      TextInputEditText etOrganization = ViewBindings.findChildViewById(rootView, id);
      if (etOrganization == null) {
        break missingId;
      }

      id = R.id.et_phone;
      TextInputEditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.et_source_data;
      TextInputEditText etSourceData = ViewBindings.findChildViewById(rootView, id);
      if (etSourceData == null) {
        break missingId;
      }

      id = R.id.rb_individual;
      RadioButton rbIndividual = ViewBindings.findChildViewById(rootView, id);
      if (rbIndividual == null) {
        break missingId;
      }

      id = R.id.rb_legal;
      RadioButton rbLegal = ViewBindings.findChildViewById(rootView, id);
      if (rbLegal == null) {
        break missingId;
      }

      id = R.id.rg_customer_type;
      RadioGroup rgCustomerType = ViewBindings.findChildViewById(rootView, id);
      if (rgCustomerType == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tv_privacy_link;
      TextView tvPrivacyLink = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyLink == null) {
        break missingId;
      }

      // Reached only when all twenty lookups succeed. The cast requires the root itself to be a
      // LinearLayout; any other type fails with ClassCastException here even though every child
      // was found.
      return new ActivityOrderDatabaseBinding((LinearLayout) rootView, btnSendOrder, cbEquipment,
          cbGeo, cbHandbook, cbPrivacyConsent, cbProductionTasks, containerLegalFields, etContactName,
          etDescription, etEmail, etInn, etKpp, etOrganization, etPhone, etSourceData, rbIndividual,
          rbLegal, rgCustomerType, toolbar, tvPrivacyLink);
    }
    // Reachable only through a break, so id is the first view that was missing. getResourceName
    // turns that integer into its full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The resource name is passed to ThrowHelper.throwNullPointer as the message, so the report
    // names the layout id rather than a raw integer.
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    return null;
  }
}
