/*
 * Reads the manifest metadata of the ML Kit discovery service and turns each declared component
 * registrar class name into a RegistrarLoader. discoverComponents gets the metadata through the
 * PackageManager. If the manager, the service info or the metadata is missing, it logs a warning
 * and returns an empty list. The stored object also serves as a ComponentFactory, and create
 * returns it unchanged.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.BaseBundle;
import android.util.Log;

import com.google.mlkit.common.internal.MlKitComponentDiscoveryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComponentDiscoverer implements ComponentFactory {
    /**
     * Must be a Context when discoverComponents runs, since that method casts it; create returns
     * it whatever its type.
     */
    public final Object context;

    /**
     * The selector argument is ignored; only the context is stored.
     */
    public ComponentDiscoverer(Context context, RegistrarNameRetriever preferredSelector) {
        this.context = context;
    }

    public ComponentDiscoverer(Object context) {
        this.context = context;
    }

    public ArrayList discoverComponents() {
        List registrarNames;
        ArrayList result = new ArrayList();
        Context context = (Context) this.context;
        BaseBundle metadata = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                Log.w("ComponentDiscovery", "Context has no PackageManager.");
            } else {
                // Flag 128 is PackageManager.GET_META_DATA, without which metaData comes back
                // null.
                ServiceInfo si = pm.getServiceInfo(new ComponentName(context, MlKitComponentDiscoveryService.class), 128);
                if (si == null) {
                    Log.w("ComponentDiscovery", String.valueOf(MlKitComponentDiscoveryService.class) + " has no service info.");
                } else {
                    metadata = si.metaData;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("ComponentDiscovery", "Application info not found.");
        }
        if (metadata == null) {
            Log.w("ComponentDiscovery", "Could not retrieve metadata, returning empty list of registrars.");
            registrarNames = Collections.emptyList();
        } else {
            List registrarNames2 = new ArrayList();
            for (String key : metadata.keySet()) {
                // A key counts only if it starts with the components prefix and maps to the
                // registrar marker. The prefix is stripped, so the prefix followed by com.x.Reg
                // yields com.x.Reg.
                if ("com.google.firebase.components.ComponentRegistrar".equals(metadata.get(key)) && key.startsWith("com.google.firebase.components:")) {
                    registrarNames2.add(key.substring("com.google.firebase.components:".length()));
                }
            }
            registrarNames = registrarNames2;
        }
        for (String className : (List<String>) registrarNames) {
            result.add(new RegistrarLoader(className));
        }
        return result;
    }

    // When used as a factory, hands out the stored value as is
    @Override
    public Object create(ComponentContainer container) {
        return context;
    }
}
