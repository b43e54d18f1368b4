/*
 * Three-argument callback that binds an element, a BufferedChannel and a SelectInstance, then
 * forwards them with the call's arguments to BufferedChannel.c.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.channels.BufferedChannel;
import kotlinx.coroutines.selects.SelectInstance;

public final class ChannelSelectHandler implements Function3 {
    public final Object element;
    public final BufferedChannel channel;
    public final SelectInstance select;

    public ChannelSelectHandler(BufferedChannel bufferedChannel, SelectInstance selectInstance, Object element) {
        this.element = element;
        this.channel = bufferedChannel;
        this.select = selectInstance;
    }

    @Override
    public final Object invoke(Object cause, Object value, Object context) {
        // The arguments are cast in order to Throwable, left as is, and cast to CoroutineContext;
        // a mismatched type throws ClassCastException.
        return BufferedChannel.c(this.element, this.channel, this.select, (Throwable) cause, value, (CoroutineContext) context);
    }
}
