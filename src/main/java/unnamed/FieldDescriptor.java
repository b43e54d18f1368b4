/*
 * Names a field and carries a map of annotations keyed by their class. Equality covers both the
 * name and the map, and hashCode combines the same two fields as 31 × name hash plus map hash.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
    public final String name;
    public final Map properties;

    public FieldDescriptor(String str, Map map) {
        name = str;
        properties = map;
    }

    public static TransportBackendRegistry builder(String str) {
        return new TransportBackendRegistry(str, 2);
    }

    public static FieldDescriptor of(String str) {
        // Collections.EMPTY_MAP is shared and immutable, so getProperty on such a descriptor
        // returns null for every class.
        return new FieldDescriptor(str, Collections.EMPTY_MAP);
    }

    public final Annotation getProperty(Class cls) {
        return (Annotation) properties.get(cls);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldDescriptor)) {
            return false;
        }
        FieldDescriptor fieldDescriptor = (FieldDescriptor) obj;
        return name.equals(fieldDescriptor.name) && properties.equals(fieldDescriptor.properties);
    }

    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        return properties.hashCode() + (name.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // Only the map values are printed, so of("logRequest") shows as
        // FieldDescriptor{name=logRequest, properties=[]}.
        return "FieldDescriptor{name=" + name + ", properties=" + properties.values() + "}";
    }

}
