/*
 * Routes each submitted runnable by kind. Kind 0 goes to AndroidDns.c and kinds 1 and 2 go to two
 * different ArchTaskExecutor helpers. Any other value runs the task at once on the calling thread.
 */
package unnamed;

import androidx.arch.core.executor.ArchTaskExecutor;

import java.util.concurrent.Executor;

import okhttp3.android.AndroidDns;

public final class ExecutorDispatcher implements Executor {
    public final int kind;

    public ExecutorDispatcher(int i) {
        this.kind = i;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        int i = this.kind;
        if (i == 0) {
            AndroidDns.c(runnable);
        } else if (i == 1) {
            ArchTaskExecutor.a(runnable);
        } else if (i != 2) {
            runnable.run();
        } else {
            ArchTaskExecutor.b(runnable);
        }
    }
}
