/*
 * One-argument function holding a key serializer and a value serializer fixed at construction.
 * invoke passes both, plus the ClassSerialDescriptorBuilder it receives, to a static helper chosen
 * by type.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;
import kotlinx.serialization.internal.MapEntrySerializer;
import kotlinx.serialization.internal.PairSerializer;

public final class SerializerFunction implements Function1 {
    public final int type;

    /**
     * In both branches keySerializer is passed first and valueSerializer second.
     */
    public final KSerializer keySerializer;
    public final KSerializer valueSerializer;

    public SerializerFunction(KSerializer KSerializer, KSerializer KSerializer2, int i) {
        this.type = i;
        this.keySerializer = KSerializer;
        this.valueSerializer = KSerializer2;
    }

    @Override
    public final Object invoke(Object p0) {
        // Type 0 goes to MapEntrySerializer.a and every other value to PairSerializer.a; the
        // argument must be a ClassSerialDescriptorBuilder or the cast throws.
        return switch (type) {
            case 0 -> {
                KSerializer valueSerializer = this.valueSerializer;
                ClassSerialDescriptorBuilder buildSerialDescriptor = (ClassSerialDescriptorBuilder) p0;
                yield MapEntrySerializer.a(keySerializer, valueSerializer, buildSerialDescriptor);
            }
            default -> {
                KSerializer valueSerializer = this.valueSerializer;
                ClassSerialDescriptorBuilder buildSerialDescriptor = (ClassSerialDescriptorBuilder) p0;
                yield PairSerializer.a(keySerializer, valueSerializer, buildSerialDescriptor);
            }
        };
    }
}
