/*
 * Long-click listener that holds a fixed position and adapter and forwards them, with the view, to
 * one adapter handler.
 */
package unnamed;

import android.view.View;

import ru.caltarel.geotrail.ui.main.MapSelectorAdapter;

public final class MapSelectorLongClickListener implements View.OnLongClickListener {
    public final MapSelectorAdapter adapter;
    public final int position;
    public final int kind;

    public MapSelectorLongClickListener(int position, int kind, MapSelectorAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        int kind = this.kind;
        int position = this.position;
        MapSelectorAdapter adapter = this.adapter;
        // Kind 0 calls onItemLongClick and every other kind onWmsEditClick. The handler's boolean
        // becomes the return value, which tells Android whether the long click was consumed.
        switch (kind) {
            case 0:
                return MapSelectorAdapter.onItemLongClick(position, adapter, view);
            default:
                return MapSelectorAdapter.onWmsEditClick(position, adapter, view);
        }
    }
}
