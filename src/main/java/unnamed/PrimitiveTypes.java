/*
 * Static helpers for class metadata. One method walks a class hierarchy to collect its interfaces.
 * Class initialization builds lookup tables keyed by primitive types and their names, filled once
 * so that the two Map fields are read-only views afterwards.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class PrimitiveTypes {
    /**
     * Unlike the two maps below, wrapperMap is a plain HashMap and is not wrapped as read-only.
     */
    public static final HashMap wrapperMap;
    public static final Map primitiveNames;
    public static final Map primitiveNameToWrapper;

    // Adds all interfaces of the class and its superclasses, recursively
    public static void collectInterfaces(Class type, LinkedHashSet set) {
        // Climbs from the class through each superclass until getSuperclass returns null. That
        // happens at once for interfaces and primitives, and after Object for classes. A null type
        // skips the loop.
        while (type != null) {
            for (Class iface : type.getInterfaces()) {
                if (set.add(iface)) {
                    collectInterfaces(iface, set);
                }
            }
            type = type.getSuperclass();
        }
    }

    static {
        String.valueOf('.');
        String.valueOf('$');
        HashMap namedPrimitives = new HashMap();
        namedPrimitives.put(Boolean.TYPE.getName(), Boolean.TYPE);
        namedPrimitives.put(Byte.TYPE.getName(), Byte.TYPE);
        namedPrimitives.put(Character.TYPE.getName(), Character.TYPE);
        namedPrimitives.put(Double.TYPE.getName(), Double.TYPE);
        namedPrimitives.put(Float.TYPE.getName(), Float.TYPE);
        namedPrimitives.put(Integer.TYPE.getName(), Integer.TYPE);
        namedPrimitives.put(Long.TYPE.getName(), Long.TYPE);
        namedPrimitives.put(Short.TYPE.getName(), Short.TYPE);
        namedPrimitives.put(Void.TYPE.getName(), Void.TYPE);
        HashMap primitiveWrappers = new HashMap();
        primitiveWrappers.put(Boolean.TYPE, Boolean.class);
        primitiveWrappers.put(Byte.TYPE, Byte.class);
        primitiveWrappers.put(Character.TYPE, Character.class);
        primitiveWrappers.put(Short.TYPE, Short.class);
        primitiveWrappers.put(Integer.TYPE, Integer.class);
        primitiveWrappers.put(Long.TYPE, Long.class);
        primitiveWrappers.put(Double.TYPE, Double.class);
        primitiveWrappers.put(Float.TYPE, Float.class);
        primitiveWrappers.put(Void.TYPE, Void.TYPE);
        wrapperMap = new HashMap();
        primitiveWrappers.forEach(new ClassPairConsumer());
        HashMap names = new HashMap();
        names.put(Integer.TYPE.getName(), "");
        names.put(Boolean.TYPE.getName(), "");
        names.put(Float.TYPE.getName(), "");
        names.put(Long.TYPE.getName(), "");
        names.put(Short.TYPE.getName(), "");
        names.put(Byte.TYPE.getName(), "");
        names.put(Double.TYPE.getName(), "");
        names.put(Character.TYPE.getName(), "");
        // primitiveNames is a read-only view over names, so writes through it throw
        // UnsupportedOperationException. The next map is built from the same eight non-void
        // primitive names.
        primitiveNames = Collections.unmodifiableMap(names);
        primitiveNameToWrapper = Collections.unmodifiableMap((Map) names.entrySet().stream().collect(Collectors.toMap(new MappingFunction(6), new MappingFunction(7))));
    }
}
