/*
 * Defers one of three library calls until invoke, storing the call's arguments in shared fields
 * whose types depend on the constructor used.
 */
package unnamed;

import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlin.text.Regex;

import kotlinx.serialization.internal.EnumDescriptor;

import okhttp3.internal.http2.Http2Connection;

public final class ThunkCall implements Function0 {
    /**
     * Set by the constructor: 0 for the enum descriptor call, 1 for the HTTP/2 call and 2 for the
     * regex call.
     */
    public final int kind;
    public final int arg;
    public final Object first;
    public final Object second;

    public ThunkCall(Regex regex, CharSequence charSequence, int i) {
        this.kind = 2;

        this.first = regex;
        this.second = charSequence;
        this.arg = i;
    }

    public ThunkCall(Http2Connection http2Connection, int i, List list) {
        this.kind = 1;
        this.first = http2Connection;
        this.arg = i;
        this.second = list;
    }

    public ThunkCall(int i, String str, EnumDescriptor enumDescriptor) {
        this.kind = 0;
        this.arg = i;
        this.first = str;
        this.second = enumDescriptor;
    }

    public final Object invoke() {
        switch (kind) {
            case 0: return EnumDescriptor.e(arg, (String) first, (EnumDescriptor) second);
            case 1: return Http2Connection.a((Http2Connection) first, arg, (List) second);
        }
        // Any kind other than 0 or 1 reaches this regex call.
        return Regex.a((Regex) first, (CharSequence) second, arg);
    }
}
