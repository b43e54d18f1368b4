/*
 * Deferred supplier that, when invoked, calls one of two static ThreadConfigModule methods with
 * the stored module and camera pipe lifetime and returns the result; the selector fixed at
 * construction picks which method. Each invoke repeats the call, so nothing is cached here.
 */
package unnamed;

import androidx.camera.camera2.pipe.config.ThreadConfigModule;
import androidx.camera.camera2.pipe.internal.CameraPipeLifetime;

import kotlin.jvm.functions.Function0;

public final class ThreadConfigSupplier implements Function0 {
    public final int selector;
    public final ThreadConfigModule module;
    public final CameraPipeLifetime lifetime;

    public ThreadConfigSupplier(ThreadConfigModule threadConfigModule, CameraPipeLifetime cameraPipeLifetime, int i) {
        this.selector = i;
        this.module = threadConfigModule;
        this.lifetime = cameraPipeLifetime;
    }

    @Override
    public final Object invoke() {
        int i = this.selector;
        CameraPipeLifetime cameraPipeLifetime = this.lifetime;
        ThreadConfigModule threadConfigModule = this.module;
        switch (i) {
            case 0:
                return ThreadConfigModule.f(threadConfigModule, cameraPipeLifetime);
            default:
                return ThreadConfigModule.a(threadConfigModule, cameraPipeLifetime);
        }
    }
}
