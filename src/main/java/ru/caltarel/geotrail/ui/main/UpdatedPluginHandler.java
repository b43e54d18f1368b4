/*
 * Maps a PluginLoader.UpdatedPlugin to whatever formatUpdatedPlugin returns for it; any other
 * argument type throws ClassCastException.
 */
package ru.caltarel.geotrail.ui.main;

import kotlin.jvm.functions.Function1;

import ru.caltarel.geotrail.plugin.PluginLoader;

public final class UpdatedPluginHandler implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return MainActivity$initDatabaseAndContinue$1$2.formatUpdatedPlugin((PluginLoader.UpdatedPlugin) obj);
    }
}
