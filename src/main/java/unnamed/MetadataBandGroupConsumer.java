/*
 * Consumer that passes each string it receives, together with the stored MetadataBandGroup, to one
 * of seven static handlers on that group, picked by the selector fixed at construction. A single
 * class can thus feed strings into whichever group handler a loop or forEach call needs.
 */
package unnamed;

import java.util.function.Consumer;

import org.apache.commons.compress.harmony.pack200.MetadataBandGroup;

public final class MetadataBandGroupConsumer implements Consumer {
    public final int selector;
    public final MetadataBandGroup group;

    public MetadataBandGroupConsumer(MetadataBandGroup metadataBandGroup, int i) {
        this.selector = i;
        this.group = metadataBandGroup;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.selector;
        MetadataBandGroup metadataBandGroup = this.group;
        // A non-String argument throws ClassCastException here, before any handler runs.
        String str = (String) obj;
        switch (i) {
            case 0:
                MetadataBandGroup.d(metadataBandGroup, str);
                return;
            case 1:
                MetadataBandGroup.e(metadataBandGroup, str);
                return;
            case 2:
                MetadataBandGroup.i(metadataBandGroup, str);
                return;
            case 3:
                MetadataBandGroup.g(metadataBandGroup, str);
                return;
            case 4:
                MetadataBandGroup.j(metadataBandGroup, str);
                return;
            case 5:
                MetadataBandGroup.k(metadataBandGroup, str);
                return;
            default:
                MetadataBandGroup.f(metadataBandGroup, str);
                return;
        }
    }
}
