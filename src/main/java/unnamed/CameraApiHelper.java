/*
 * Passes arguments unchanged to Android platform constructors and builder methods. Two methods set
 * bounding rectangles on a WindowInsets.Builder. The other two create camera2 output and session
 * configurations. Nothing is stored or checked here.
 */
package unnamed;

import android.graphics.Rect;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.util.Size;
import android.view.WindowInsets;

import java.util.List;

public abstract class CameraApiHelper {
    public static void setBoundingRects(WindowInsets.Builder builder, int i, List<Rect> list) {
        builder.setBoundingRects(i, list);
    }

    /**
     * Unlike setBoundingRects, this uses the platform call that applies whatever the insets'
     * visibility is.
     */
    public static void setBoundingRectsIgnoringVisibility(WindowInsets.Builder builder, int i, List<Rect> list) {
        builder.setBoundingRectsIgnoringVisibility(i, list);
    }

    public static OutputConfiguration createOutputConfiguration(int i, Size size) {
        return new OutputConfiguration(i, size);
    }

    public static SessionConfiguration createSessionConfiguration(int i, List<OutputConfiguration> list) {
        return new SessionConfiguration(i, list);
    }
}
