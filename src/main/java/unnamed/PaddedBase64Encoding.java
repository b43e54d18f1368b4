/*
 * Base64 encoder over a 64-character alphabet padded with '='; encodeBlock writes whole three-byte
 * groups itself and passes any one or two leftover bytes to encodeChunk.
 */
package unnamed;

import java.io.IOException;

public final class PaddedBase64Encoding extends StandardEncoding {
    public PaddedBase64Encoding(String characterSet, String chars) {
        super(new Alphabet(characterSet, chars.toCharArray()), '=');
        Preconditions.checkArgument(chars.length() == 64);
    }

    @Override
    public final void encodeBlock(StringBuilder target, byte[] bytes, int len) throws IOException {
        int i = 0;
        Preconditions.checkPositionIndexes(0, len, bytes.length);
        int bitBuffer = len;
        // three input bytes become four output characters
        while (bitBuffer >= 3) {
            // Masking with 0xff stops negative bytes from sign-extending; bytes 0x4D 0x61 0x6E
            // form a 24-bit value that splits into 6-bit indexes 19, 22, 5 and 46.
            int bits = (bytes[i] & 0xff) << 16 | (bytes[i + 1] & 0xff) << 8 | bytes[i + 2] & 0xff;
            char[] alphabet = this.alphabet.chars;
            target.append(alphabet[bits >>> 18]);
            target.append(alphabet[(bits >>> 12) & 63]);
            target.append(alphabet[(bits >>> 6) & 63]);
            target.append(alphabet[bits & 63]);
            i += 3;
            bitBuffer -= 3;
        }
        if (i < len) {
            encodeChunk(target, bytes, i, len - i);
        }
    }
}
