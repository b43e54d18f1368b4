/*
 * Adapts the static SieveCache helper b to a four-argument Kotlin function, casting only the last
 * argument to Boolean.
 */
package unnamed;

import androidx.collection.SieveCache;

import kotlin.jvm.functions.Function4;

public final class SieveCacheFunction implements Function4 {
    public SieveCacheFunction() {
    }

    @Override
    public final Object invoke(Object first, Object second, Object third, Object fourth) {
        return SieveCache.b(first, second, third, (Boolean) fourth);
    }
}
