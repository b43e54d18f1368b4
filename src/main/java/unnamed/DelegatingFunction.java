/*
 * Kotlin zero-argument function that defers a call on a captured object. When invoke runs, kind
 * chooses one of six static methods, target is cast to that method's parameter type, and the
 * method's result is returned. Kinds 0 to 4 map to fixed cases and any other kind falls to the
 * last.
 */
package unnamed;

import androidx.camera.camera2.adapter.ZslControlImpl;
import androidx.camera.camera2.compat.workaround.UseTorchAsFlashImpl;
import androidx.camera.camera2.config.UseCaseGraphContext;
import androidx.camera.camera2.pipe.config.ThreadConfigModule;
import androidx.lifecycle.viewmodel.ViewModelStoreProvider;

import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function0;

public final class DelegatingFunction implements Function0 {
    public final Object target;
    public final int kind;

    public DelegatingFunction(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    /**
     * Kind and target must agree. A target of the wrong class for its kind fails with
     * ClassCastException only at invoke time, not at construction.
     */
    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return ThreadConfigModule.b((ThreadConfigModule) this.target);
            case 1:
                return ThreadConfigModule.g((Executor) this.target);
            case 2:
                return UseCaseGraphContext.b((UseCaseGraphContext) this.target);
            case 3:
                return UseTorchAsFlashImpl.a((UseTorchAsFlashImpl) this.target);
            case 4:
                return ViewModelStoreProvider.a((ViewModelStoreProvider) this.target);
            default:
                return ZslControlImpl.d((ZslControlImpl) this.target);
        }
    }
}
