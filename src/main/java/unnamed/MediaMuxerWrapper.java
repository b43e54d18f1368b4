/*
 * Wraps a StreamMuxer that writes either to a file path or to a duplicate of a given file
 * descriptor. Callers can attach location and orientation metadata while writing is false. close
 * shuts the muxer and any duplicated descriptor together. Both constructors build the muxer
 * through createMuxer, which accepts only format 0.
 */
package unnamed;

public final class MediaMuxerWrapper {
    public final StreamMuxer muxer;

    public final java.io.FileDescriptor fileDescriptor;

    public boolean writing;

    public boolean closed;

    public MediaMuxerWrapper(final String path, final int format) throws java.io.FileNotFoundException {
        // The path constructor opens its own stream, so there is no duplicated descriptor for
        // close to release.
        final java.io.FileDescriptor fileDescriptor = null;
        this.fileDescriptor = fileDescriptor;
        this.muxer = createMuxer(new java.io.FileOutputStream(path), format);
    }

    public MediaMuxerWrapper(final java.io.FileDescriptor fileDescriptor, final int format) {
        try {
            // Duplicating gives this wrapper its own descriptor that close can release without
            // closing the caller's. A failure to duplicate is raised through ThrowHelper with the
            // errno cause.
            this.fileDescriptor = android.system.Os.dup(fileDescriptor);
        } catch (android.system.ErrnoException e) {
            ThrowHelper.throwIOExceptionWithCause("Failed to create a copy of FileDescriptor", e);
            throw null;
        }
        this.muxer = createMuxer(new java.io.FileOutputStream(this.fileDescriptor), format);
    }

    public static StreamMuxer createMuxer(java.io.FileOutputStream fileOutputStream, int format) {
        // Any format other than 0 is rejected by checkArgument before a writer is created.
        AtomicFieldUpdater.checkArgument(format == 0);
        StreamWriter wri = new StreamWriter(fileOutputStream);
        return new StreamMuxer(wri);
    }

    public final void close() {
        try {
            // keeps the checked MuxerException catch valid
            if (false) {
                throw (MuxerException) null;
            }
            // The muxer is closed first, while its output descriptor is still open. closed and
            // writing are updated only after both steps succeed.
            this.muxer.close();
            java.io.FileDescriptor fd = this.fileDescriptor;
            if (fd != null) {
                android.system.Os.close(fd);
            }
            this.closed = true;
            this.writing = false;
        } catch (MuxerException | android.system.ErrnoException e) {
            ThrowHelper.throwRuntimeWrapping(e);
        }
    }

    public void setLocation(float latitude, float longitude) {
        // Metadata may be added only while writing is false; otherwise checkState rejects the
        // call.
        AtomicFieldUpdater.checkState(!this.writing);
        LocationMetadata locM = new LocationMetadata(latitude, longitude);
        this.muxer.addMetadata(locM);
    }

    public void setOrientationHint(int degrees) {
        AtomicFieldUpdater.checkState(!this.writing);
        Orientation or = new Orientation(degrees);
        this.muxer.addMetadata(or);
    }
}
