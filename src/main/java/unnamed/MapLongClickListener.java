/*
 * Long-click listener that forwards to one of three handlers chosen by kind: two static
 * MapLibreFragment handlers, or a DragStartHelper's own onLongClick.
 */
package unnamed;

import android.view.View;

import androidx.core.view.DragStartHelper;

import ru.caltarel.geotrail.ui.map.MapLibreFragment;

public final class MapLongClickListener implements View.OnLongClickListener {
  public final int kind;
  public final Object target;

  public MapLongClickListener(Object obj, int i) {
    this.kind = i;
    this.target = obj;
  }

  @Override // android.view.View.OnLongClickListener
  public final boolean onLongClick(View view) {
    int i = this.kind;
    Object obj = this.target;
    // target must match kind. Kinds 0 and 1 cast it to MapLibreFragment and any other kind casts
    // it to DragStartHelper, so a mismatch throws ClassCastException. The returned boolean tells
    // Android whether the long click was consumed.
    switch (i) {
      case 0:
        return MapLibreFragment.onLongClickButton((MapLibreFragment) obj, view);
      case 1:
        return MapLibreFragment.onViewLongClick((MapLibreFragment) obj, view);
      default:
        return ((DragStartHelper) obj).onLongClick(view);
    }
  }
}
