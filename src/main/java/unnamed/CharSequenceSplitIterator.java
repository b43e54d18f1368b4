/*
 * Holds the state for splitting a character sequence: the text, a matcher, a scan offset starting
 * at 0 and a limit starting at Integer.MAX_VALUE.
 */
package unnamed;

public final class CharSequenceSplitIterator extends BaseIterator {
    public int offset = 0;
    public final CharMatcher matcher;
    public int limit;
    public final CharSequence sequence;
    public final MetadataRowHandler splitter;

    public CharSequenceSplitIterator(MetadataRowHandler metadataRowHandler, MetadataRowHandler metadataRowHandler2, CharSequence charSequence) {
        this.splitter = metadataRowHandler;
        this.state = IteratorState.NOT_READY;
        // Throws ClassCastException if the second handler's matcher is not a CharMatcher.
        this.matcher = (CharMatcher) metadataRowHandler2.matcher;
        this.limit = Integer.MAX_VALUE;
        this.sequence = charSequence;
    }
}
