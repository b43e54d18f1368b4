/*
 * Zero-argument function bound to a drawing activity that runs one of two activity callbacks,
 * chosen by the stored action code. Code 0 runs the save lambda, and every other code runs the
 * back-press handling lambda. invoke returns whatever the chosen callback returns.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.ui.drawing.DrawingActivity;
import ru.caltarel.geotrail.ui.drawing.DrawingActivity$setupBackPressedHandling$1;

public final class DrawingActivityAction implements Function0 {
    public final int action;
    public final DrawingActivity activity;

    public DrawingActivityAction(DrawingActivity drawingActivity, int i) {
        this.action = i;
        this.activity = drawingActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.action;
        DrawingActivity drawingActivity = this.activity;
        switch (i) {
            case 0:
                return DrawingActivity.save$lambda$13(drawingActivity);
            default:
                return DrawingActivity$setupBackPressedHandling$1.handleOnBackPressed$lambda$1(drawingActivity);
        }
    }
}
