/*
 * Adapts two static Transformations callbacks to Function1, with a MediatorLiveData bound at
 * construction. Each call passes that mediator and the argument on.
 */
package unnamed;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.Transformations$switchMap$2;

import kotlin.jvm.functions.Function1;

// Combined Function1 lambdas from androidx.lifecycle Transformations helpers
public final class TransformationFunction1 implements Function1 {
    public final int kind;
    public final MediatorLiveData data;

    public TransformationFunction1(MediatorLiveData data, int kind) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final Object invoke(Object arg) {
        MediatorLiveData data = this.data;
        // Kind 0 goes to Transformations.e, and any other kind goes to
        // Transformations$switchMap$2.a.
        switch (kind) {
            case 0:
                return Transformations.e(data, arg);
            default:
                return Transformations$switchMap$2.a(data, arg);
        }
    }
}
