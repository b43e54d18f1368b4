/*
 * Zero-argument function bound to a session config adapter. It returns the result of one of five
 * static adapter methods, chosen by the stored action code. Codes 0 to 3 call e, c, b and d in
 * that order, and any other code calls a, each with the bound adapter as its only argument.
 */
package unnamed;

import androidx.camera.camera2.adapter.SessionConfigAdapter;

import kotlin.jvm.functions.Function0;

public final class SessionConfigInvoker implements Function0 {
    public final int action;
    public final SessionConfigAdapter adapter;

    public SessionConfigInvoker(SessionConfigAdapter sessionConfigAdapter, int i) {
        this.action = i;
        this.adapter = sessionConfigAdapter;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int i = this.action;
        SessionConfigAdapter sessionConfigAdapter = this.adapter;
        switch (i) {
            case 0:
                return SessionConfigAdapter.e(sessionConfigAdapter);
            case 1:
                return SessionConfigAdapter.c(sessionConfigAdapter);
            case 2:
                return SessionConfigAdapter.b(sessionConfigAdapter);
            case 3:
                return SessionConfigAdapter.d(sessionConfigAdapter);
            default:
                return SessionConfigAdapter.a(sessionConfigAdapter);
        }
    }
}
