/*
 * Adapts one ArrayList to a Consumer whose effect is picked by kind: removing an IcTuple, adding a
 * Path, passing a File with the list to ZipSplitReadOnlySeekableByteChannel.c, or adding a
 * SeekableByteChannel.
 */
package unnamed;

import java.io.File;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.apache.commons.compress.archivers.zip.ZipSplitReadOnlySeekableByteChannel;
import org.apache.commons.compress.harmony.unpack200.IcTuple;

public final class CollectionConsumer implements Consumer {
    public final ArrayList list;
    public final int kind;

    public CollectionConsumer(ArrayList arrayList, int i) {
        this.kind = i;
        this.list = arrayList;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        int i = this.kind;
        ArrayList arrayList = this.list;
        // Each branch casts obj to its own type, so an object of another type throws
        // ClassCastException. Every kind above 2 takes the default branch.
        switch (i) {
            case 0:
                // ArrayList.remove drops only the first element equal to obj and leaves the list
                // unchanged if none matches.
                arrayList.remove((IcTuple) obj);
                return;
            case 1:
                arrayList.add((Path) obj);
                return;
            case 2:
                ZipSplitReadOnlySeekableByteChannel.c(arrayList, (File) obj);
                return;
            default:
                arrayList.add((SeekableByteChannel) obj);
                return;
        }
    }
}
