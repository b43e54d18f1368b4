/*
 * Runnable that applies one deferred operation to a camera surface, chosen by the stored action
 * code. Code 0 closes the surface, and any other code decrements its use count.
 */
package unnamed;

import androidx.camera.core.impl.DeferrableSurface;

public final class DeferrableSurfaceTask implements Runnable {
    public final int action;
    public final DeferrableSurface surface;

    public DeferrableSurfaceTask(DeferrableSurface deferrableSurface, int i) {
        this.action = i;
        this.surface = deferrableSurface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        DeferrableSurface deferrableSurface = this.surface;
        switch (i) {
            case 0:
                deferrableSurface.close();
                return;
            default:
                deferrableSurface.decrementUseCount();
                return;
        }
    }
}
