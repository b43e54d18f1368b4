/*
 * BiFunction that casts its two arguments to the types the chosen method takes and forwards them
 * to one of two static methods selected by kind.
 */
package unnamed;

import java.util.function.BiFunction;

import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.harmony.pack200.CPClass;
import org.apache.commons.compress.harmony.pack200.CpBands;

public final class IntegerPairFunction implements BiFunction {
    public final int kind;

    public IntegerPairFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object first, Object second) {
        // Kind 0 passes a CPClass and an Integer to CpBands.g; any other kind passes two Integers
        // to ZipArchiveOutputStream.a. Arguments of other types throw ClassCastException.
        switch (kind) {
            case 0: {
                CPClass cls = (CPClass) first;
                Integer bcCount = (Integer) second;
                return CpBands.g(cls, bcCount);
            }
            default: {
                Integer currentPos = (Integer) first;
                Integer extraLength = (Integer) second;
                return ZipArchiveOutputStream.a(currentPos, extraLength);
            }
        }
    }
}
