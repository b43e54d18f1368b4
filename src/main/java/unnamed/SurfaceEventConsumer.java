/*
 * Consumer that routes each accepted event to one of four CameraX static handlers, along with two
 * objects stored at construction. What obj and surfaceOutput hold depends on kind, and they are
 * cast only in accept.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.camera.core.SurfaceOutput;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.internal.CameraUseCaseAdapter;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.camera.video.Recorder;
import androidx.core.util.Consumer;

public final class SurfaceEventConsumer implements Consumer {
    // Selects which handler accept forwards to.
    public final int kind;
    public final Object obj;
    public final Object surfaceOutput;

    public SurfaceEventConsumer(int kind, Object obj, Object surfaceOutput) {
        this.kind = kind;
        this.obj = obj;
        this.surfaceOutput = surfaceOutput;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj2) {
        // Kind 0 expects a Surface, a SurfaceTexture and a SurfaceRequest.Result, for
        // CameraUseCaseAdapter.b. Kinds 1 and 2 expect a processor, a SurfaceOutput and a
        // SurfaceOutput.Event. Any other kind gives Recorder.e a Recorder, a FutureCompleter and a
        // Throwable.
        switch (this.kind) {
            case 0:
                CameraUseCaseAdapter.b((Surface) this.obj, (SurfaceTexture) this.surfaceOutput, (SurfaceRequest.Result) obj2);
                break;
            case 1:
                DefaultSurfaceProcessor.g((DefaultSurfaceProcessor) this.obj, (SurfaceOutput) this.surfaceOutput, (SurfaceOutput.Event) obj2);
                break;
            case 2:
                DualSurfaceProcessor.e((DualSurfaceProcessor) this.obj, (SurfaceOutput) this.surfaceOutput, (SurfaceOutput.Event) obj2);
                break;
            default:
                Recorder.e((Recorder) this.obj, (FutureCompleter) surfaceOutput, (Throwable) obj2);
                break;
        }
    }
}
