/*
 * Click listener for PluginTableDialogFragment that routes each click to one of two static
 * handlers chosen by kind.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.dialogs.PluginTableDialogFragment;

public final class PluginTableClickListener implements View.OnClickListener {
    public final int kind;
    public final PluginTableDialogFragment fragment;

    /**
     * Unlike the other dispatchers here, this constructor takes kind first and the fragment
     * second.
     */
    public PluginTableClickListener(int kind, PluginTableDialogFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Kind 0 calls openNewRowEditor; any other value calls dismissDialogOnClick. The clicked
        // view is passed on in both cases.
        switch (kind) {
            case 0:
                PluginTableDialogFragment.openNewRowEditor(fragment, v);
                break;
            default:
                PluginTableDialogFragment.dismissDialogOnClick(fragment, v);
                break;
        }
    }
}
