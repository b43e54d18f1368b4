// Stand-in for CameraX's ProcessCameraProvider, whose camera side needs the device's camera
// (camera2). Its "camera" is a picture file: the host puts a picture at camera.png in the external
// storage root, and while the owner is started each bound ImageAnalysis gets that picture as an
// RGBA frame on its analyzer's executor, the next one only after the previous frame is closed
// (KEEP_ONLY_LATEST). The bound camera has a flash unit whose torch follows enableTorch. The use
// cases, the frames (RgbaImageProxy) and the futures are the real CameraX classes.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.ExposureState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ForwardingImageProxy;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.core.imagecapture.RgbaImageProxy;
import androidx.camera.core.impl.CameraConfig;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ProcessCameraProvider {
    private static final long FRAME_INTERVAL_MS = 100;

    private final List<Thread> sensors = new ArrayList<>();

    private ProcessCameraProvider() {}

    /**
     * Each call builds a new provider, unlike CameraX, whose getInstance gives one process-wide
     * provider. Here unbindAll stops only the threads bound through the same instance.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(new ProcessCameraProvider());
    }

    /**
     * The selector is ignored, and only ImageAnalysis cases get anything, one feeding thread each.
     * CameraX instead opens the camera the selector picks and throws if no camera matches.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                Thread sensor = new Thread(() -> feed(owner.getLifecycle(), (ImageAnalysis) useCase), "camera-stand-in");
                sensor.setDaemon(true);
                sensors.add(sensor);
                sensor.start();
            }
        }
        return new StandInCamera();
    }

    public void unbindAll() {
        for (Thread sensor : sensors) sensor.interrupt();
        sensors.clear();
    }

    private static File pictureFile() {
        return new File(Environment.getExternalStorageDirectory(), "camera.png");
    }

    /** Hands the picture to the analyzer, one frame at a time, until unbound or destroyed. */
    private static void feed(Lifecycle lifecycle, ImageAnalysis analysis) {
        AtomicBoolean open = new AtomicBoolean();
        try {
            while (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                Thread.sleep(FRAME_INTERVAL_MS);
                File picture = pictureFile();
                if (open.get() || !lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED) || !picture.exists()) continue;
                byte[] bytes = Files.readAllBytes(picture.toPath());
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) continue;
                // The analyzer and its executor as ImageAnalysis.setAnalyzer keeps them.
                ImageAnalysis.Analyzer analyzer = (ImageAnalysis.Analyzer) field("mSubscribedAnalyzer").get(analysis);
                Executor executor = (Executor) field("mSubscribedAnalyzerExecutor").get(analysis);
                if (analyzer == null || executor == null) continue;
                Rect crop = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                ByteBuffer rgba = ByteBuffer.allocateDirect(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(rgba);
                ForwardingImageProxy frame = new ForwardingImageProxy(new RgbaImageProxy(
                        rgba, 4, bitmap.getWidth(), bitmap.getHeight(), crop, 0, new Matrix(), System.nanoTime())) {};
                frame.addOnImageCloseListener(image -> open.set(false));
                open.set(true);
                executor.execute(() -> analyzer.analyze(frame));
            }
        } catch (InterruptedException e) {
            // unbound
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = ImageAnalysis.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The bound back camera: a flash unit and its torch; no zoom, focus or exposure controls. */
    private static final class StandInCamera implements Camera, CameraControl, CameraInfo {
        private final MutableLiveData<Integer> torch = new MutableLiveData<>(0);

        @Override public CameraControl getCameraControl() { return this; }
        @Override public CameraInfo getCameraInfo() { return this; }
        @Override public CameraConfig getExtendedConfig() { throw new UnsupportedOperationException(); }

        @Override public ListenableFuture<Void> enableTorch(boolean on) {
            torch.postValue(on ? 1 : 0);
            return Futures.immediateFuture(null);
        }
        /**
         * Always reports a flash unit, where CameraX reports what the device's camera has.
         */
        @Override public boolean hasFlashUnit() { return true; }
        @Override public LiveData<Integer> getTorchState() { return torch; }

        @Override public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) { throw new UnsupportedOperationException(); }
        @Override public ListenableFuture<Void> cancelFocusAndMetering() { throw new UnsupportedOperationException(); }
        @Override public ListenableFuture<Void> setZoomRatio(float ratio) { throw new UnsupportedOperationException(); }
        @Override public ListenableFuture<Void> setLinearZoom(float linearZoom) { throw new UnsupportedOperationException(); }
        @Override public ListenableFuture<Integer> setExposureCompensationIndex(int value) { throw new UnsupportedOperationException(); }
        /**
         * Rotation is fixed at 0, where CameraX gives the sensor's mounted orientation.
         */
        @Override public int getSensorRotationDegrees() { return 0; }
        @Override public int getSensorRotationDegrees(int relativeRotation) { return 0; }
        @Override public LiveData<ZoomState> getZoomState() { throw new UnsupportedOperationException(); }
        @Override public ExposureState getExposureState() { throw new UnsupportedOperationException(); }
        @Override public LiveData<CameraState> getCameraState() { throw new UnsupportedOperationException(); }
        @Override public String getImplementationType() { return "stand-in"; }
        @Override public CameraSelector getCameraSelector() { return CameraSelector.DEFAULT_BACK_CAMERA; }
    }
}
