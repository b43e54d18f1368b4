/*
 * Function1 that turns a cause into a result by passing it, with a stored Constructor, to one of
 * four ExceptionsConstructorKt helpers picked by kind.
 */
package unnamed;

import java.lang.reflect.Constructor;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.internal.ExceptionsConstructorKt;

public final class ExceptionConstructorFunction implements Function1 {
    public final int kind;
    public final Constructor constructor;

    public ExceptionConstructorFunction(Constructor constructor, int kind) {
        this.kind = kind;
        this.constructor = constructor;
    }

    @Override
    public final Object invoke(Object cause) {
        // Kind 0 calls c, 1 calls a, 2 calls f, and every other value calls b. In every case the
        // argument is cast to Throwable, so a non-Throwable argument throws ClassCastException
        // before any helper runs.
        switch (kind) {
            case 0: {
                Constructor ctor = constructor;
                Throwable throwable = (Throwable) cause;
                return ExceptionsConstructorKt.c(ctor, throwable);
            }
            case 1: {
                Constructor ctor = constructor;
                Throwable throwable = (Throwable) cause;
                return ExceptionsConstructorKt.a(ctor, throwable);
            }
            case 2: {
                Constructor ctor = constructor;
                Throwable throwable = (Throwable) cause;
                return ExceptionsConstructorKt.f(ctor, throwable);
            }
            default: {
                Constructor ctor = constructor;
                Throwable throwable = (Throwable) cause;
                return ExceptionsConstructorKt.b(ctor, throwable);
            }
        }
    }
}
