/*
 * Runnable that invokes one of four static BufferedAudioStream methods on the captured stream,
 * chosen by kind. Kinds 0, 1 and 2 each pick a fixed method and any other value picks the fourth,
 * so a stream operation can be queued on an executor.
 */
package unnamed;

import androidx.camera.video.internal.audio.BufferedAudioStream;

public final class StreamTask implements Runnable {
    public final BufferedAudioStream stream;
    public final int kind;

    public StreamTask(BufferedAudioStream bufferedAudioStream, int n) {
        this.kind = n;
        this.stream = bufferedAudioStream;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BufferedAudioStream.a(this.stream);
                return;
            case 1:
                BufferedAudioStream.b(this.stream);
                return;
            case 2:
                BufferedAudioStream.f(this.stream);
                return;
            default:
                BufferedAudioStream.c(this.stream);
        }
    }
}
