/*
 * No-argument callback bound to a MapSelectorDialog: type 0 runs reshowAfterWmsEdit, any other
 * value runs reshowAfterWmsAdd, and invoke returns whatever that method returns.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.ui.dialogs.MapSelectorDialog;

public final class MapSelectorAction implements Function0 {
    public final int type;
    public final MapSelectorDialog dialog;

    public MapSelectorAction(MapSelectorDialog monkeyThatTrigged, int kind) {
        this.type = kind;
        this.dialog = monkeyThatTrigged;
    }

    @Override
    public final Object invoke() {
        return switch (type) {
            case 0 -> MapSelectorDialog.reshowAfterWmsEdit(dialog);
            default -> MapSelectorDialog.reshowAfterWmsAdd(dialog);
        };

    }

}
