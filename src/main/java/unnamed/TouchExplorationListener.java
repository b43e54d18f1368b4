/*
 * Forwards touch-exploration state changes to a Material hide-on-scroll behavior together with its
 * view. Kind 0 casts the stored behavior to HideBottomViewOnScrollBehavior and any other kind
 * casts it to HideViewOnScrollBehavior. The static helper a of the matching class then receives
 * the behavior, the view and the new state. If a behavior is paired with the wrong kind, the
 * mismatch surfaces only as a ClassCastException when the state changes.
 */
package unnamed;

import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.behavior.HideViewOnScrollBehavior;

public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {
    public final int kind;
    public final CoordinatorLayout.Behavior behavior;
    public final View view;

    public TouchExplorationListener(CoordinatorLayout.Behavior behavior, View view, int kind) {
        this.kind = kind;
        this.behavior = behavior;
        this.view = view;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean z) {
        View view = this.view;
        CoordinatorLayout.Behavior behavior = this.behavior;
        switch (this.kind) {
            case 0:
                HideBottomViewOnScrollBehavior.a((HideBottomViewOnScrollBehavior) behavior, view, z);
                return;
            default:
                HideViewOnScrollBehavior.a((HideViewOnScrollBehavior) behavior, view, z);
                return;
        }
    }
}
