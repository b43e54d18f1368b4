/*
 * Waiter list node whose default constructor records the calling thread through AbstractFuture's
 * helper; SENTINEL uses the threadless constructor.
 */
package unnamed;

public final class WaiterNode {
    public static final WaiterNode SENTINEL = new WaiterNode(0);

    public volatile WaiterNode next;
    public volatile Thread thread;

    public WaiterNode() {
        AbstractFuture.helper.setThread(this, Thread.currentThread());
    }

    // creates a node without a thread
    public WaiterNode(int i) {
    }
}
