/*
 * Cut that writes its endpoint as open when it is a lower bound and as closed when it is an upper
 * bound: endpoint 5 prints "(5" as a lower bound and "5]" as an upper bound.
 */
package unnamed;

public final class OpenBoundedCut extends Cut {
    private static final long serialVersionUID = 0;

    @Override
    public final void describeAsLowerBound(StringBuilder sb) {
        sb.append('(').append(this.endpoint);
    }

    @Override
    public final void describeAsUpperBound(StringBuilder sb) {
        sb.append(this.endpoint).append(']');
    }

    @Override
    public int hashCode() {
        // The bitwise complement always differs from the endpoint's own hash, since ~x never
        // equals x.
        return ~this.endpoint.hashCode();
    }

    @Override
    public final String toString() {
        return "/" + this.endpoint + "\\";
    }

    public OpenBoundedCut(Comparable comparable) {
        super(comparable);
    }
}
