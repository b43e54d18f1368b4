/*
 * Wraps one of two SealedClassSerializer static builders as a one-argument Kotlin function that
 * fills in a ClassSerialDescriptorBuilder; kind 0 picks a, and any other value picks b.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

import kotlinx.serialization.SealedClassSerializer;
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;

public final class SealedDescriptorFunction implements Function1 {
    public final int kind;
    public final SealedClassSerializer thisRef;

    public SealedDescriptorFunction(SealedClassSerializer sealedClassSerializer, int i) {
        this.kind = i;
        this.thisRef = sealedClassSerializer;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The argument must be a ClassSerialDescriptorBuilder; the helper's result is
                // returned unchanged.
                return SealedClassSerializer.a(this.thisRef, (ClassSerialDescriptorBuilder) obj);
            default:
                return SealedClassSerializer.b(this.thisRef, (ClassSerialDescriptorBuilder) obj);
        }
    }
}
