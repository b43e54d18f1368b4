/*
 * Immutable int holder with shared instances for 0 to 3; equals is not overridden, so holders
 * compare by identity.
 */
package unnamed;

public final class IntConstant {
    public static final IntConstant ZERO = new IntConstant(0);
    public static final IntConstant ONE = new IntConstant(1);
    public static final IntConstant TWO = new IntConstant(2);
    public static final IntConstant THREE = new IntConstant(3);
    public final int value;

    public IntConstant(int i) {
        this.value = i;
    }
}
