/*
 * Adapts the static ArchiveStreamFactory.f check to IntPredicate by passing each tested int
 * straight to it.
 */
package unnamed;

import java.util.function.IntPredicate;

import org.apache.commons.compress.archivers.ArchiveStreamFactory;

public final class ArchiveFormatPredicate implements IntPredicate {
    @Override
    public final boolean test(int i) {
        return ArchiveStreamFactory.f(i);
    }
}
