/*
 * Saved-state provider that returns the Bundle built by a static helper for its target. Types 0, 1
 * and 2 select the ComponentActivity, FragmentActivity and FragmentManager helpers, and any other
 * value selects SavedStateHandleImpl.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.internal.SavedStateHandleImpl;
import androidx.savedstate.SavedStateRegistry;

public final class SavedStateDispatcher implements SavedStateRegistry.SavedStateProvider {
    public final int type;
    public final Object target;

    public SavedStateDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final Bundle saveState() {
        // The target's class must match the chosen type, or the cast throws ClassCastException
        // before any state is saved.
        return switch (type) {
            case 0 -> ComponentActivity.b((ComponentActivity) target);
            case 1 -> FragmentActivity.f((FragmentActivity) target);
            case 2 -> FragmentManager.b((FragmentManager) target);
            default -> SavedStateHandleImpl.a((SavedStateHandleImpl) target);
        };
    }

}
