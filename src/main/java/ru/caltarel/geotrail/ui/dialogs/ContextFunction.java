/*
 * Defers plugin loading for a stored Context until invoked, then returns the result of
 * PluginLoader.loadAll; the kind only picks the boolean flag passed along.
 */
package ru.caltarel.geotrail.ui.dialogs;

import android.content.Context;

import kotlin.jvm.functions.Function0;

import ru.caltarel.geotrail.plugin.PluginLoader;

public final class ContextFunction implements Function0 {
    public final int kind;
    public final Context context;

    public ContextFunction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        // Kind 0 passes true; any other kind, such as 1, passes false.
        switch (this.kind) {
            case 0:
                return PluginLoader.INSTANCE.loadAll(this.context, true);
            default:
                return PluginLoader.INSTANCE.loadAll(this.context, false);
        }
    }
}
