/*
 * Defers work on a picture-taking manager. Mode 0 issues its next request, and any other mode
 * passes the manager to the static b.
 */
package unnamed;

import androidx.camera.core.imagecapture.TakePictureManagerImpl;

public final class TakePictureRunnable implements Runnable {
    public final int mode;
    public final TakePictureManagerImpl manager;

    public TakePictureRunnable(TakePictureManagerImpl manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.manager.issueNextRequest();
                return;
            default:
                TakePictureManagerImpl.b(this.manager);
        }
    }
}
