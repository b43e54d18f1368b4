/*
 * Defers a decode until invoke is called. It keeps the TaggedDecoder, the deserialization strategy
 * and a value object. Kind 0 calls helper b and every other kind calls helper a, each given those
 * three values. The helper's return value is returned unchanged, so the caller decides when, and
 * whether, decoding happens.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.DeserializationStrategy;
import kotlinx.serialization.internal.TaggedDecoder;

public final class DeferredDecode implements Function0 {
    public final int kind;
    public final TaggedDecoder decoder;
    public final DeserializationStrategy strategy;
    public final Object value;

    public DeferredDecode(TaggedDecoder decoder, DeserializationStrategy strategy, Object value, int kind) {
        this.kind = kind;
        this.decoder = decoder;
        this.strategy = strategy;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Object obj = this.value;
        DeserializationStrategy deserializationStrategy = this.strategy;
        TaggedDecoder taggedDecoder = this.decoder;
        switch (this.kind) {
            case 0:
                return TaggedDecoder.b(taggedDecoder, deserializationStrategy, obj);
            default:
                return TaggedDecoder.a(taggedDecoder, deserializationStrategy, obj);
        }
    }
}
