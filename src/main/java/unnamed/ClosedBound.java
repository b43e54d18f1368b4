/*
 * Cut whose inherited endpoint is written with bracket characters when range bounds are appended;
 * its hash is the endpoint's hash alone.
 */
package unnamed;

public final class ClosedBound extends Cut {
    private static final long serialVersionUID = 0;

    @Override
    public final void appendLowerBound(StringBuilder sb) {
        // For an endpoint of 3 this appends "[3", and the upper form below appends "3)".
        sb.append('[').append(endpoint);
    }

    @Override
    public final void appendUpperBound(StringBuilder sb) {
        sb.append(endpoint).append(')');
    }

    @Override
    public int hashCode() {
        return endpoint.hashCode();
    }

    @Override
    public final String toString() {
        return "\\" + endpoint + "/";
    }

    public ClosedBound(Comparable comparable) {
        super(comparable);
    }

}
