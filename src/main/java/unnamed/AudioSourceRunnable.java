/*
 * Lets one of two static AudioSource helpers run later as a Runnable. run passes the stored source
 * and flag to the helper chosen by kind.
 */
package unnamed;

import androidx.camera.video.internal.audio.AudioSource;

public final class AudioSourceRunnable implements Runnable {
    public final int kind;
    public final boolean enabled;
    public final AudioSource source;

    public AudioSourceRunnable(AudioSource audioSource, boolean z, int i) {
        this.kind = i;
        this.source = audioSource;
        this.enabled = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        boolean z = this.enabled;
        AudioSource audioSource = this.source;
        // Kind 0 selects the first helper. Every other value, not only 1, falls to the default
        // branch.
        switch (i) {
            case 0:
                AudioSource.d(audioSource, z);
                return;
            default:
                AudioSource.j(audioSource, z);
                return;
        }
    }
}
