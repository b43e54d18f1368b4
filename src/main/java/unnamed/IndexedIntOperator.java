/*
 * IntUnaryOperator over a captured target; what the target means depends on kind.
 */
package unnamed;

import java.util.function.IntUnaryOperator;

import org.apache.commons.compress.harmony.pack200.BandSet;

public final class IndexedIntOperator implements IntUnaryOperator {
    public final Object target;
    public final int kind;

    public IndexedIntOperator(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int applyAsInt(int operand) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            // Kind 0 gives the operand to the helper for its side effect and returns the operand
            // unchanged, so 5 maps to 5.
            case 0:
                IntConsumerHelper.accept((IntConsumerHelper) target, operand);
                return operand;
            // Any other kind needs a long[] target and returns the int that BandSet.b computes.
            default:
                return BandSet.b((long[]) target, operand);
        }
    }
}
