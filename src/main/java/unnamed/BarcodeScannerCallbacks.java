/*
 * Lets one object act as the camera frame analyzer, the permission-request callback and the scan
 * failure listener for a single BarcodeScannerActivity, forwarding each event to a static handler
 * on that activity.
 */
package unnamed;

import androidx.activity.result.ActivityResultCallback;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnFailureListener;

import ru.caltarel.geotrail.ui.barcode.BarcodeScannerActivity;

public final class BarcodeScannerCallbacks implements ActivityResultCallback, ImageAnalysis.Analyzer, OnFailureListener {
    public final BarcodeScannerActivity activity;

    public BarcodeScannerCallbacks(BarcodeScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        BarcodeScannerActivity.onCameraFrame(activity, imageProxy);
    }

    @Override
    public void onActivityResult(Object result) {
        // The result is cast to Boolean, so any other result type throws ClassCastException.
        BarcodeScannerActivity.onCameraPermissionResult(activity, (Boolean) result);
    }

    @Override
    public void onFailure(Exception e) {
        BarcodeScannerActivity.onBarcodeScanFailure(activity, e);
    }
}
