package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.SerializersCacheKt;

import okhttp3.Handshake;

public final class SupplierDispatcher2 implements Function0 {
    public final int kind;
    public final List items;

    public SupplierDispatcher2(List items, int kind) {
        this.kind = kind;
        this.items = items;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                Handshake.Companion companion = null;
                return companion.b(items);
            }
            case 1: {
                Handshake.Companion companion = null;
                return companion.a(items);
            }
            case 2: {
                return SerializersCacheKt.c(items);
            }
            case 3: {
                return SerializersCacheKt.f(items);
            }
            default: {
                return items;
            }
        }
    }
}
