/*
 * Runnable that calls one of two static ComputableLiveData methods on the captured instance,
 * chosen by type: 0 picks one method and any other value picks the other. This lets either call be
 * posted to an executor.
 */
package unnamed;

import androidx.lifecycle.ComputableLiveData;

public final class LiveDataTask implements Runnable {
    public final ComputableLiveData liveData;
    public final int type;

    public LiveDataTask(ComputableLiveData liveData, int i) {
        this.type = i;
        this.liveData = liveData;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                ComputableLiveData.a(this.liveData);
                break;
            }
            default: {
                ComputableLiveData.b(this.liveData);
            }
        }
    }
}
