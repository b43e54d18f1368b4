/*
 * Provides the updater operations on FutureState and WaiterNode as plain field accesses. Each
 * compare-and-set locks the FutureState, compares one field by reference, and replaces it only on
 * a match. It returns whether the swap happened. Waiter node links and threads are written without
 * any lock.
 */
package unnamed;

// Compare-and-set helpers that rely on the future's monitor instead of atomic field updaters.
public final class CasStateUpdater extends AtomicFieldUpdater {
    @Override
    public final void setNext(WaiterNode waiterNode, WaiterNode waiterNode2) {
        waiterNode.next = waiterNode2;
    }

    @Override
    public final void setThread(WaiterNode waiterNode, Thread thread) {
        waiterNode.thread = thread;
    }

    @Override
    public final boolean casExpectedNode(FutureState futureState, ExpectedNode expectedNode, ExpectedNode expectedNode2) {
        // All three compare-and-set methods lock the same FutureState monitor, so they exclude
        // each other even across different fields.
        synchronized (futureState) {
            // The comparison is by identity, so an equal but distinct object counts as a mismatch
            // and false is returned.
            if (futureState.expectedNode != expectedNode) {
                return false;
            }
            futureState.expectedNode = expectedNode2;
            return true;
        }
    }

    @Override
    public final boolean casValue(FutureState futureState, Object obj, Object obj2) {
        synchronized (futureState) {
            if (futureState.value != obj) {
                return false;
            }
            futureState.value = obj2;
            return true;
        }
    }

    @Override
    public final boolean casWaiterNode(FutureState futureState, WaiterNode waiterNode, WaiterNode waiterNode2) {
        synchronized (futureState) {
            if (futureState.waiterNode != waiterNode) {
                return false;
            }
            futureState.waiterNode = waiterNode2;
            return true;
        }
    }
}
