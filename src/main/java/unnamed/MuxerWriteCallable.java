/*
 * Captures one buffer write so that it can run later as a Kotlin Function0. The muxer, track
 * index, buffer and BufferInfo are fixed at construction. invoke passes all four to the static
 * helper of the muxer implementation picked by kind and returns its result.
 */
package unnamed;

import android.media.MediaCodec;

import androidx.camera.video.internal.muxer.Media3MuxerImpl;
import androidx.camera.video.internal.muxer.MediaMuxerImpl;
import androidx.camera.video.internal.muxer.Muxer;

import java.nio.ByteBuffer;

import kotlin.jvm.functions.Function0;

public final class MuxerWriteCallable implements Function0 {
    public final MediaCodec.BufferInfo bufferInfo;
    public final ByteBuffer buffer;
    public final Muxer muxer;
    public final int trackIndex;
    public final int kind;

    public MuxerWriteCallable(Muxer muxer, int trackIndex, ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo, int kind) {
        this.kind = kind;
        this.muxer = muxer;
        this.trackIndex = trackIndex;
        this.buffer = buffer;
        this.bufferInfo = bufferInfo;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        MediaCodec.BufferInfo bufferInfo = this.bufferInfo;
        ByteBuffer buffer = this.buffer;
        int trackIndex = this.trackIndex;
        Muxer muxer = this.muxer;
        // Kind 0 needs a Media3MuxerImpl and any other kind a MediaMuxerImpl. If the muxer is the
        // other type, the cast throws ClassCastException.
        switch (kind) {
            case 0:
                return Media3MuxerImpl.b((Media3MuxerImpl) muxer, trackIndex, buffer, bufferInfo);
            default:
                return MediaMuxerImpl.d((MediaMuxerImpl) muxer, trackIndex, buffer, bufferInfo);
        }
    }
}
