/*
 * Runnable that runs one of four static startup methods on a captured Context, chosen by type.
 * Types 0 and 1 call two AppCompatDelegate methods. Type 2 and any other value call two
 * ProfileInstallerInitializer methods.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.profileinstaller.ProfileInstallerInitializer;

public final class StartupTask implements Runnable {
    public final Context context;
    public final int type;

    public StartupTask(Context context, int i) {
        this.type = i;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                AppCompatDelegate.a(this.context);
                return;
            case 1:
                AppCompatDelegate.b(this.context);
                return;
            case 2:
                ProfileInstallerInitializer.b(this.context);
                return;
            default:
                ProfileInstallerInitializer.a(this.context);
        }
    }
}
