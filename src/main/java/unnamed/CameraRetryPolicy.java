/*
 * Implements RetryPolicy by passing each execution state to the static RetryPolicy.a and returning
 * its RetryConfig.
 */
package unnamed;

import androidx.camera.core.RetryPolicy;

public final class CameraRetryPolicy implements RetryPolicy {
    @Override
    public final RetryConfig onRetryDecisionRequested(RetryPolicy.ExecutionState state) {
        return RetryPolicy.a(state);
    }
}
