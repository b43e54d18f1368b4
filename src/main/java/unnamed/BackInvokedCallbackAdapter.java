/*
 * Adapts a platform back-invoked callback to one of three handlers, chosen by a mode fixed at
 * construction. The target must have the type that mode expects, or the cast in onBackInvoked
 * fails.
 */
package unnamed;

import android.window.OnBackInvokedCallback;

import androidx.activity.OnBackPressedDispatcher;

import com.google.android.material.motion.MaterialBackHandler;

import kotlin.jvm.functions.Function0;

public final class BackInvokedCallbackAdapter implements OnBackInvokedCallback {
    public final int mode;
    public final Object target;

    public BackInvokedCallbackAdapter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    public final void onBackInvoked() {
        // Mode 0 forwards to a Material back handler, and mode 1 hands the target to the
        // dispatcher helper as a Function0. Any other value runs the target as a Runnable.
        switch (this.mode) {
            case 0:
                ((MaterialBackHandler) this.target).handleBackInvoked();
                break;
            case 1:
                OnBackPressedDispatcher.Api33Impl.a((Function0) this.target);
                break;
            default:
                ((Runnable) this.target).run();
                break;
        }
    }
}
