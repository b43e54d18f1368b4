/*
 * Two-argument callback that unpacks a success flag and a message and hands them, with the
 * progress dialog, activity and pack captured at construction, to
 * DeleteOfflinePackProgressKt.onDeleteFinished.
 */
package ru.caltarel.geotrail.ui.main;

import android.app.ProgressDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import ru.caltarel.geotrail.utils.OfflineTileManager;

public final class DeleteOfflinePackHandler implements Function2 {
    public final MainActivity activity;
    public final ProgressDialog progressDialog;
    public final OfflineTileManager.OfflinePack pack;

    public DeleteOfflinePackHandler(MainActivity mainActivity, ProgressDialog progressDialog, OfflineTileManager.OfflinePack offlinePack) {
        this.activity = mainActivity;
        this.progressDialog = progressDialog;
        this.pack = offlinePack;
    }

    @Override
    public final Object invoke(Object succeeded, Object message) {
        // The first argument must be a Boolean, since a null fails on unboxing, and the second a
        // String or null; Unit is returned whatever onDeleteFinished does.
        DeleteOfflinePackProgressKt.onDeleteFinished(this.progressDialog, ((Boolean) succeeded).booleanValue(), this.activity, this.pack, (String) message);
        return Unit.INSTANCE;
    }
}
