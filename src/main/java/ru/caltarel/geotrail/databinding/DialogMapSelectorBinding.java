/*
 * Holds typed references to the two buttons and the RecyclerView of the dialog_map_selector
 * layout. inflate builds the view tree and passes its root to bind, which finds each child by ID,
 * casts the root to LinearLayout and returns the binding, or reports the first ID it could not
 * find.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * A view binding class for the {@code dialog_map_selector.xml} layout
 * resource file.
 * 
 * It provides direct access to the views defined in the
 * associated layout file.
 */
public final class DialogMapSelectorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnLoadOffline;

    @NonNull
    public final MaterialButton btnManageOffline;

    @NonNull
    public final RecyclerView rvMapSelector;

    /**
     * Covariant return gives callers the root as a LinearLayout without a cast.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogMapSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    private DialogMapSelectorBinding(@NonNull LinearLayout rootView,
            @NonNull MaterialButton btnLoadOffline,
            @NonNull MaterialButton btnManageOffline,
            @NonNull RecyclerView rvMapSelector) {
        this.rootView = rootView;
        this.btnLoadOffline = btnLoadOffline;
        this.btnManageOffline = btnManageOffline;
        this.rvMapSelector = rvMapSelector;
    }

    /**
     * view must be this layout's LinearLayout root; the three lookups run in order and the first
     * one that finds nothing ends the search, so only that ID is reported.
     */
    @NonNull
    public static DialogMapSelectorBinding bind(@NonNull View view) {
        int id;
        missingId: {
            id = R.id.btn_load_offline; 
            MaterialButton btnLoadOffline = ViewBindings.findChildViewById(view, id);
            if (btnLoadOffline == null) {
                break missingId;
            }

            id = R.id.btn_manage_offline; 
            MaterialButton btnManageOffline = ViewBindings.findChildViewById(view, id);
            if (btnManageOffline == null) {
                break missingId;
            }

            id = R.id.rv_map_selector; 
            RecyclerView rvMapSelector = ViewBindings.findChildViewById(view, id);
            if (rvMapSelector == null) {
                break missingId;
            }

            // Reached only when all three children were found.
            return new DialogMapSelectorBinding((LinearLayout) view, btnLoadOffline,
                    btnManageOffline, rvMapSelector);
        }
        // Converts the ID left from the failed lookup into its package:type/name form for the
        // message.
        String missingId = view.getResources().getResourceName(id); 
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Needed because the compiler cannot see whether the call above returns.
        return null;
    }

    @NonNull
    public static DialogMapSelectorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout root bind needs, not parent;
        // attaching happens by hand below and then requires a non-null parent.
        View root = inflater.inflate(R.layout.dialog_map_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
