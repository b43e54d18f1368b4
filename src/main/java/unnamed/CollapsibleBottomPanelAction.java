/*
 * Runnable that runs one of four CollapsibleBottomPanel static initialization steps on a stored
 * panel, chosen by kind.
 */
package unnamed;

import ru.caltarel.geotrail.ui.map.CollapsibleBottomPanel;

public final class CollapsibleBottomPanelAction implements Runnable {
    public final int kind;
    public final CollapsibleBottomPanel panel;

    public CollapsibleBottomPanelAction(CollapsibleBottomPanel collapsibleBottomPanel, int kind) {
        this.kind = kind;
        this.panel = collapsibleBottomPanel;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        CollapsibleBottomPanel collapsibleBottomPanel = this.panel;
        // Kind 0 runs runInitializeAfterLayout, kind 1 waitForBottomSheetAndInitialize, kind 2
        // initializeWithScreenHeights, and any other value, such as 3,
        // initializeWithMeasuredHeight.
        if (kind == 0) {
            CollapsibleBottomPanel.runInitializeAfterLayout(collapsibleBottomPanel);
        } else if (kind == 1) {
            CollapsibleBottomPanel.waitForBottomSheetAndInitialize(collapsibleBottomPanel);
        } else if (kind == 2) {
            CollapsibleBottomPanel.initializeWithScreenHeights(collapsibleBottomPanel);
        } else {
            CollapsibleBottomPanel.initializeWithMeasuredHeight(collapsibleBottomPanel);
        }
    }
}
