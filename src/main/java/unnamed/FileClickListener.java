/*
 * Click listener for a point-file row that routes a tap to one of the adapter's handlers, chosen
 * by the kind given at construction. Each handler receives the adapter, the file item and the
 * clicked view.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.routes.adapters.FileItem;
import ru.caltarel.geotrail.ui.routes.adapters.RouteFilesCombinedAdapter;

public final class FileClickListener
    implements View.OnClickListener {
    public final int dialog;
    public final RouteFilesCombinedAdapter audioFileInfo;
    public final FileItem.PointFileItem item;

    public FileClickListener(RouteFilesCombinedAdapter adapter, FileItem.PointFileItem item, int kind) {
        this.dialog = kind;
        this.audioFileInfo = adapter;
        this.item = item;
    }

    /**
     * Kind 0 goes to the item handler and 1 to the icon handler; any other value goes to the menu
     * handler.
     */
    @Override
    public final void onClick(View v) {
        switch (this.dialog) {
            case 0: {
                RouteFilesCombinedAdapter.FileViewHolder.onItemClick(this.audioFileInfo, this.item, v);
                return;
            }
            case 1: {
                RouteFilesCombinedAdapter.FileViewHolder.onIconClick(this.audioFileInfo, this.item, v);
                return;
            }
            default: {
                RouteFilesCombinedAdapter.FileViewHolder.onMenuClick(this.audioFileInfo, this.item, v);
            }
        }
    }
}
