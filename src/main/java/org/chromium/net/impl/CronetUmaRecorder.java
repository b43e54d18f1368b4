package org.chromium.net.impl;

import android.content.Context;

import internal.J.N;

import unnamed.LogSink;

/**
 * Records Cronet UMA histograms through a {@link CronetLogger}.
 */
public final class CronetUmaRecorder {
    /**
     * Written under the class lock and read without one; the volatile modifier makes a stored instance visible to
     * other threads.
     */
    private volatile static CronetUmaRecorder zza;
    private final CronetLogger zzb;
    private final CronetLogger.CronetSource zzc;

    private CronetUmaRecorder(Context context, CronetLogger.CronetSource source) {
        this.zzc = source;
        this.zzb = zzbh.zza(context, source);
    }

    public static void logCronetUmaHistogram(long histogram, int sample) {
        // Copies the volatile field once, so the null check and the call use the same instance.
        CronetUmaRecorder localInstance = CronetUmaRecorder.zza;

        if (localInstance != null) {
            localInstance.zzb.logCronetUmaHistogram(histogram, sample, localInstance.zzc);
        } else {
            // Samples logged before zza(...) has created the recorder are dropped, leaving only
            // this log line.
            LogSink.log("CronetUmaRecorder is not initialized!");
        }
    }

    // Creates the recorder only once and passes the version string to native code.
    public static synchronized void zza(Context context,
            String cronetVersion, final CronetLogger.CronetSource source) {
        // Only the first call has any effect; later calls keep the first context and source and do
        // not pass their version string on.
        if (CronetUmaRecorder.zza == null) {
            CronetUmaRecorder.zza = new CronetUmaRecorder(context, source);
            N.M859bvA1(cronetVersion);
        }
    }
}
