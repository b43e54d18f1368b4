/*
 * Gives typed, direct access to the views of the dialog_observation_point_new layout, so callers
 * use fields instead of repeated lookups. Both inflate overloads build the view tree from that
 * layout and pass its root to bind, and bind can also wrap a tree that already exists. bind looks
 * up 26 ids under the root in a fixed order and leaves at the first one it cannot find, putting
 * that id's resource name into the message handed to ThrowHelper.throwNullPointer. Only when every
 * lookup succeeds does the private constructor run, storing each view in a final field that is
 * never reassigned.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * An instance is tied to the one view tree it was bound to. A new inflation needs a new binding,
 * because no field can be reassigned.
 */
public final class DialogObservationPointNewBinding implements ViewBinding {
  /**
   * Private and reached only through getRoot, which returns it as a LinearLayout; the cast in bind
   * requires the layout's root to be that class.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Like each public field here, set once in the constructor after bind has found a view under
   * actv_author, so it is non-null for the binding's whole life.
   */
  @NonNull
  public final AutoCompleteTextView actvAuthor;

  @NonNull
  public final AutoCompleteTextView actvPointType;

  /**
   * Typed more narrowly than the two AutoCompleteTextView fields. Because the generic result of
   * findChildViewById is cast on assignment in bind, a view of another class under actv_unit fails
   * with a ClassCastException instead of being stored.
   */
  @NonNull
  public final MaterialAutoCompleteTextView actvUnit;

  @NonNull
  public final MaterialButton btnAddFile;

  @NonNull
  public final MaterialButton btnCancelPoint;

  @NonNull
  public final MaterialButton btnDrawing;

  @NonNull
  public final MaterialButton btnRecordAudio;

  @NonNull
  public final MaterialButton btnRecordVideo;

  @NonNull
  public final MaterialButton btnSavePoint;

  @NonNull
  public final MaterialButton btnTakePhoto;

  /**
   * Typed as a plain EditText, so bind accepts any EditText subclass under et_custom_value,
   * TextInputEditText included.
   */
  @NonNull
  public final EditText etCustomValue;

  @NonNull
  public final TextInputEditText etPointComment;

  @NonNull
  public final TextInputEditText etPointName;

  @NonNull
  public final LinearLayout llAttachButtons;

  @NonNull
  public final LinearLayout pluginsContainer;

  /**
   * Nothing in this class sets an adapter or layout manager on it; that setup belongs to the
   * caller.
   */
  @NonNull
  public final RecyclerView rvAttachedFiles;

  @NonNull
  public final TextInputLayout tilPointName;

  @NonNull
  public final TextInputLayout tilPointType;

  @NonNull
  public final TextInputLayout tilUnit;

  @NonNull
  public final TextView tvAttachedFilesLabel;

  @NonNull
  public final TextView tvCustomLabel;

  @NonNull
  public final TextView tvLabelName;

  @NonNull
  public final TextView tvLabelType;

  @NonNull
  public final TextView tvPointAccuracy;

  @NonNull
  public final TextView tvPointCoords;

  @NonNull
  public final TextView tvUnitLabel;

  /**
   * Private, so instances come only from bind. It copies each argument into its field without
   * checks and relies on bind to have rejected every null first.
   */
  private DialogObservationPointNewBinding(@NonNull LinearLayout rootView,
      @NonNull AutoCompleteTextView actvAuthor, @NonNull AutoCompleteTextView actvPointType,
      @NonNull MaterialAutoCompleteTextView actvUnit, @NonNull MaterialButton btnAddFile,
      @NonNull MaterialButton btnCancelPoint, @NonNull MaterialButton btnDrawing,
      @NonNull MaterialButton btnRecordAudio, @NonNull MaterialButton btnRecordVideo,
      @NonNull MaterialButton btnSavePoint, @NonNull MaterialButton btnTakePhoto,
      @NonNull EditText etCustomValue, @NonNull TextInputEditText etPointComment,
      @NonNull TextInputEditText etPointName, @NonNull LinearLayout llAttachButtons,
      @NonNull LinearLayout pluginsContainer, @NonNull RecyclerView rvAttachedFiles,
      @NonNull TextInputLayout tilPointName, @NonNull TextInputLayout tilPointType,
      @NonNull TextInputLayout tilUnit, @NonNull TextView tvAttachedFilesLabel,
      @NonNull TextView tvCustomLabel, @NonNull TextView tvLabelName,
      @NonNull TextView tvLabelType, @NonNull TextView tvPointAccuracy,
      @NonNull TextView tvPointCoords, @NonNull TextView tvUnitLabel) {
    this.rootView = rootView;
    this.actvAuthor = actvAuthor;
    this.actvPointType = actvPointType;
    this.actvUnit = actvUnit;
    this.btnAddFile = btnAddFile;
    this.btnCancelPoint = btnCancelPoint;
    this.btnDrawing = btnDrawing;
    this.btnRecordAudio = btnRecordAudio;
    this.btnRecordVideo = btnRecordVideo;
    this.btnSavePoint = btnSavePoint;
    this.btnTakePhoto = btnTakePhoto;
    this.etCustomValue = etCustomValue;
    this.etPointComment = etPointComment;
    this.etPointName = etPointName;
    this.llAttachButtons = llAttachButtons;
    this.pluginsContainer = pluginsContainer;
    this.rvAttachedFiles = rvAttachedFiles;
    this.tilPointName = tilPointName;
    this.tilPointType = tilPointType;
    this.tilUnit = tilUnit;
    this.tvAttachedFilesLabel = tvAttachedFilesLabel;
    this.tvCustomLabel = tvCustomLabel;
    this.tvLabelName = tvLabelName;
    this.tvLabelType = tvLabelType;
    this.tvPointAccuracy = tvPointAccuracy;
    this.tvPointCoords = tvPointCoords;
    this.tvUnitLabel = tvUnitLabel;
  }

  /**
   * Returns the root passed to bind; when the binding is built through inflate(inflater), that
   * root has no parent until the caller adds it somewhere.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the layout root's layout_* attributes are not turned into
   * LayoutParams; the caller must place getRoot() itself.
   */
  @NonNull
  public static DialogObservationPointNewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogObservationPointNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true LayoutInflater would return parent
    // instead of the new root, and bind would then search and cast the wrong view. parent still
    // supplies LayoutParams when one is given.
    View root = inflater.inflate(R.layout.dialog_observation_point_new, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any view whose descendants carry all 26 ids, not only one made by inflate; the root
   * itself must be a LinearLayout for the final cast.
   */
  @NonNull
  public static DialogObservationPointNewBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id left in id.
    int id;
    missingId: {
      // Checks run in this fixed order and stop at the first miss. For example, if btn_drawing and
      // tv_unit_label were both absent, id would hold R.id.btn_drawing on leaving the block, and
      // only that name would reach the message.
      id = R.id.actv_author;
      // findChildViewById searches the views under rootView and returns null when none has the id;
      // each later lookup follows the same pattern.
      AutoCompleteTextView actvAuthor = ViewBindings.findChildViewById(rootView, id);
      if (actvAuthor == null) {
        break missingId;
      }

      id = R.id.actv_point_type;
      AutoCompleteTextView actvPointType = ViewBindings.findChildViewById(rootView, id);
      if (actvPointType == null) {
        break missingId;
      }

      id = R.id.actv_unit;
      MaterialAutoCompleteTextView actvUnit = ViewBindings.findChildViewById(rootView, id);
      if (actvUnit == null) {
        break missingId;
      }

      id = R.id.btn_add_file;
      MaterialButton btnAddFile = ViewBindings.findChildViewById(rootView, id);
      if (btnAddFile == null) {
        break missingId;
      }

      id = R.id.btn_cancel_point;
      MaterialButton btnCancelPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelPoint == null) {
        break missingId;
      }

      id = R.id.btn_drawing;
      MaterialButton btnDrawing = ViewBindings.findChildViewById(rootView, id);
      if (btnDrawing == null) {
        break missingId;
      }

      id = R.id.btn_record_audio;
      MaterialButton btnRecordAudio = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordAudio == null) {
        break missingId;
      }

      id = R.id.btn_record_video;
      MaterialButton btnRecordVideo = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordVideo == null) {
        break missingId;
      }

      id = R.id.btn_save_point;
      MaterialButton btnSavePoint = ViewBindings.findChildViewById(rootView, id);
      if (btnSavePoint == null) {
        break missingId;
      }

      id = R.id.btn_take_photo;
      MaterialButton btnTakePhoto = ViewBindings.findChildViewById(rootView, id);
      if (btnTakePhoto == null) {
        break missingId;
      }

      id = R.id.et_custom_value;
      EditText etCustomValue = ViewBindings.findChildViewById(rootView, id);
      if (etCustomValue == null) {
        break missingId;
      }

      id = R.id.et_point_comment;
      TextInputEditText etPointComment = ViewBindings.findChildViewById(rootView, id);
      if (etPointComment == null) {
        break missingId;
      }

      id = R.id.et_point_name;
      TextInputEditText etPointName = ViewBindings.findChildViewById(rootView, id);
      if (etPointName == null) {
        break missingId;
      }

      id = R.id.ll_attach_buttons;
      LinearLayout llAttachButtons = ViewBindings.findChildViewById(rootView, id);
      if (llAttachButtons == null) {
        break missingId;
      }

      id = R.id.plugins_container;
      LinearLayout pluginsContainer = ViewBindings.findChildViewById(rootView, id);
      if (pluginsContainer == null) {
        break missingId;
      }

      id = R.id.rv_attached_files;
      RecyclerView rvAttachedFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvAttachedFiles == null) {
        break missingId;
      }

      id = R.id.til_point_name;
      TextInputLayout tilPointName = ViewBindings.findChildViewById(rootView, id);
      if (tilPointName == null) {
        break missingId;
      }

      id = R.id.til_point_type;
      TextInputLayout tilPointType = ViewBindings.findChildViewById(rootView, id);
      if (tilPointType == null) {
        break missingId;
      }

      id = R.id.til_unit;
      TextInputLayout tilUnit = ViewBindings.findChildViewById(rootView, id);
      if (tilUnit == null) {
        break missingId;
      }

      id = R.id.tv_attached_files_label;
      TextView tvAttachedFilesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvAttachedFilesLabel == null) {
        break missingId;
      }

      id = R.id.tv_custom_label;
      TextView tvCustomLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomLabel == null) {
        break missingId;
      }

      id = R.id.tv_label_name;
      TextView tvLabelName = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelName == null) {
        break missingId;
      }

      id = R.id.tv_label_type;
      TextView tvLabelType = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelType == null) {
        break missingId;
      }

      id = R.id.tv_point_accuracy;
      TextView tvPointAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (tvPointAccuracy == null) {
        break missingId;
      }

      id = R.id.tv_point_coords;
      TextView tvPointCoords = ViewBindings.findChildViewById(rootView, id);
      if (tvPointCoords == null) {
        break missingId;
      }

      id = R.id.tv_unit_label;
      TextView tvUnitLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitLabel == null) {
        break missingId;
      }

      // Reached only after all 26 lookups succeeded. The argument order must match the
      // constructor's parameters exactly, because many neighbours share a type, such as
      // tvLabelName and tvLabelType, and a swap would still compile.
      return new DialogObservationPointNewBinding((LinearLayout) rootView, actvAuthor, actvPointType,
          actvUnit, btnAddFile, btnCancelPoint, btnDrawing, btnRecordAudio, btnRecordVideo,
          btnSavePoint, btnTakePhoto, etCustomValue, etPointComment, etPointName, llAttachButtons,
          pluginsContainer, rvAttachedFiles, tilPointName, tilPointType, tilUnit,
          tvAttachedFilesLabel, tvCustomLabel, tvLabelName, tvLabelType, tvPointAccuracy,
          tvPointCoords, tvUnitLabel);
    }
    // Reached only through a break, so id is the first id that was not found; getResourceName
    // turns it into the package:type/entry form shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message goes to ThrowHelper.throwNullPointer; the line below runs only if that call
    // returns.
    ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
    // Java needs this path to end in a return, since to the language the call above is an ordinary
    // method call.
    return null;
  }
}
