/*
 * Runs one of three deferred actions chosen by a mode, casting owner and argument to the types
 * that action needs. Mode 0 installs a provider into a deferred holder. Mode 1 adds a provider's
 * value to a lazily built set, or queues the provider until the set exists. Any other mode runs
 * the scheduler service's job-start work with the job parameters.
 */
package unnamed;

import android.app.job.JobParameters;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

public final class SchedulerTaskRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    public final Object argument;

    public SchedulerTaskRunnable(int mode, Object owner, Object argument) {
        this.mode = mode;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                DeferredProvider deferred = (DeferredProvider) this.owner;
                Provider provider = (Provider) this.argument;
                // The holder must still carry its unset sentinel. Otherwise the call fails, so a
                // delegate can be set only once per holder.
                if (deferred.delegate == ProviderSentinels.UNSET) {
                    ProviderHandler handler;
                    // Taking the pending handler, clearing it and setting the delegate all happen
                    // under one lock on the holder.
                    synchronized (deferred) {
                        handler = deferred.pendingHandler;
                        deferred.pendingHandler = null;
                        deferred.delegate = provider;
                    }

                    // getClass() makes this line throw a NullPointerException when no handler was
                    // pending.
                    handler.getClass();
                } else {
                    ErrorThrower.throwIllegalStateMessage("provide() can be called only once.");
                }
                break;
            case 1:
                LazyValueSet lazySet = (LazyValueSet) this.owner;
                Provider valueProvider = (Provider) this.argument;
                synchronized (lazySet) {
                    // A null values set means the values are not built yet, so the provider is
                    // queued. Once the set exists, the provider's value is fetched and added right
                    // away while the lock is held.
                    if (lazySet.values == null) {
                        lazySet.pendingProviders.add(valueProvider);
                    } else {
                        lazySet.values.add(valueProvider.get());
                    }
                    break;
                }
            default:
                // Any mode other than 0 or 1 lands here, with owner as the service and argument as
                // its job parameters.
                JobInfoSchedulerService._lambda$onStartJob$0((JobInfoSchedulerService) this.owner, (JobParameters) this.argument);
        }
    }
}
