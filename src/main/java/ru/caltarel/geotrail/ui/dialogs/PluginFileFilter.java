package ru.caltarel.geotrail.ui.dialogs;

import java.io.File;
import java.io.FileFilter;

/**
 * Holds no state, so one instance can be shared; acceptance rests only on isJsonFile.
 */
public final class PluginFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return PluginManagerDialogFragment$handleImportedUri$1$result$1.isJsonFile(file);
    }
}
