/*
 * One class serving several unrelated roles, chosen by constructor and the kind field, with two
 * untyped slots whose meaning depends on the role. It can release direct ByteBuffers through
 * reflective cleaner methods and load a batch of stored events for a transport context with their
 * metadata attached. It can also build a field descriptor from collected annotations, instantiate
 * transport backend factories named in service metadata, and merge window insets across a
 * ViewPager's children. Each method casts the slots to its own role's types, so it must only be
 * called on an instance built for that role.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.BaseBundle;
import android.util.Log;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public final class TransportBackendRegistry implements BufferCleaner, BackendSource, Task2, OnApplyWindowInsetsListener {
    /**
     * Only clean reads this. The other roles are chosen by which method the caller invokes;
     * execute creates kind 4 for event loading, and the pager constructor sets 7.
     */
    public final int kind;
    /**
     * Not final, because createBackend and putAnnotation fill it lazily on first use.
     */
    public Object second;
    public final Object first;

    public TransportBackendRegistry(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    /**
     * Leaves the second slot null, which createBackend and putAnnotation treat as not yet built.
     */
    public TransportBackendRegistry(Object first, int kind) {
        this.kind = kind;
        this.second = null;
        this.first = first;
    }

    public TransportBackendRegistry(ViewPager viewPager) {
        this.kind = 7;
        this.second = viewPager;
        // The rect is allocated once and reused on every insets pass.
        this.first = new Rect();
    }

    /**
     * Kind 1 resolves the Unsafe singleton and its invokeCleaner method; any other kind resolves
     * DirectBuffer.cleaner and Cleaner.clean. The lookups run eagerly, so a runtime without these
     * classes fails here with the declared reflective exceptions rather than later in clean.
     */
    public TransportBackendRegistry(int kind) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException {
        this.kind = kind;
        switch (kind) {
            case 1:
                {
                    Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
                    Field declaredField = unsafeClass.getDeclaredField("theUnsafe");
                    // The singleton field is private, so it is made accessible before its static
                    // value is read with a null receiver.
                    declaredField.setAccessible(true);
                    this.second = declaredField.get(null);
                    this.first = unsafeClass.getMethod("invokeCleaner", ByteBuffer.class);
                    return;
                }
            default:
                this.second = Class.forName("sun.misc.Cleaner").getMethod("clean", null);
                this.first = Class.forName("sun.nio.ch.DirectBuffer").getMethod("cleaner", null);
                return;
        }
    }

    @Override // unnamed.BufferCleaner
    public void clean(ByteBuffer byteBuffer) throws IllegalAccessException, InvocationTargetException {
        switch (this.kind) {
            case 0:
                // First asks the buffer for its cleaner; a buffer with no cleaner is left alone.
                Object cleaner = ((Method) this.first).invoke(byteBuffer, new Object[0]);
                if (cleaner != null) {
                    ((Method) this.second).invoke(cleaner, new Object[0]);
                    return;
                }
                return;
            default:
                ((Method) this.first).invoke(this.second, byteBuffer);
                return;
        }
    }

    @Override
    public Object apply(Object input) {
        // Runs inside the store's transaction with the open database as input. It reads at most
        // loadBatchSize events for this context, then their metadata, and returns the events with
        // that metadata merged in.
        ConfigBundle store = (ConfigBundle) this.first;
        TransportContextValue context = (TransportContextValue) this.second;
        SQLiteDatabase database = (SQLiteDatabase) input;
        Encoding encoding = ConfigBundle.ENCODING;
        ArrayList list = new ArrayList<>();
        Long contextId = ConfigBundle.getTransportContextId(database, context);
        // A context with no stored id skips the event query, so the list stays empty.
        if (contextId != null) {
            ConfigBundle.withCursor(database.query("events",
                    new String[]{"", "transport_name", "timestamp_ms", "uptime_ms", "payload_encoding", "payload",
                    "code", "inline"}, "context_id = ?", new String[]{contextId.toString()}, null, null, null,
                    String.valueOf(((EventStoreConfig) store.config).loadBatchSize)), new EventTask(store, list, context, 2));
        }
        HashMap map = new HashMap<>();
        // Builds the IN clause from the loaded ids: ids 4 and 7 give event_id IN (4,7), and with
        // no events the clause becomes event_id IN ().
        StringBuilder builder = new StringBuilder("event_id IN (");
        for (int i = 0; i < list.size(); i++) {
            builder.append(((StoredEvent) list.get(i)).getId());
            if (i < list.size() - 1) {
                builder.append(',');
            }
        }
        StringBuilder selection = builder.append(')');
        // Metadata rows are collected into the map, and the loop below reads each value as the set
        // of entries for one event id.
        ConfigBundle.withCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"}, selection.toString(), null,
                null, null, null), new CursorCallback(map, 5));
        ListIterator iterator = list.listIterator();
        while (iterator.hasNext()) {
            StoredEvent storedEvent = (StoredEvent) iterator.next();
            // Events with no metadata rows stay in the list unchanged.
            if (!map.containsKey(storedEvent.getId())) {
                continue;
            }
            EventBuilder eventBuilder = storedEvent.getEvent().toBuilder();
            for (MetadataEntry entry : (Set<MetadataEntry>) map.get(storedEvent.getId())) {
                eventBuilder.addMetadata(entry.name, entry.value);
            }
            long id = storedEvent.getId();
            TransportContextInfo eventContext = storedEvent.getTransportContext();
            EncodedEvent event = eventBuilder.build();
            // Replaces the entry in place through the iterator, so the query's order is kept and
            // each id and context carry over.
            iterator.set(new StoredEventValue(id, eventContext, event));
        }
        return list;
    }

    public FieldDescriptor buildBackendContext() {
        Map unmodifiableMap;
        String name = (String) this.first;
        Object annotations = this.second;
        // Copies the collected annotations, so later putAnnotation calls do not change a
        // descriptor already built; with none collected, the descriptor gets an empty map.
        if (((HashMap) annotations) != null) {
            unmodifiableMap = Collections.unmodifiableMap(new HashMap(((HashMap) annotations)));
        } else {
            unmodifiableMap = Collections.emptyMap();
        }
        return new FieldDescriptor(name, unmodifiableMap);
    }

    public CctBackendFactory createBackend(String name) {
        // The name-to-class map is built once from the discovery service's metadata and cached in
        // the second slot, even when empty, so a failed lookup is not retried on later calls.
        if (((Map) this.second) == null) {
            Context context = (Context) this.first;
            BaseBundle bundle;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    bundle = null;
                } else {
                    // Flag 128 is GET_META_DATA, without which metaData would not be filled in.
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context, TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        bundle = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
                bundle = null;
            }
            Map map;
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                map = Collections.EMPTY_MAP;
            } else {
                HashMap hashMap = new HashMap();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    // Only String values under keys starting with backend: are used. The rest of
                    // the key after those 8 characters is the factory class name, and the value
                    // lists backend names. For key backend:pkg.Factory with value a, b, both a and
                    // b map to pkg.Factory.
                    if ((value instanceof String) && key.startsWith("backend:")) {
                        // Limit -1 keeps trailing empty parts, which the trim and isEmpty check
                        // then skip.
                        String[] split = ((String) value).split(",", -1);
                        for (String part : split) {
                            String trim = part.trim();
                            if (!trim.isEmpty()) {
                                // A name listed under two keys keeps whichever key the bundle
                                // yields last.
                                hashMap.put(trim, key.substring(8));
                            }
                        }
                    }
                }
                map = hashMap;
            }
            this.second = map;
        }
        // An unknown backend name returns null without logging.
        String className = (String) ((Map) this.second).get(name);
        if (className == null) {
            return null;
        }
        try {
            // The class must subclass CctBackendFactory and have a no-argument constructor; any
            // reflective failure is logged and yields null.
            return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class)
                    .getDeclaredConstructor(null).newInstance(null);
        } catch (ClassNotFoundException e) {
            Log.w("BackendRegistry", "Class " + className + " is not found.", e);
        } catch (IllegalAccessException e) {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
        } catch (InstantiationException e) {
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
        } catch (NoSuchMethodException e) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e);
        } catch (InvocationTargetException e) {
            Log.w("BackendRegistry", "Could not instantiate ".concat(className), e);
        }
        return null;
    }

    @Override
    public Object execute() {
        // Runs the event load in a store transaction by handing it a new kind 4 instance whose
        // apply does the queries.
        StoreHolder holder = (StoreHolder) this.first;
        TransportContextValue context = (TransportContextValue) this.second;
        ConfigBundle store = (ConfigBundle) holder.store;
        return (Iterable) store.inTransaction(new TransportBackendRegistry(4, store, context));
    }

    @Override // androidx.core.view.OnApplyWindowInsetsListener
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        Object pager = this.second;
        ViewPager viewPager = (ViewPager) pager;
        // Lets the pager apply the insets itself first; if that consumes them, nothing is passed
        // to the children.
        WindowInsetsCompat applied = ViewCompat.onApplyWindowInsets(view, windowInsetsCompat);
        if (applied.isConsumed()) {
            return applied;
        }
        Object insetsRect = this.first;
        Rect rect = (Rect) insetsRect;
        // Starts from the pager's remaining insets, which the loop then lowers side by side to the
        // smallest amount any child leaves unconsumed.
        rect.left = applied.getSystemWindowInsetLeft();
        rect.top = applied.getSystemWindowInsetTop();
        rect.right = applied.getSystemWindowInsetRight();
        rect.bottom = applied.getSystemWindowInsetBottom();
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child gets the same insets, not what earlier children left, so one child
            // consuming them does not hide them from its siblings. If the applied top is 50 and
            // two children return 0 and 50, the result top is 0.
            WindowInsetsCompat childInsets = ViewCompat.dispatchApplyWindowInsets(viewPager.getChildAt(i), applied);
            Rect childRect = (Rect) insetsRect;
            childRect.left = Math.min(childInsets.getSystemWindowInsetLeft(), childRect.left);
            childRect.top = Math.min(childInsets.getSystemWindowInsetTop(), childRect.top);
            childRect.right = Math.min(childInsets.getSystemWindowInsetRight(), childRect.right);
            childRect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), childRect.bottom);
        }
        Rect result = (Rect) insetsRect;
        // Returns the insets with the system insets replaced by the per-side minimum.
        return applied.replaceSystemWindowInsets(result.left, result.top, result.right, result.bottom);
    }

    public void putAnnotation(Annotation annotation) {
        // Creates the map on first use. Annotations are keyed by their type, so a second
        // annotation of the same type replaces the first.
        if (((HashMap) this.second) == null) {
            this.second = new HashMap();
        }
        ((HashMap) this.second).put(annotation.annotationType(), annotation);
    }
}
