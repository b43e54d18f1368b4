/*
 * Defers one of two static MediaMuxerImpl helpers, bound to a muxer, behind a Kotlin Function0.
 */
package unnamed;

import androidx.camera.video.internal.muxer.MediaMuxerImpl;

import kotlin.jvm.functions.Function0;

public final class MuxerInvoker implements Function0 {
  public final int kind;

  public final MediaMuxerImpl muxer;

  public MuxerInvoker(MediaMuxerImpl muxerImpl, int i) {
    this.kind = i;
    this.muxer = muxerImpl;
  }

  @Override
  public final Object invoke() {
    // Kind 0 runs a; every other kind runs c.
    return this.kind != 0 ? MediaMuxerImpl.c(this.muxer) : MediaMuxerImpl.a(this.muxer);
  }
}
