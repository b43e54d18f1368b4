/*
 * Routes clicks in a PluginRowEditDialogFragment by the selector set at construction. Selector 0
 * calls onCancelClicked and every other value calls onSaveClicked, each given the fragment and the
 * view.
 */
package unnamed;

import ru.caltarel.geotrail.ui.dialogs.PluginRowEditDialogFragment;

public final class PluginRowEditClickListener implements android.view.View.OnClickListener {
    /**
     * Any value other than 0, not only 1, means save.
     */
    public final int selector;

    public final PluginRowEditDialogFragment fragment;

    public PluginRowEditClickListener(final PluginRowEditDialogFragment fragment, final int partitionIndex) {
        this.selector = partitionIndex;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final android.view.View v) {
        final int selector = this.selector;
        final PluginRowEditDialogFragment fragment = this.fragment;
        switch (selector) {
            default -> PluginRowEditDialogFragment.onSaveClicked(fragment, v);
            case 0 -> PluginRowEditDialogFragment.onCancelClicked(fragment, v);
        }
    }
}
