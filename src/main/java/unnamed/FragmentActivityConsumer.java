/*
 * Adapts a FragmentActivity to an androidx Consumer, forwarding each accepted value to one of two
 * static FragmentActivity methods chosen by kind.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

public final class FragmentActivityConsumer implements Consumer {
    public final FragmentActivity activity;
    public final int kind;

    public FragmentActivityConsumer(FragmentActivity fragmentActivity, int i) {
        this.kind = i;
        this.activity = fragmentActivity;
    }

    @Override // androidx.core.util.Consumer
    public final void accept(Object obj) {
        // A nonzero kind expects an Intent and zero expects a Configuration; the other type fails
        // the cast.
        if (this.kind != 0) {
            FragmentActivity.g(this.activity, (Intent) obj);
        } else {
            FragmentActivity.e(this.activity, (Configuration) obj);
        }
    }
}
