/*
 * A FileFilter that accepts a file exactly when PluginLoader.isJsonFile returns true for it.
 */
package ru.caltarel.geotrail.ui.dialogs;

import java.io.File;
import java.io.FileFilter;

import ru.caltarel.geotrail.plugin.PluginLoader;

public final class PluginFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return PluginLoader.isJsonFile(file);
    }
}
