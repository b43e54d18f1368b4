/*
 * Menu-item click listener that passes the stored anchor view and menu item, plus the item Android
 * reports as clicked, to a static OverflowLinearLayout helper. The helper's result becomes the
 * consumed flag.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

import com.google.android.material.overflow.OverflowLinearLayout;

public final class OverflowMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
  public final View anchor;
  public final MenuItem menuItem;

  public OverflowMenuItemClickListener(MenuItem menuItem, View anchor) {
    this.anchor = anchor;
    this.menuItem = menuItem;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem item) {
    return OverflowLinearLayout.a(anchor, menuItem, item);
  }
}
