/*
 * Stateless checked-change listener that passes every toggle's button and new state straight to
 * TrackingDebugDialog.onBypassStabilizerToggled.
 */
package unnamed;

import android.widget.CompoundButton;

import ru.caltarel.geotrail.ui.debug.TrackingDebugDialog;

public final class TrackingDebugToggleListener implements CompoundButton.OnCheckedChangeListener {
  @Override // android.widget.CompoundButton.OnCheckedChangeListener
  public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    TrackingDebugDialog.onBypassStabilizerToggled(compoundButton, z);
  }
}
