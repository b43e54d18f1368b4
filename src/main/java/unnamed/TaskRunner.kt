/*
 * Stores a case number and two values, and run() casts the values to the types the chosen case
 * expects and makes one static call. No state is kept between runs, and nothing checks the pairing
 * of caseId and values until run() executes.
 */
package unnamed

import android.graphics.Bitmap
import android.view.View

import androidx.camera.camera2.impl.UseCaseThreads
import androidx.camera.camera2.pipe.config.ThreadConfigModule
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.imagecapture.RequestWithCallback
import androidx.camera.core.imagecapture.TakePictureManagerImpl
import androidx.camera.core.imagecapture.TakePictureRequest
import androidx.camera.core.impl.DeferrableSurface
import androidx.camera.core.impl.utils.Threads
import androidx.camera.core.processing.SurfaceProcessorWithExecutor
import androidx.camera.video.VideoCapture
import androidx.constraintlayout.motion.widget.ViewTransition

import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

// Runnable that forwards to the target selected by caseId
class TaskRunner(
    val caseId: Int,
    val first: Any?,
    val second: Any?
) : Runnable {
    override fun run() {
        // caseId 0 to 9 each name one target; any other value, such as 10 or -1, goes to
        // ViewTransition.a with the second slot cast to an array of views.
        when (caseId) {
            0 -> SurfaceProcessorWithExecutor.a(first as SurfaceProcessorWithExecutor, second as SurfaceOutput)
            1 -> TakePictureManagerImpl.a(first as TakePictureManagerImpl, second as RequestWithCallback)
            // Cases 2 to 5 all take a TakePictureRequest first and differ only in the second
            // value: an ImageProxy, a Bitmap, saved-file results or a capture error.
            2 -> TakePictureRequest.c(first as TakePictureRequest, second as ImageProxy)
            3 -> TakePictureRequest.d(first as TakePictureRequest, second as Bitmap)
            4 -> TakePictureRequest.b(first as TakePictureRequest, second as ImageCapture.OutputFileResults)
            5 -> TakePictureRequest.a(first as TakePictureRequest, second as ImageCaptureException)
            6 -> ThreadConfigModule.e(first as Ref.ObjectRef<*>, second as Ref.ObjectRef<*>)
            7 -> Threads.a(first as Runnable, second as CountDownLatch)
            8 -> UseCaseThreads.a(first as UseCaseThreads, second as Runnable)
            9 -> VideoCapture.d(first as VideoCapture<*>, second as DeferrableSurface)
            else -> ViewTransition.a(first as ViewTransition, second as Array<View>)
        }
    }
}
