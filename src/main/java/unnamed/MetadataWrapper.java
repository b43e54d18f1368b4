/*
 * Optional metadata accessors. Both defaults return null until an implementer overrides them.
 */
package unnamed;

public interface MetadataWrapper {
    default MetadataFormat getWrappedMetadataFormat() {
        return null;
    }

    default byte[] getWrappedMetadataBytes() {
        return null;
    }
}
