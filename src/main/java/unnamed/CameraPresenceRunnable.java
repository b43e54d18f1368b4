/*
 * A Runnable that, when run, calls one of two static CameraPresenceProvider methods with the
 * stored provider, chosen by the selector fixed at construction.
 */
package unnamed;

public final class CameraPresenceRunnable implements Runnable {
    public final int selector;

    public final androidx.camera.core.impl.CameraPresenceProvider provider;

    public CameraPresenceRunnable(final androidx.camera.core.impl.CameraPresenceProvider provider, final int partitionIndex) {
        this.selector = partitionIndex;
        this.provider = provider;
    }

    @Override
    public final void run() {
        final int selector = this.selector;
        final androidx.camera.core.impl.CameraPresenceProvider provider = this.provider;
        // Selector 0 calls f; any other value, including negatives, calls l.
        switch (selector) {
            default -> androidx.camera.core.impl.CameraPresenceProvider.l(provider);
            case 0 -> androidx.camera.core.impl.CameraPresenceProvider.f(provider);
        }
    }
}
