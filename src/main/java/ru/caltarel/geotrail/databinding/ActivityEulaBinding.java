/*
 * Binds the EULA screen. inflate creates the layout and can attach it, then bind finds eight
 * required views by id. These are the accept and decline buttons and their container, the
 * checkbox, the scroll view and three text views. They are kept with the root in final fields. The
 * first id that cannot be found is reported through unresolved, so a returned binding never has an
 * unset field.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import ru.caltarel.geotrail.R;

import unnamed.ThrowHelper;

/**
 * ViewBinding for {@code activity_eula.xml}.
 */
public final class ActivityEulaBinding implements ViewBinding {

    /**
     * The root as cast in bind, which must be a LinearLayout. getRoot returns it for use as the
     * content view.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnAccept;

    @NonNull
    public final MaterialButton btnDecline;

    @NonNull
    public final LinearLayout buttonsContainer;

    @NonNull
    public final CheckBox cbAccept;

    @NonNull
    public final ScrollView scrollEula;

    @NonNull
    public final TextView tvEulaText;

    @NonNull
    public final TextView tvLastUpdated;

    @NonNull
    public final TextView tvTitle;

    /**
     * Private, so bind is the only creator. bind calls it only after all eight lookups returned
     * non-null views.
     */
    private ActivityEulaBinding(@NonNull LinearLayout rootView,
                                @NonNull MaterialButton btnAccept,
                                @NonNull MaterialButton btnDecline,
                                @NonNull LinearLayout buttonsContainer,
                                @NonNull CheckBox cbAccept,
                                @NonNull ScrollView scrollEula,
                                @NonNull TextView tvEulaText,
                                @NonNull TextView tvLastUpdated,
                                @NonNull TextView tvTitle) {
        this.rootView         = rootView;
        this.btnAccept        = btnAccept;
        this.btnDecline       = btnDecline;
        this.buttonsContainer = buttonsContainer;
        this.cbAccept         = cbAccept;
        this.scrollEula       = scrollEula;
        this.tvEulaText       = tvEulaText;
        this.tvLastUpdated    = tvLastUpdated;
        this.tvTitle          = tvTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityEulaBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root stays detached and gets no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityEulaBinding inflate(@NonNull LayoutInflater inflater,
                                              @Nullable ViewGroup parent,
                                              boolean attachToParent) {
        // The parent is passed only so the inflater can build layout params for the root;
        // attaching happens below. attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_eula, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityEulaBinding bind(@NonNull View view) {
        int id;
        // Each lookup searches the children of view, in id name order. If cb_accept and tv_title
        // are both missing, only cb_accept is reported, because bind returns there.
        id = R.id.btn_accept;
        MaterialButton btnAccept = ViewBindings.findChildViewById(view, id);
        if (btnAccept == null) {
            return unresolved(view, id);
        }
        id = R.id.btn_decline;
        MaterialButton btnDecline = ViewBindings.findChildViewById(view, id);
        if (btnDecline == null) {
            return unresolved(view, id);
        }
        id = R.id.buttons_container;
        LinearLayout buttonsContainer = ViewBindings.findChildViewById(view, id);
        if (buttonsContainer == null) {
            return unresolved(view, id);
        }
        id = R.id.cb_accept;
        CheckBox cbAccept = ViewBindings.findChildViewById(view, id);
        if (cbAccept == null) {
            return unresolved(view, id);
        }
        id = R.id.scroll_eula;
        ScrollView scrollEula = ViewBindings.findChildViewById(view, id);
        if (scrollEula == null) {
            return unresolved(view, id);
        }
        id = R.id.tv_eula_text;
        TextView tvEulaText = ViewBindings.findChildViewById(view, id);
        if (tvEulaText == null) {
            return unresolved(view, id);
        }
        id = R.id.tv_last_updated;
        TextView tvLastUpdated = ViewBindings.findChildViewById(view, id);
        if (tvLastUpdated == null) {
            return unresolved(view, id);
        }
        id = R.id.tv_title;
        TextView tvTitle = ViewBindings.findChildViewById(view, id);
        if (tvTitle == null) {
            return unresolved(view, id);
        }
        // A root that is not a LinearLayout makes this cast throw ClassCastException.
        return new ActivityEulaBinding((LinearLayout) view, btnAccept, btnDecline,
                buttonsContainer, cbAccept, scrollEula, tvEulaText, tvLastUpdated, tvTitle);
    }

    private static ActivityEulaBinding unresolved(@NonNull View view, int resId) {
        // getResourceName turns the numeric id into "ru.caltarel.geotrail:id/tv_title" style text
        // for the message.
        ThrowHelper.throwNullPointer("Missing required view with ID: ".concat(view.getResources().getResourceName(resId)));
        // Present for the declared return type; bind forwards this result unchanged.
        return null;
    }
}
