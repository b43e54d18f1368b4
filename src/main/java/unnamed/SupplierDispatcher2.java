/*
 * Function0 that returns the list it was constructed with.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class SupplierDispatcher2 implements Function0 {
    public final int kind;
    public final List items;

    public SupplierDispatcher2(List items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        // The switch has only a default branch, so every kind returns the same list reference.
        switch (kind) {
            default: {
                return items;
            }
        }
    }
}
