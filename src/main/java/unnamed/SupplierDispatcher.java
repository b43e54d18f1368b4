/*
 * Zero-argument function whose kind code selects one of twenty-nine static factories, from classes
 * such as AndroidDns, DateUtils, KnownIssues and ViewModelLazy, and returns that factory's result.
 */
package unnamed;

import androidx.camera.camera2.adapter.GuaranteedConfigurationsUtil;
import androidx.camera.camera2.impl.CameraCallbackMap;
import androidx.camera.core.internal.compat.quirk.BackportedFixQuirk;
import androidx.camera.video.internal.config.DynamicRangeFormatComboRegistry;
import androidx.camera.viewfinder.core.impl.PixelCopyCompat;
import androidx.core.backported.fixes.KnownIssue;
import androidx.core.backported.fixes.KnownIssues;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.viewmodel.ViewModelStoreProvider;
import androidx.savedstate.internal.SavedStateRegistryImpl;

import kotlin.jvm.functions.Function0;
import kotlin.text.CharDirectionality;

import kotlinx.coroutines.channels.ProduceKt;

import okhttp3.android.AndroidDns;
import okhttp3.internal.dns.RealDnsCache;

import ru.caltarel.geotrail.data.local.DataCacheManager;
import ru.caltarel.geotrail.data.local.LayersManager;
import ru.caltarel.geotrail.ui.map.MapLibreFragment;
import ru.caltarel.geotrail.utils.DateUtils;
import ru.caltarel.geotrail.utils.OfflineTileManager;

public final class SupplierDispatcher implements Function0 {
    public final int kind;

    public SupplierDispatcher(int i) {
        this.kind = i;
    }

    @Override
    public final Object invoke() {
        int i = this.kind;
        // Each case returns its callee's value as a plain Object, so a caller must know which kind
        // it built before casting the result.
        switch (i) {
            // Kinds 0 to 3 call library helpers on AndroidDns, BackportedFixQuirk,
            // CameraCallbackMap and CharDirectionality.
            case 0:
                return AndroidDns.a();
            case 1:
                return BackportedFixQuirk.a();
            case 2:
                return CameraCallbackMap.j();
            case 3:
                return CharDirectionality.a();

            // Kinds 4 to 10 reach the app's own code: kind 4 the database directory, and kinds 5
            // to 10 six different DateUtils format factories, one format per kind.
            case 4:
                return DataCacheManager.getBdDirectory();
            case 5:
                return DateUtils.createDateTimeFormat();
            case 6:
                return DateUtils.createDateFormat();
            case 7:
                return DateUtils.createIsoFormat();
            case 8:
                return DateUtils.createIsoFormatNoMillis();
            case 9:
                return DateUtils.createDateTimeWithSecondsFormat();
            case 10:
                return DateUtils.createIsoNoTFormat();
            case 11:
                // Kinds 11 to 19 call camera and backported-fix helpers: three on
                // DynamicRangeFormatComboRegistry, two on GuaranteedConfigurationsUtil, one on
                // KnownIssue and three on KnownIssues.
                return DynamicRangeFormatComboRegistry.e();
            case 12:
                return DynamicRangeFormatComboRegistry.g();
            case 13:
                return DynamicRangeFormatComboRegistry.j();
            case 14:
                return GuaranteedConfigurationsUtil.b();
            case 15:
                return GuaranteedConfigurationsUtil.a();
            case 16:
                return KnownIssue.a();
            case 17:
                return KnownIssues.c();
            case 18:
                return KnownIssues.a();
            case 19:
                return KnownIssues.b();

            // Kinds 20 to 22 return to app code for the layers directory, the map click dismissal
            // hook and the offline tile directory, ahead of library helpers at 23 to 27.
            case 20:
                return LayersManager.getLayersDirectory();
            case 21:
                return MapLibreFragment.onMapClickDismissed();
            case 22:
                return OfflineTileManager.createOfflineDir();
            case 23:
                return PixelCopyCompat.Companion.a();
            case 24:
                return ProduceKt.a();
            case 25:
                return RealDnsCache.a();
            case 26:
                return SavedStateRegistryImpl.b();
            case 27:
                return ViewModelLazy.a();
            // Any kind of 28 or more, or below 0, reaches ViewModelStoreProvider.c instead of
            // being rejected.
            default:
                return ViewModelStoreProvider.c();
        }
    }
}
