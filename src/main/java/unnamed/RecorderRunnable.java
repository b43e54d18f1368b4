/*
 * Lets one of two Recorder actions run later as a Runnable. Kind 0 calls
 * tryServicePendingRecording on the recorder, and any other kind passes it to the static
 * Recorder.f.
 */
package unnamed;

import androidx.camera.video.Recorder;

public final class RecorderRunnable implements Runnable {
    public final int kind;
    public final Recorder recorder;

    public RecorderRunnable(Recorder recorder, int i) {
        this.kind = i;
        this.recorder = recorder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Recorder recorder = this.recorder;
        // Only kind 0 reaches the first branch. Every other value, not only 1, takes the default.
        switch (i) {
            case 0:
                recorder.tryServicePendingRecording();
                return;
            default:
                Recorder.f(recorder);
                return;
        }
    }
}
