/*
 * Runnable that holds a kind and four untyped values and, when run, calls one static method chosen
 * by kind. It passes the four values cast to that method's parameter types.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.camera.camera2.adapter.CameraUseCaseAdapter;
import androidx.camera.camera2.adapter.CaptureResultAdapter;
import androidx.camera.camera2.impl.CameraCallbackMap;
import androidx.camera.camera2.pipe.RequestMetadata;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraCaptureFailure;
import androidx.camera.core.processing.DefaultSurfaceProcessor;
import androidx.camera.core.processing.concurrent.DualSurfaceProcessor;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.Map;
import java.util.concurrent.Executor;

import ru.caltarel.geotrail.ui.map.MapRenderer;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * The values are stored without checks, so their types must fit the kind; a mismatch only
     * surfaces as a ClassCastException once run executes.
     */
    public DispatchRunnable(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        // Kinds 0 to 3 go to CameraCallbackMap. Kinds 0 and 2 pass a CaptureCallbackContainer,
        // session and request with a TotalCaptureResult or a CaptureFailure; kinds 1 and 3 pass a
        // CameraCaptureCallback, the map and RequestMetadata with a CaptureResultAdapter or a
        // CameraCaptureFailure.
        if (kind == 0) {
            CameraCallbackMap.l((CameraUseCaseAdapter.CaptureCallbackContainer) first, (CameraCaptureSession) second, (CaptureRequest) third, (TotalCaptureResult) fourth);
        } else if (kind == 1) {
            CameraCallbackMap.d((CameraCaptureCallback) first, (CameraCallbackMap) second, (RequestMetadata) third, (CaptureResultAdapter) fourth);
        } else if (kind == 2) {
            CameraCallbackMap.e((CameraUseCaseAdapter.CaptureCallbackContainer) first, (CameraCaptureSession) second, (CaptureRequest) third, (CaptureFailure) fourth);
        } else if (kind == 3) {
            CameraCallbackMap.f((CameraCaptureCallback) first, (CameraCallbackMap) second, (RequestMetadata) third, (CameraCaptureFailure) fourth);
        } else if (kind == 4) {
            // Kinds 4 and 5 pass a processor, a DynamicRange, a Map and a FutureCompleter, to
            // DefaultSurfaceProcessor and DualSurfaceProcessor respectively.
            DefaultSurfaceProcessor.d((DefaultSurfaceProcessor) first, (DynamicRange) second, (Map) third, (FutureCompleter) fourth);
        } else if (kind == 5) {
            DualSurfaceProcessor.h((DualSurfaceProcessor) first, (DynamicRange) second, (Map) third, (FutureCompleter) fourth);
        } else if (kind == 6) {
            // Kind 6 passes a Fragment, inflater, container and Bundle; kind 7 passes an
            // ImageCapture, file options, Executor and saved-image callback.
            Fragment.t((Fragment) first, (LayoutInflater) second, (ViewGroup) third, (Bundle) fourth);
        } else if (kind == 7) {
            ImageCapture.f((ImageCapture) first, (ImageCapture.OutputFileOptions) second, (Executor) third, (ImageCapture.OnImageSavedCallback) fourth);
        } else {
            // Every other value, 8 and above or negative, passes a FragmentManager and three
            // strings to MapRenderer.showSliceProgressFragment.
            MapRenderer.showSliceProgressFragment((FragmentManager) first, (String) second, (String) third, (String) fourth);
        }
    }
}
