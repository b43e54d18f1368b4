/*
 * Runnable holding an AudioSource and a kind code; when run it passes the source to one of two
 * static AudioSource helpers, chosen by that code.
 */
package unnamed;

import androidx.camera.video.internal.audio.AudioSource;

public final class AudioSourceTask implements Runnable {
    public final int kind;
    public final AudioSource source;

    public AudioSourceTask(AudioSource audioSource, int i) {
        this.kind = i;
        this.source = audioSource;
    }

    @Override
    public final void run() {
        int i = this.kind;
        AudioSource audioSource = this.source;
        // Kind 0 picks f; every other value, negatives included, falls to k.
        switch (i) {
            case 0:
                AudioSource.f(audioSource);
                return;
            default:
                AudioSource.k(audioSource);
                return;
        }
    }
}
