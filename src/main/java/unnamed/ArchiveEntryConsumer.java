/*
 * Adapts a Lister to IoConsumer by sending each accepted entry to one of two static Lister
 * helpers, picked by the mode given at construction.
 */
package unnamed;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.Lister;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;

public final class ArchiveEntryConsumer implements IoConsumer {
    public final Lister lister;
    public final int mode;

    public ArchiveEntryConsumer(Lister lister, int mode) {
        this.mode = mode;
        this.lister = lister;
    }

    @Override
    public final void accept(Object entry) {
        int mode = this.mode;
        Lister lister = this.lister;
        // Mode 0 accepts any ArchiveEntry, but every other mode casts to ZipArchiveEntry, so a
        // non-zip entry throws ClassCastException there.
        switch (mode) {
            case 0:
                Lister.c(lister, (ArchiveEntry) entry);
                return;
            default:
                Lister.b(lister, (ZipArchiveEntry) entry);
                return;
        }
    }
}
