/*
 * Holds a URL together with an int index and a long size in final fields.
 */
package unnamed;

import java.net.URL;

public final class UrlEntry {
    public final long size;
    public final int index;
    public final URL url;

    public UrlEntry(int index, URL url, long size) {
        this.index = index;
        this.url = url;
        this.size = size;
    }
}
