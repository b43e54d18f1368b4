/*
 * Metadata value for an image rotation. The constructor's argument check rejects every value
 * except 0, 90, 180 and 270 degrees.
 */
package unnamed;

public final class Orientation implements MetadataWrapper {
    public final int degrees;

    public Orientation(int i) {
        AtomicFieldUpdater.checkArgument("Unsupported orientation", i == 0 || i == 90 || i == 180 || i == 270);
        this.degrees = i;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Orientation)) {
            return false;
        }
        return this.degrees == ((Orientation) obj).degrees;
    }

    @Override
    public int hashCode() {
        // For example, 90 gives 90 + 527 = 617, since an Integer's hash is its value.
        return Integer.valueOf(this.degrees).hashCode() + 527;
    }

    @Override
    public final String toString() {
        return "Orientation= " + this.degrees;
    }
}
