/*
 * IntConsumer that feeds each int to one of two pack200 sinks. Type 0 appends it as a band coding
 * specifier on a SegmentHeader, and any other type adds it to an IntList. A context that does not
 * match its type fails with ClassCastException on the first value.
 */
package unnamed;

import java.util.function.IntConsumer;

import org.apache.commons.compress.harmony.pack200.IntList;
import org.apache.commons.compress.harmony.pack200.SegmentHeader;

public final class IntAppender implements IntConsumer {
    public final Object context;
    public final int type;

    public IntAppender(Object target, int type) {
        this.type = type;
        this.context = target;
    }

    @Override
    public final void accept(int i) {
        switch (this.type) {
            case 0:
                ((SegmentHeader) this.context).appendBandCodingSpecifier(i);
                return;
            default:
                ((IntList) this.context).add(i);
                return;
        }
    }
}
