/*
 * Static helpers that read a LatLngBounds from a Parcel and set an ImageReader.Builder's image
 * format.
 */
package unnamed;

import android.media.ImageReader;
import android.os.Parcel;

import org.maplibre.android.geometry.LatLngBounds;

public abstract class ImageParcelHelper {
    /**
     * Uses the readParcelable overload that takes the expected class, with LatLngBounds as that
     * class.
     */
    public static Object readLatLngBounds(Parcel parcel, ClassLoader classLoader) {
        return parcel.readParcelable(classLoader, LatLngBounds.class);
    }

    public static void applyImageFormat(ImageReader.Builder builder, int imageFormat) {
        builder.setImageFormat(imageFormat);
    }
}
