/*
 * Function3 that builds a new DualSurfaceProcessor on each call from a DynamicRange and two
 * CompositionSettings, taken in argument order. Wrong argument types throw ClassCastException.
 */
package unnamed;

import androidx.camera.core.CompositionSettings;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;

import kotlin.jvm.functions.Function3;

public final class DualSurfaceProcessorFactory implements Function3 {
    @Override
    public final Object invoke(Object arg1, Object arg2, Object arg3) {
        return new DualSurfaceProcessor((DynamicRange) arg1, (CompositionSettings) arg2, (CompositionSettings) arg3);
    }
}
