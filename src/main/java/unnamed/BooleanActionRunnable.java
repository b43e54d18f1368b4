/*
 * Delays a call that passes a captured boolean to a captured target, so the call can be posted as
 * a Runnable. The kind given at construction picks the target type and the helper.
 */
package unnamed;

import android.view.View;

import androidx.camera.video.internal.audio.AudioStream;
import androidx.camera.video.internal.audio.AudioStreamImpl;

import com.google.android.material.internal.ViewUtils;

import ru.caltarel.geotrail.ui.main.MainActivity;

public final class BooleanActionRunnable implements Runnable {
    public final boolean flag;
    public final Object target;
    public final int kind;

    public BooleanActionRunnable(boolean flag, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = this.flag;
        Object target = this.target;
        // Kind 0 treats the target as an audio stream callback, kind 1 as the main activity, and
        // every other value as a View. A target that does not match fails at the cast, but only
        // when run is called.
        switch (kind) {
            case 0:
                AudioStreamImpl.a((AudioStream.AudioStreamCallback) target, flag);
                return;
            case 1:
                MainActivity.setNavigationEnabled((MainActivity) target, flag);
                return;
            default:
                ViewUtils.a((View) target, flag);
                return;
        }
    }
}
