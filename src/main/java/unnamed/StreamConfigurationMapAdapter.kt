/*
 * Adapts the platform StreamConfigurationMap to the camera pipeline's CameraStreamConfigurationMap
 * interface. Each method forwards to the wrapped map, converting StreamFormat to and from its raw
 * Int through value, and turning platform arrays into lists. Lookups whose platform result can be
 * null fall back to an empty list, so callers of those methods never receive null. unwrapAs gives
 * access to the wrapped map or to the adapter itself.
 */
package unnamed

import android.hardware.camera2.params.StreamConfigurationMap
import android.util.Range
import android.util.Size
import android.view.Surface

import androidx.camera.camera2.pipe.CameraStreamConfigurationMap
import androidx.camera.camera2.pipe.StreamFormat

import kotlin.reflect.KClass

public class StreamConfigurationMapAdapter(
    public val streamConfigMap: StreamConfigurationMap
) : CameraStreamConfigurationMap {

    /**
     * This overload calls the static platform method rather than the wrapped instance, since
     * support for a consumer class is not tied to one camera's map.
     */
    public override fun isOutputSupportedFor(klass: Class<*>): Boolean =
        StreamConfigurationMap.isOutputSupportedFor(klass)

    /**
     * The safe call plus elvis turns a null platform array into an empty list, for example when
     * the format yields no sizes.
     */
    public override fun getHighResolutionOutputSizes(format: StreamFormat): List<Size> =
        streamConfigMap.getHighResolutionOutputSizes(format.value)?.toList() ?: emptyList()

    /**
     * These whole-map getters convert the platform array directly, with no empty-list fallback,
     * unlike the keyed lookups.
     */
    public override fun getHighSpeedVideoFpsRanges(): List<Range<Int>> =
        streamConfigMap.highSpeedVideoFpsRanges.toList()

    public override fun getHighSpeedVideoFpsRangesFor(size: Size): List<Range<Int>> =
        streamConfigMap.getHighSpeedVideoFpsRangesFor(size)?.toList() ?: emptyList()

    public override fun getHighSpeedVideoSizes(): List<Size> =
        streamConfigMap.highSpeedVideoSizes.toList()

    public override fun getHighSpeedVideoSizesFor(range: Range<Int>): List<Size> =
        streamConfigMap.getHighSpeedVideoSizesFor(range).toList()

    /**
     * Each raw Int format code is wrapped in StreamFormat, so callers work with typed formats
     * instead of bare integers.
     */
    public override fun getInputFormats(): List<StreamFormat> =
        streamConfigMap.inputFormats.map { StreamFormat(it) }

    public override fun getInputSizes(format: StreamFormat): List<Size> =
        streamConfigMap.getInputSizes(format.value)?.toList() ?: emptyList()

    public override fun getOutputFormats(): List<StreamFormat> =
        streamConfigMap.outputFormats.map { StreamFormat(it) }

    public override fun getOutputMinFrameDuration(klass: Class<*>, size: Size): Long =
        streamConfigMap.getOutputMinFrameDuration(klass, size)

    /**
     * The StreamFormat overloads unwrap to the raw code with format.value, so they return the same
     * figures as the platform's Int-based calls.
     */
    public override fun getOutputMinFrameDuration(format: StreamFormat, size: Size): Long =
        streamConfigMap.getOutputMinFrameDuration(format.value, size)

    public override fun getOutputSizes(klass: Class<*>): List<Size> =
        streamConfigMap.getOutputSizes(klass)?.toList() ?: emptyList()

    public override fun getOutputSizes(format: StreamFormat): List<Size> =
        streamConfigMap.getOutputSizes(format.value)?.toList() ?: emptyList()

    public override fun getOutputStallDuration(klass: Class<*>, size: Size): Long =
        streamConfigMap.getOutputStallDuration(klass, size)

    public override fun getOutputStallDuration(format: StreamFormat, size: Size): Long =
        streamConfigMap.getOutputStallDuration(format.value, size)

    /**
     * Conversion runs in both directions here: format.value goes in, and every returned code comes
     * back as a StreamFormat.
     */
    public override fun getValidOutputFormatsForInput(format: StreamFormat): List<StreamFormat> =
        streamConfigMap.getValidOutputFormatsForInput(format.value).map { StreamFormat(it) }

    public override fun isOutputSupportedFor(surface: Surface): Boolean =
        streamConfigMap.isOutputSupportedFor(surface)

    public override fun isOutputSupportedFor(format: StreamFormat): Boolean =
        streamConfigMap.isOutputSupportedFor(format.value)

    /**
     * Delegates so that logs show the platform map's own description.
     */
    public override fun toString(): String = streamConfigMap.toString()

    /**
     * Matching uses exact KClass equality, so only StreamConfigurationMap and this adapter class
     * succeed. Asking for a supertype such as CameraStreamConfigurationMap returns null. Each
     * unchecked cast follows the type test in its own branch.
     */
    public override fun <U : Any> unwrapAs(type: KClass<U>): U? {
        return when {
            type == StreamConfigurationMap::class -> streamConfigMap as U
            type == StreamConfigurationMapAdapter::class -> this as U
            else -> null
        }
    }
}
