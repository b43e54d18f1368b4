/*
 * Click listener bound to one file path in a preview list: the selector fixed at construction
 * sends the tap, with the adapter, the path and the clicked view, to either the delete handler or
 * the item handler.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.common.PointDetailsPagerAdapter;

public final class PreviewFileClickListener implements View.OnClickListener {
    public final int selector;
    public final PointDetailsPagerAdapter.PreviewFileAdapter adapter;
    public final String path;

    public PreviewFileClickListener(PointDetailsPagerAdapter.PreviewFileAdapter previewFileAdapter, String str, int i) {
        this.selector = i;
        this.adapter = previewFileAdapter;
        this.path = str;
    }

    @Override
    public final void onClick(View view) {
        int i = this.selector;
        String str = this.path;
        PointDetailsPagerAdapter.PreviewFileAdapter previewFileAdapter = this.adapter;
        // Only 0 deletes; any other value goes to the item handler, so no other selector reaches
        // deletion.
        switch (i) {
            case 0:
                PointDetailsPagerAdapter.PreviewFileAdapter.handleDeleteClick(previewFileAdapter, str, view);
                return;
            default:
                PointDetailsPagerAdapter.PreviewFileAdapter.handleItemClick(previewFileAdapter, str, view);
                return;
        }
    }
}
