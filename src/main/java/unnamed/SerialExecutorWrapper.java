/*
 * Implements Executor by wrapping each submitted Runnable in a RunnableWrapper of kind 0 and
 * handing it to the ExecutorService given at construction.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class SerialExecutorWrapper implements Executor {
    public final Executor executor;

    public SerialExecutorWrapper(ExecutorService executorService) {
        this.executor = executorService;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.executor.execute(new RunnableWrapper(runnable, 0));
    }
}
