/*
 * Holds typed references to the tabs, pager, action panels and buttons of the
 * dialog_observation_point_details layout. Both inflate overloads build the view tree and pass its
 * root to bind, which finds each of the seven required children by ID, casts the root to
 * LinearLayout and hands everything to the private constructor. bind can also be called alone on a
 * view already inflated from this layout. A failed lookup produces a message naming the first
 * missing ID instead of a binding.
 */
package ru.caltarel.geotrail.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * A view binding class for the {@code dialog_observation_point_details.xml}
 * layout resource file.
 * 
 * It provides direct access to the views defined in the
 * associated layout file.
 */
public final class DialogObservationPointDetailsBinding implements ViewBinding {
    /**
     * Private root, exposed only through getRoot with its LinearLayout type.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout actionButtonsContainer;

    @NonNull
    public final LinearLayout bottomActionPanel;

    @NonNull
    public final Button btnClose;

    @NonNull
    public final ImageButton btnDeletePoint;

    @NonNull
    public final ImageButton btnEditPoint;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final ViewPager2 viewPager;

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the root's XML layout parameters are not resolved and the caller must
     * attach the root.
     */
    @NonNull
    public static DialogObservationPointDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Private, so every binding passes through bind's checks before these references are stored.
     */
    private DialogObservationPointDetailsBinding(@NonNull LinearLayout rootView,
            @NonNull LinearLayout actionButtonsContainer, @NonNull LinearLayout bottomActionPanel,
            @NonNull Button btnClose, @NonNull ImageButton btnDeletePoint,
            @NonNull ImageButton btnEditPoint, @NonNull TabLayout tabLayout,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.actionButtonsContainer = actionButtonsContainer;
        this.bottomActionPanel = bottomActionPanel;
        this.btnClose = btnClose;
        this.btnDeletePoint = btnDeletePoint;
        this.btnEditPoint = btnEditPoint;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    /**
     * view must be this layout's root, since it is cast to LinearLayout at the end; a root of
     * another class throws ClassCastException after all seven children have been found.
     */
    @NonNull
    public static DialogObservationPointDetailsBinding bind(@NonNull View view) {
        int id;
        missingId: {
            // id is set before each search, so after a break it names the view that was missing;
            // checks run in this order and stop at the first absent ID.
            id = R.id.action_buttons_container; 
            LinearLayout actionButtonsContainer = ViewBindings.findChildViewById(view, id);
            if (actionButtonsContainer == null) {
                break missingId;
            }

            id = R.id.bottom_action_panel; 
            LinearLayout bottomActionPanel = ViewBindings.findChildViewById(view, id);
            if (bottomActionPanel == null) {
                break missingId;
            }

            id = R.id.btn_close; 
            // Assigned to Button, so a view of another class with this ID throws
            // ClassCastException here rather than taking the missing-view path.
            Button btnClose = ViewBindings.findChildViewById(view, id);
            if (btnClose == null) {
                break missingId;
            }

            id = R.id.btn_delete_point; 
            ImageButton btnDeletePoint = ViewBindings.findChildViewById(view, id);
            if (btnDeletePoint == null) {
                break missingId;
            }

            id = R.id.btn_edit_point; 
            ImageButton btnEditPoint = ViewBindings.findChildViewById(view, id);
            if (btnEditPoint == null) {
                break missingId;
            }

            id = R.id.tab_layout; 
            TabLayout tabLayout = ViewBindings.findChildViewById(view, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.view_pager; 
            // The pager is the last lookup, so it is reported only when all six earlier children
            // exist.
            ViewPager2 viewPager = ViewBindings.findChildViewById(view, id);
            if (viewPager == null) {
                break missingId;
            }

            return new DialogObservationPointDetailsBinding((LinearLayout) view,
                    actionButtonsContainer, bottomActionPanel, btnClose, btnDeletePoint,
                    btnEditPoint, tabLayout, viewPager);
        }
        // getResourceName gives the ID's package:type/name form, making the message name the view
        // rather than a number.
        String missingId = view.getResources().getResourceName(id); 
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(missingId));
        // Java requires a return on this path because the compiler cannot see whether the call
        // above returns.
        return null;
    }

    @NonNull
    public static DialogObservationPointDetailsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the inflater returns this layout's root, which bind must
        // receive, while parent still supplies layout parameters.
        View root = inflater.inflate(R.layout.dialog_observation_point_details, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true; the root joins parent before
            // bind checks its children.
            parent.addView(root);
        }
        return bind(root);
    }
}
