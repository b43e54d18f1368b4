/*
 * Binds the database import screen. inflate creates the layout and can attach it, then bind finds
 * the two import buttons, the list and the toolbar by id. It stores them, with the root, in final
 * fields. A binding is returned only when all four views are found; the first missing one is
 * reported through unresolved.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * ViewBinding for {@code activity_database_import.xml}.
 */
public final class ActivityDatabaseImportBinding implements ViewBinding {

    /**
     * The root as cast in bind, which must be a LinearLayout. getRoot returns it for use as the
     * content view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnImportFolder;

    @NonNull
    public final MaterialButton btnImportZip;

    @NonNull
    public final RecyclerView rvDatabases;

    @NonNull
    public final Toolbar toolbar;

    /**
     * Reached only from bind, after every lookup succeeded.
     */
    private ActivityDatabaseImportBinding(@NonNull LinearLayout rootView,
                                          @NonNull MaterialButton btnImportFolder,
                                          @NonNull MaterialButton btnImportZip,
                                          @NonNull RecyclerView rvDatabases,
                                          @NonNull Toolbar toolbar) {
        this.rootView        = rootView;
        this.btnImportFolder = btnImportFolder;
        this.btnImportZip    = btnImportZip;
        this.rvDatabases     = rvDatabases;
        this.toolbar         = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDatabaseImportBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is created detached and without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDatabaseImportBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        // The parent supplies layout params while attaching stays manual. attachToParent true with
        // a null parent makes addView fail.
        View root = inflater.inflate(R.layout.activity_database_import, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDatabaseImportBinding bind(@NonNull View view) {
        int id;
        // The order only decides which error is seen. With both button ids missing,
        // btn_import_folder is reported and btn_import_zip is never looked up.
        id = R.id.btn_import_folder;
        MaterialButton btnFolder = ViewBindings.findChildViewById(view, id);
        if (btnFolder == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_import_zip;
        MaterialButton btnZip = ViewBindings.findChildViewById(view, id);
        if (btnZip == null) {
            return unresolved(view, id);
        }
        id = R.id.rv_databases;
        RecyclerView rv = ViewBindings.findChildViewById(view, id);
        if (rv == null) {
            return unresolved(view, id);
        }
        id = R.id.toolbar;
        Toolbar toolbar = ViewBindings.findChildViewById(view, id);
        if (toolbar == null) {
            return unresolved(view, id);
        }
        // A root of any type other than LinearLayout makes this cast throw ClassCastException.
        return new ActivityDatabaseImportBinding((LinearLayout) view, btnFolder, btnZip, rv, toolbar);
    }

    private static ActivityDatabaseImportBinding unresolved(@NonNull View view, int resId) {
        // The message carries the full resource name, such as "ru.caltarel.geotrail:id/toolbar",
        // not the numeric id.
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(resId)));
        // Present for the declared return type; bind passes this result straight back.
        return null;
    }
}
