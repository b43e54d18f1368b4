/*
 * One Consumer class standing in for eight different callbacks. The constructor stores a context
 * object and a type, and each accept casts the context and the element to the types its branch
 * expects before passing them on. Types 0 to 6 pick fixed targets and every other type goes to the
 * ZipFile branch. Because the casts happen per element, a mismatched context or element shows up
 * as ClassCastException on the first accept, not at construction.
 */
package unnamed;

import android.location.Location;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.compress.archivers.Lister;
import org.apache.commons.compress.archivers.dump.DumpArchiveEntry;
import org.apache.commons.compress.archivers.dump.DumpArchiveInputStream;
import org.apache.commons.compress.archivers.sevenz.SevenZMethodConfiguration;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.harmony.pack200.CPSignature;
import org.apache.commons.compress.harmony.pack200.CpBands;
import org.apache.commons.compress.harmony.unpack200.bytecode.CodeAttribute;
import org.apache.commons.compress.harmony.unpack200.bytecode.ExceptionTableEntry;

public final class DispatchingConsumer implements Consumer {
    public final Object context;
    public final int type;

    public DispatchingConsumer(Object callback, int type) {
        this.type = type;
        this.context = callback;
    }

    @Override
    public final void accept(Object i) {
        // Each branch returns right after its call, so no branch falls through into the next.
        switch (this.type) {
            case 0:
                CodeAttribute.e((List) this.context, (ExceptionTableEntry) i);
                return;
            case 1:
                CpBands.h((CpBands) this.context, (CPSignature) i);
                return;
            case 2:
                DumpArchiveInputStream.a((DumpArchiveInputStream) this.context, (DumpArchiveEntry) i);
                return;
            case 3:
                ((ArchiveEntryConsumer) this.context).accept(i);
                return;
            case 4:
                Lister.a((Lister) this.context, (TarArchiveEntry) i);
                return;
            case 5:
                ((androidx.core.util.Consumer) this.context).accept((Location) i);
                return;
            case 6:
                ((LinkedList) this.context).addLast((SevenZMethodConfiguration) i);
                return;
            default:
                ZipFile.a((ZipFile) this.context, (ZipArchiveEntry) i);
        }
    }
}
