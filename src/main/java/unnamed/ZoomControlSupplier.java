/*
 * Function that, when invoked, applies one of two static ZoomControl helpers to the captured
 * ZoomControl, chosen by kind.
 */
package unnamed;

import androidx.camera.camera2.impl.ZoomControl;

import kotlin.jvm.functions.Function0;

public final class ZoomControlSupplier implements Function0 {
    public final int kind;
    public final ZoomControl control;

    public ZoomControlSupplier(ZoomControl zoomControl, int i) {
        this.kind = i;
        this.control = zoomControl;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        ZoomControl zoomControl = this.control;
        // Kind 0 calls a; every other value calls b.
        switch (i) {
            case 0:
                return ZoomControl.a(zoomControl);
            default:
                return ZoomControl.b(zoomControl);
        }
    }
}
