/*
 * Binds a PluginRowEditDialogFragment to one of two static getters and exposes it as a no-argument
 * Function0. Kind 0 calls getFirstIntValue and every other kind calls getSecondIntValue, each with
 * the bound fragment.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;

// Combined Function0 lambdas returning an int from PluginRowEditDialogFragment, dispatched by kind
public final class PluginRowIntSupplier implements Function0 {
    public final int kind;
    public final PluginRowEditDialogFragment fragment;

    public PluginRowIntSupplier(PluginRowEditDialogFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        PluginRowEditDialogFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                return PluginRowEditDialogFragment.getFirstIntValue(fragment);
            default:
                return PluginRowEditDialogFragment.getSecondIntValue(fragment);
        }
    }
}
