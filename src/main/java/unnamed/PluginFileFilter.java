/*
 * FileFilter that accepts a file exactly when PluginLoader.isPluginFile returns true.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

import ru.caltarel.geotrail.plugin.PluginLoader;

public final class PluginFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return PluginLoader.isPluginFile(file);
    }
}
