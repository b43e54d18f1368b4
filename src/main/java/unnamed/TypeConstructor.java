/*
 * Creates objects for a Gson type by calling one of two ConstructorConstructor helpers with the
 * stored Type.
 */
package unnamed;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

public final class TypeConstructor implements ObjectConstructor {
    public final int kind;
    public final Type type;

    public TypeConstructor(Type type, int kind) {
        this.kind = kind;
        this.type = type;
    }
    @Override
    public final Object construct() {
        // Kind 0 selects d; any other value selects b.
        switch (kind) {
            case 0: return ConstructorConstructor.d(type);
            default: return ConstructorConstructor.b(type);
        }
    }
}
