/*
 * Value type holding two long timestamps, compared and hashed by both fields.
 */
package unnamed;

public final class Mp4TimestampImpl implements MetadataWrapper {
    public final long creationTime;
    public final long modificationTime;

    public Mp4TimestampImpl(long creationTime, long modificationTime) {
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false.
        if (!(other instanceof Mp4TimestampImpl)) {
            return false;
        }
        Mp4TimestampImpl timestamp = (Mp4TimestampImpl) other;
        return this.creationTime == timestamp.creationTime && this.modificationTime == timestamp.modificationTime;
    }

    @Override
    public int hashCode() {
        long creationTime = this.creationTime;
        long modificationTime = this.modificationTime;
        // Equals (31 * (31 * 17 + hc) + hm) * 31, where each long hash folds the high and low 32
        // bits by XOR. With both times at 0 this gives 16337 * 31 = 506447.
        return ((int) (modificationTime >>> 32 ^ modificationTime) + ((int) (creationTime ^ creationTime >>> 32) + 527) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Mp4Timestamp: creation time=");
        sb.append(this.creationTime);
        sb.append(", modification time=");
        return ErrorLogger.appendWithSuffix(sb, this.modificationTime, ", timescale=-1");
    }
}
