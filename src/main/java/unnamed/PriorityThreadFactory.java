/*
 * ThreadFactory that passes the stored priority, the wrapped delegate factory and each runnable to
 * AndroidThreads.c, and returns the thread that call builds.
 */
package unnamed;

import androidx.camera.camera2.pipe.core.AndroidThreads;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate;
    public final int priority;

    public PriorityThreadFactory(ThreadFactory delegate, int priority) {
        this.priority = priority;
        this.delegate = delegate;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        return AndroidThreads.c(priority, delegate, runnable);
    }
}
