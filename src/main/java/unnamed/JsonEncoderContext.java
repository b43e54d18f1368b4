/*
 * Writes Java values as JSON through an Android JsonWriter, choosing the form from each value's
 * runtime type. encodeValue handles nulls, numbers, arrays, collections and String-keyed maps
 * itself. Other values go, in order, to a per-class object encoder, a per-class value encoder, the
 * enum-name rule, and finally the fallback encoder. Those encoders call back into the add methods
 * and encodeField, which write into the same writer. Nested values therefore recurse through this
 * one context.
 */
package unnamed;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Implements both writer interfaces, so one context serves encoders that add named fields and
 * encoders that emit a single bare value.
 */
public final class JsonEncoderContext implements DataWriter, PrimitiveValueWriter {

    /**
     * Keyed by exact runtime class. A matching encoder's output is wrapped in a JSON object whose
     * fields it adds itself.
     */
    public final Map objectEncoders;
    /**
     * Keyed by exact runtime class. A matching encoder writes one bare value with no surrounding
     * object.
     */
    public final Map valueEncoders;
    /**
     * Receives every non-null value that no earlier branch of encodeValue handles, and its output
     * is wrapped in an object.
     */
    public final MarkerInterface fallbackEncoder;
    public final JsonWriter jsonWriter;
    /**
     * When true, encodeField skips fields whose value is null instead of writing a JSON null.
     */
    public final boolean ignoreNulls;
    public final boolean active = true;

    public JsonEncoderContext(
            Writer writer,
            Map objectEncoders,
            Map valueEncoders,
            MarkerInterface fallbackEncoder,
            boolean ignoreNulls) {
        // Each context owns its JsonWriter over the given writer. The encoder maps are stored by
        // reference, so later changes to them affect encoding.
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNulls = ignoreNulls;
    }

    /**
     * The order of checks matters. Number comes before the other tests, and the class-keyed
     * encoders are tried before the Enum test, so an enum with a registered encoder uses that
     * encoder rather than its name. Returns this so calls can be chained.
     */
    public final JsonEncoderContext encodeValue(Object obj) throws IOException {
        JsonWriter jsonWriter = this.jsonWriter;
        if (obj == null) {
            jsonWriter.nullValue();
            return this;
        }

        if (obj instanceof Number) {
            jsonWriter.value((Number) obj);
            return this;
        }

        if (obj.getClass().isArray()) {
            if (obj instanceof byte[]) {
                byte[] value = (byte[]) obj;
                checkActive();
                // Flag 2 is Base64.NO_WRAP, so the whole array becomes one string with no line
                // breaks. For example, bytes {1, 2, 3} become "AQID".
                jsonWriter.value(Base64.encodeToString(value, 2));
                return this;
            }
            // Other arrays become JSON arrays. Int, long, double and boolean elements are written
            // directly, while Number[] and Object[] elements go back through encodeValue, so null
            // and nested elements are handled.
            jsonWriter.beginArray();
            if (obj instanceof int[]) {
                for (int v : (int[]) obj) {
                    jsonWriter.value(v);
                }
            } else if (obj instanceof long[]) {
                for (long v : (long[]) obj) {
                    checkActive();
                    jsonWriter.value(v);
                }
            } else if (obj instanceof double[]) {
                for (double v : (double[]) obj) {
                    jsonWriter.value(v);
                }
            } else if (obj instanceof boolean[]) {
                for (boolean v : (boolean[]) obj) {
                    jsonWriter.value(v);
                }
            } else if (obj instanceof Number[]) {
                for (Number v : (Number[]) obj) {
                    encodeValue(v);
                }
            } else {
                for (Object v : (Object[]) obj) {
                    encodeValue(v);
                }
            }
            jsonWriter.endArray();
            return this;
        }

        // Collections are written in iteration order, and each element is encoded recursively.
        if (obj instanceof Collection) {
            Collection value = (Collection) obj;
            jsonWriter.beginArray();
            Iterator iterator = value.iterator();
            while (iterator.hasNext()) {
                encodeValue(iterator.next());
            }
            jsonWriter.endArray();
            return this;
        }

        // Maps become JSON objects with one field per entry. Each entry goes through encodeField,
        // so ignoreNulls also applies to map values.
        if (obj instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) obj;
            jsonWriter.beginObject();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                Object key = entry.getKey();
                // The String cast rejects non-String keys. The resulting ClassCastException is
                // rethrown as an EncodingException that names the key and its class.
                try {
                    encodeField(entry.getValue(), (String) key);
                } catch (ClassCastException e) {
                    throw new EncodingException(
                            String.format(
                                    "Only String keys are currently supported in maps, got %s of type %s instead.",
                                    key, key.getClass()),
                            e);
                }
            }
            jsonWriter.endObject();
            return this;
        }

        // The lookup uses the exact class, so a subclass of a registered type falls through to the
        // later branches.
        Encoder2 objectEncoder = (MarkerInterface) objectEncoders.get(obj.getClass());
        if (objectEncoder != null) {
            jsonWriter.beginObject();
            objectEncoder.encode(obj, this);
            jsonWriter.endObject();
            return this;
        }

        // Value encoders write their own single value, so no object is opened around them.
        Encoder2 valueEncoder = (PrimitiveEncoder) valueEncoders.get(obj.getClass());
        if (valueEncoder != null) {
            valueEncoder.encode(obj, this);
            return this;
        }

        // Enums without a registered encoder are written as their constant name, for example
        // "TRANSIENT_ERROR".
        if (obj instanceof Enum) {
            String name = ((Enum) obj).name();
            checkActive();
            jsonWriter.value(name);
            return this;
        }

        // Any other value goes to the fallback encoder inside a freshly opened object.
        jsonWriter.beginObject();
        fallbackEncoder.encode(obj, this);
        jsonWriter.endObject();
        return this;
    }

    @Override
    public final DataWriter add(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        return encodeField(obj, fieldDescriptor.getName());
    }

    @Override
    public final DataWriter add(FieldDescriptor fieldDescriptor, long value) throws IOException {
        String name = fieldDescriptor.getName();
        checkActive();
        JsonWriter jsonWriter = this.jsonWriter;
        jsonWriter.name(name);
        checkActive();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public final PrimitiveValueWriter add(String value) throws IOException {
        checkActive();
        this.jsonWriter.value(value);
        return this;
    }

    @Override
    public final PrimitiveValueWriter add(boolean value) throws IOException {
        checkActive();
        this.jsonWriter.value(value);
        return this;
    }

    /**
     * Writes one named field into the object that is currently open. With ignoreNulls true,
     * encodeField(null, "x") writes nothing. With it false, the same call writes "x": null. A
     * non-null value is written through encodeValue after its name in either case.
     */
    public final JsonEncoderContext encodeField(Object obj, String name) throws IOException {
        boolean ignoreNulls = this.ignoreNulls;
        JsonWriter jsonWriter = this.jsonWriter;
        if (ignoreNulls) {
            if (obj != null) {
                checkActive();
                jsonWriter.name(name);
                encodeValue(obj);
            }
        } else {
            checkActive();
            jsonWriter.name(name);
            if (obj == null) {
                jsonWriter.nullValue();
            } else {
                encodeValue(obj);
            }
        }
        return this;
    }

    /**
     * Guards each write and returns at once while active is true.
     */
    public final void checkActive() {
        if (this.active) {
            return;
        }
        ErrorThrower.throwIllegalStateMessage(
                "Parent context used since this context was created. Cannot use this context anymore.");
    }
}
