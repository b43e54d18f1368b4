/*
 * Zero-argument function bound to a plugin-generated serial descriptor. It returns the result of
 * one of three static descriptor methods, chosen by the stored action code. Code 0 calls d, code 1
 * calls c, and any other code calls b, each with the bound descriptor as its only argument.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;

public final class SerialDescriptorAccessor implements Function0 {
    public final int action;
    public final PluginGeneratedSerialDescriptor descriptor;

    public SerialDescriptorAccessor(PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor, int i) {
        this.action = i;
        this.descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.action;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = this.descriptor;
        switch (i) {
            case 0:
                return PluginGeneratedSerialDescriptor.d(pluginGeneratedSerialDescriptor);
            case 1:
                return PluginGeneratedSerialDescriptor.c(pluginGeneratedSerialDescriptor);
            default:
                return PluginGeneratedSerialDescriptor.b(pluginGeneratedSerialDescriptor);
        }
    }
}
