/*
 * Static pass-throughs to platform APIs: back-callback registration, DateFormat.HourCycle
 * ordinals, ImageReader.Builder settings and typed Parcel reads of LatLng. Each method only
 * forwards its arguments or reads a constant.
 */
package unnamed;

import android.icu.text.DateFormat;
import android.media.ImageReader;
import android.os.Parcel;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import org.maplibre.android.geometry.LatLng;

public abstract class PlatformCompatHelper {
    /**
     * Casts without checking, so an object that is not an OnBackInvokedCallback throws
     * ClassCastException.
     */
    public static OnBackInvokedCallback toBackCallback(Object callback) {
        return (OnBackInvokedCallback) callback;
    }

    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, androidx.appcompat.app.b callback) {
        // Passes 1000000 as the priority argument of registerOnBackInvokedCallback.
        dispatcher.registerOnBackInvokedCallback(1000000, callback);
    }

    /**
     * Each hourCycle method returns the constant's position in the enum declaration, not the hour
     * count in its name.
     */
    public static int hourCycle23() {
        return DateFormat.HourCycle.HOUR_CYCLE_23.ordinal();
    }

    public static int hourCycle24() {
        return DateFormat.HourCycle.HOUR_CYCLE_24.ordinal();
    }

    public static int hourCycle11() {
        return DateFormat.HourCycle.HOUR_CYCLE_11.ordinal();
    }

    public static int hourCycle12() {
        return DateFormat.HourCycle.HOUR_CYCLE_12.ordinal();
    }

    /**
     * The three setters below forward unchanged to the ImageReader.Builder method of the same
     * purpose.
     */
    public static void applyDataSpace(ImageReader.Builder builder, int dataSpace) {
        builder.setDefaultDataSpace(dataSpace);
    }

    public static void applyHardwareBufferFormat(ImageReader.Builder builder, int format) {
        builder.setDefaultHardwareBufferFormat(format);
    }

    public static void applyMaxImages(ImageReader.Builder builder, int maxImages) {
        builder.setMaxImages(maxImages);
    }

    public static void applyUsage(ImageReader.Builder builder, long usage) {
        builder.setUsage(usage);
    }

    /**
     * Identical to readLatLngValue: both read a LatLng using the class-checked readParcelable
     * overload.
     */
    public static Object readLatLng(Parcel parcel, ClassLoader classLoader) {
        return parcel.readParcelable(classLoader, LatLng.class);
    }

    public static Object readLatLngValue(Parcel parcel, ClassLoader classLoader) {
        return parcel.readParcelable(classLoader, LatLng.class);
    }
}
