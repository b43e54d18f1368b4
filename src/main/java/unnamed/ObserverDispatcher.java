/*
 * Observer whose type picks one of two static helpers, along with the casts applied to the target
 * and the changed value.
 */
package unnamed;

import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.utils.MappingRedirectableLiveData;
import androidx.lifecycle.Observer;

public final class ObserverDispatcher implements Observer {
    public final int type;
    public final Object target;

    public ObserverDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (type) {
            // Type 0 expects a LiveDataObservable target and a Result value; any other type passes
            // the raw value with a DispatchFunction target.
            case 0 -> LiveDataObservable.a((LiveDataObservable) target, (LiveDataObservable.Result) obj);
            default -> MappingRedirectableLiveData.b((DispatchFunction) target, obj);
        }
    }

}
