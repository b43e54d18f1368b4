/*
 * Marks the point above every value, the open upper end of a range with no upper bound. It has no
 * endpoint, so asking for one or describing it as a lower bound throws. Deserialization resolves
 * to one shared instance, and compareTo and compareToCut check identity, so this cut ranks after
 * every other cut and equals only itself.
 */
package unnamed;

public final class AboveAll extends Cut {
    private static final long serialVersionUID = 0;
    private static final AboveAll INSTANCE = new AboveAll("");

    public AboveAll(Comparable endpoint) {
        super(endpoint);
    }

    @Override
    public final Comparable lowerBound() {
        throw new IllegalStateException("range unbounded on this side");
    }

    @Override
    public final void describeAsLowerBound(StringBuilder sb) {
        throw new AssertionError();
    }

    @Override
    public final void describeAsUpperBound(StringBuilder sb) {
        sb.append("+∞)");
    }

    @Override
    public final int compareTo(Object o) {
        return (Cut) o == this ? 0 : 1;
    }

    @Override
    public final String toString() {
        return "+∞";
    }

    private Object readResolve() {
        return INSTANCE;
    }

    public static AboveAll getInstance() {
        return INSTANCE;
    }

    @Override
    public final int compareToCut(Cut o) {
        return o == this ? 0 : 1;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
