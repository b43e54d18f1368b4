/*
 * Adapts the platform ValueAnimator duration-scale callback to an
 * AnimationHandler.DurationScaleChangeListener33. Each new scale is forwarded, with the held
 * listener, to that class's static a method.
 */
package unnamed;

import androidx.dynamicanimation.animation.AnimationHandler;

public final class DurationScaleListenerAdapter implements android.animation.ValueAnimator.DurationScaleChangeListener {
    public final AnimationHandler.DurationScaleChangeListener33 listener;

    public DurationScaleListenerAdapter(final AnimationHandler.DurationScaleChangeListener33 listener) {
        this.listener = listener;
    }

    @Override
    public final void onChanged(float scale) {
        AnimationHandler.DurationScaleChangeListener33.a(this.listener, scale);
    }
}
