/*
 * Binds a fixed sample rate to a two-argument function that passes it, along with two Integer
 * arguments, to an audio config helper.
 */
package unnamed;

import androidx.camera.video.internal.config.AudioConfigUtil;

import kotlin.jvm.functions.Function2;

public final class AudioConfigFunction implements Function2 {
    public final int sampleRate;

    public AudioConfigFunction(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object first, Object second) {
        // Both arguments are unboxed, so a null or non-Integer argument throws before the helper
        // runs.
        return AudioConfigUtil.b(this.sampleRate, ((Integer) first).intValue(), ((Integer) second).intValue());
    }
}
