/*
 * Adapts four FragmentManager callbacks to the Consumer interface, with kind selecting which
 * static method receives the event and how the event is cast.
 */
package unnamed;

import android.content.res.Configuration;

import androidx.core.app.MultiWindowModeChangedInfo;
import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentManager;

public final class FragmentManagerConsumer implements Consumer {
    public final int kind;
    public final FragmentManager fragmentManager;

    public FragmentManagerConsumer(FragmentManager fragmentManager, int kind) {
        this.kind = kind;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void accept(Object object) {
        // Kinds 0, 1 and 2 expect a Configuration, an Integer and a MultiWindowModeChangedInfo.
        // Any other kind expects a PictureInPictureModeChangedInfo, and a mismatch throws
        // ClassCastException.
        switch (kind) {
            case 0: FragmentManager.f(fragmentManager, (Configuration) object); break;
            case 1: FragmentManager.a(fragmentManager, (Integer) object); break;
            case 2: FragmentManager.e(fragmentManager, (MultiWindowModeChangedInfo) object); break;
            default: FragmentManager.d(fragmentManager, (PictureInPictureModeChangedInfo) object); break;
        }
    }
}
