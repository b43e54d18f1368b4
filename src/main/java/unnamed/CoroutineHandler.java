/*
 * Three-argument function that casts its arguments to the expected types and forwards them, with
 * the stored target, to one of four coroutine library handlers picked by the selector set at
 * construction. Selectors 0 and 2 treat the first argument as a select instance, while 1 and the
 * default treat it as a Throwable and the third as a coroutine context.
 */
package unnamed;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.selects.SelectInstance;
import kotlinx.coroutines.sync.MutexImpl;
import kotlinx.coroutines.sync.SemaphoreAndMutexImpl;

public final class CoroutineHandler implements Function3 {
    public final int selector;
    public final Object target;

    public CoroutineHandler(Object obj, int i) {
        this.selector = i;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        int i = this.selector;
        Object obj4 = this.target;
        switch (i) {
            case 0:
                return BufferedChannel.b((BufferedChannel) obj4, (SelectInstance) obj, obj2, obj3);
            case 1:
                return CancellableContinuationImpl.a((Function1) obj4, (Throwable) obj, obj2, (CoroutineContext) obj3);
            case 2:
                return MutexImpl.b((MutexImpl) obj4, (SelectInstance) obj, obj2, obj3);
            // Every selector above 2 lands here, where the second argument must be Unit or the
            // cast throws ClassCastException.
            default:
                return SemaphoreAndMutexImpl.a((SemaphoreAndMutexImpl) obj4, (Throwable) obj, (Unit) obj2, (CoroutineContext) obj3);
        }
    }
}
