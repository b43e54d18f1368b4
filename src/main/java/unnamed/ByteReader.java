/*
 * Reads over a byte array with a movable position and limit; a flag shared by the whole process
 * decides whether checkBytesAvailable enforces that enough bytes remain.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ByteReader {
    /**
     * Shared by every reader, so setShouldEnforceLimitOnLegacyMethods changes all instances at
     * once.
     */
    public static final AtomicBoolean enforceLimits;
    static {
        CollectionUtils.setOf(5, StandardCharsets.US_ASCII, StandardCharsets.UTF_8, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_16LE);
        enforceLimits = new AtomicBoolean();
    }

    public final byte[] data;
    public int limit;
    public int position;

    public final void checkBytesAvailable(int i) {
        // Bytes left are clamped at 0; for example limit 10, position 7 and 5 needed leaves 3, so
        // the failure path runs.
        if (!enforceLimits.get() || Math.max(this.limit - this.position, 0) >= i) {
            return;
        }
        ErrorUtils.fail(ErrorLogger.surround(i, "bytesNeeded= ", ", bytesLeft="), Math.max(this.limit - this.position, 0));
    }

    public static void setShouldEnforceLimitOnLegacyMethods(boolean z) {
        enforceLimits.set(z);
    }

    public ByteReader(byte[] bArr) {
        this.data = bArr;
        this.limit = bArr.length;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Position is left as it is, so it can end up past a lowered limit; the clamp in
     * checkBytesAvailable then counts 0 bytes left.
     */
    public void setLimit(int i) {
        AtomicFieldUpdater.checkArgument(i >= 0 && i <= this.data.length);
        this.limit = i;
    }

    public void setPosition(int i) {
        AtomicFieldUpdater.checkArgument(i >= 0 && i <= this.limit);
        this.position = i;
    }
}
