/*
 * Int-indexed element source over either an int array or a ClassBands, each paired with a names
 * array. The constructor used fixes which static helper receives the index in apply.
 */
package unnamed;

import java.util.function.IntFunction;

import org.apache.commons.compress.harmony.pack200.ClassBands;
import org.apache.commons.compress.harmony.unpack200.BandSet;

public final class BandElementFunction implements IntFunction {
    public final int kind;
    public final Object source;
    public final String[] names;

    public BandElementFunction(int[] values, String[] names) {
        this.kind = 0;
        this.names = names;
        this.source = values;
    }

    public BandElementFunction(ClassBands classBands, String[] names) {
        this.kind = 1;
        this.source = classBands;
        this.names = names;
    }

    @Override
    public final Object apply(int index) {
        int kind = this.kind;
        String[] names = this.names;
        Object source = this.source;
        // Kind 1 is set only with a ClassBands and kind 0 only with an int array, so the casts
        // below always match the constructor that was used.
        if (kind != 0) {
            return ClassBands.e((ClassBands) source, names, index);
        }
        return BandSet.b(names, (int[]) source, index);
    }
}
