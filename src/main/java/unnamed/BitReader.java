/*
 * Reads a byte array as a bit stream, most significant bit first. It tracks a byte index plus a
 * bit offset of 0 to 7 within that byte. After every move it checks that the cursor lies before
 * limit, or exactly at limit on a byte boundary. There is no constructor, so callers assign data
 * and limit directly before reading.
 */
package unnamed;

public final class BitReader {
    public byte[] data;
    public int bytePosition;
    public int bitPosition;
    public int limit;

    public final void checkInvariant() {
        Assertions.checkState(this.bytePosition >= 0 && (this.bytePosition < this.limit
            || (this.bytePosition == this.limit && this.bitPosition == 0)));
    }

    public final boolean readBoolean() {
        boolean returnValue = (this.data[this.bytePosition] & (0x80 >> this.bitPosition)) != 0;
        this.advanceBit();
        return returnValue;
    }

    /**
     * Adds numBits to the bit offset. While the offset passes 8 it takes whole bytes shifted into
     * place, then ORs in the top bits of the last byte and masks to numBits. Example: offset 6 and
     * numBits 4 give 10, byte 0's low 2 bits shift left by 2, the offset becomes 2, and the next
     * byte's top 2 bits fill the rest.
     */
    public final int readBits(int numBits) {
        byte[] data = this.data;
        if (numBits == 0) {
            return 0;
        }
        int returnValue = 0;
        this.bitPosition += numBits;
        while (this.bitPosition > 8) {
            this.bitPosition -= 8;
            returnValue |= (data[this.bytePosition++] & 0xFF) << this.bitPosition;
        }
        returnValue |=
            ((data[this.bytePosition] & 0xFF)
                >> (8 - this.bitPosition));
        returnValue &= 0xFFFFFFFF >>> (32 - numBits);
        // An offset of exactly 8 means the read ended on a byte boundary, so the cursor steps to
        // the next byte to keep the offset within 0 to 7.
        if (this.bitPosition == 8) {
            this.bitPosition = 0;
            this.bytePosition++;
        }
        this.checkInvariant();
        return returnValue;
    }

    public final void advanceBit() {
        this.bitPosition++;
        if (this.bitPosition == 8) {
            this.bitPosition = 0;
            this.bytePosition++;
        }
        this.checkInvariant();
    }

    /**
     * Splits numBits into whole bytes and leftover bits, and rolls a carry past 7 into the next
     * byte. Example: offset 5 plus 11 bits skips one byte, reaches offset 8, and normalizes to the
     * following byte at offset 0.
     */
    public final void skipBits(int numBits) {
        int numBytes = numBits / 8;
        this.bytePosition += numBytes;
        this.bitPosition += numBits - (numBytes * 8);
        if (this.bitPosition > 7) {
            this.bytePosition++;
            this.bitPosition -= 8;
        }
        this.checkInvariant();
    }

    /**
     * Valid only on a byte boundary; anywhere else checkState fails.
     */
    public int getBytePosition() {
        Assertions.checkState(this.bitPosition == 0);
        return this.bytePosition;
    }

    /**
     * Returns the current position of the reader in bits.
     */
    public int getPosition() {
        return this.bytePosition * 8 + this.bitPosition;
    }

    /**
     * Inverse of getPosition: bit position 19 becomes byte 2, bit 3.
     */
    public void setPosition(int position) {
        this.bytePosition = position / 8;
        this.bitPosition = position - (this.bytePosition * 8);
        this.checkInvariant();
    }
}
