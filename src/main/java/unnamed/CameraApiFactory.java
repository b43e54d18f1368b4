/*
 * Groups static one-line wrappers that build camera2 multi-resolution readers, stream info, input
 * and extension session configurations, and that read a window rounded corner, so each platform
 * call sits behind its own method.
 */
package unnamed;

import android.hardware.camera2.CameraExtensionSession;
import android.hardware.camera2.MultiResolutionImageReader;
import android.hardware.camera2.params.ExtensionSessionConfiguration;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.MultiResolutionStreamInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public abstract class CameraApiFactory {
    /** Intentionally empty. */
    public static void noOp() {
    }

    /**
     * maxImages bounds how many images the reader may hold at once.
     */
    public static MultiResolutionImageReader newMultiResolutionReader(Set streams, int format, int maxImages) {
        return new MultiResolutionImageReader(streams, format, maxImages);
    }

    public static RoundedCorner getRoundedCorner(WindowInsets windowInsets) {
        // Position 0 is the top-left corner, and the platform returns null when the insets report
        // no rounded corner there.
        return windowInsets.getRoundedCorner(0);
    }

    public static ExtensionSessionConfiguration newExtensionSessionConfiguration(int extension, List outputs, Executor executor, CameraExtensionSession.StateCallback stateCallback) {
        // Arguments pass straight through in the platform constructor's order.
        return new ExtensionSessionConfiguration(extension, outputs, executor, stateCallback);
    }

    public static InputConfiguration newInputConfiguration(ArrayList streams, int format) {
        return new InputConfiguration(streams, format);
    }

    public static MultiResolutionStreamInfo newMultiResolutionStreamInfo(int width, int height, String cameraId) {
        return new MultiResolutionStreamInfo(width, height, cameraId);
    }

    /** Intentionally empty. */
    public static void doNothing() {
    }
}
