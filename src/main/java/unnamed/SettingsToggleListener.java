/*
 * Checked-change listener that routes a switch toggle, with the button and its new state, to one
 * of seven SettingsActivity handlers chosen by kind.
 */
package unnamed;

import android.widget.CompoundButton;

import ru.caltarel.geotrail.ui.settings.SettingsActivity;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
  public final int kind;
  public final SettingsActivity activity;

  public SettingsToggleListener(SettingsActivity settingsActivity, int i) {
    this.kind = i;
    this.activity = settingsActivity;
  }

  @Override // android.widget.CompoundButton.OnCheckedChangeListener
  public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    // Kinds 0 to 5 map in order to accuracy circle, direction beam, accelerometer assist, point
    // labels, track outline and auto-hide toolbar. Any other value, negative ones included,
    // reaches the GPS stabilizer handler.
    switch (this.kind) {
      case 0:
        SettingsActivity.onAccuracyCircleToggled(this.activity, compoundButton, z);
        return;
      case 1:
        SettingsActivity.onDirectionBeamToggled(this.activity, compoundButton, z);
        return;
      case 2:
        SettingsActivity.onAccelerometerAssistToggled(this.activity, compoundButton, z);
        return;
      case 3:
        SettingsActivity.onPointLabelsToggled(this.activity, compoundButton, z);
        return;
      case 4:
        SettingsActivity.onTrackOutlineToggled(this.activity, compoundButton, z);
        return;
      case 5:
        SettingsActivity.onAutoHideToolbarToggled(this.activity, compoundButton, z);
        return;
      default:
        SettingsActivity.onGpsStabilizerToggled(this.activity, compoundButton, z);
        return;
    }
  }
}
