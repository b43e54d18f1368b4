/*
 * Relays an activity result to one of two static helpers, chosen by a fixed kind code and given
 * the stored Function1 and the result object. The code is set once at construction, so one class
 * serves two result callbacks.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCallerKt;

import kotlin.jvm.functions.Function1;

public final class ActivityResultAdapter implements ActivityResultCallback {
    public final int kind;
    public final Function1 callback;

    public ActivityResultAdapter(Function1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        Function1 function1 = this.callback;
        // Only kind 0 goes to helper a. Every other value, including negatives, goes to helper b.
        switch (this.kind) {
            case 0:
                ActivityResultCallerKt.a(function1, obj);
                return;
            default:
                ActivityResultCallerKt.b(function1, obj);
                return;
        }
    }
}
