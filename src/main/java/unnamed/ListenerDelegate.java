/*
 * Adapts one stored object to twelve unrelated callback interfaces, so the same class can be
 * registered as a zoom listener, tab strategy, event-listener factory and more. Each callback
 * casts target to the type it needs and forwards to a static helper or a method. An instance
 * therefore works only through the interface that matches what target holds; in any other callback
 * the cast fails with ClassCastException when target is of a different type.
 */
package unnamed;

import android.animation.Animator;
import android.os.Bundle;
import android.text.StaticLayout;

import androidx.arch.core.util.Function;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.RotationProvider;
import androidx.camera.core.SurfaceRequest;
import androidx.camera.core.UseCase;
import androidx.camera.core.internal.ScreenFlashWrapper;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.view.PreviewView;
import androidx.camera.viewfinder.core.ZoomGestureDetector;
import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.fragment.app.FragmentResultListener;

import com.google.android.material.animation.AnimatableView;
import com.google.android.material.internal.StaticLayoutBuilderConfigurer;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.internal._UtilJvmKt;

import org.apache.commons.compress.compressors.lz77support.LZ77Compressor;
import org.apache.commons.compress.compressors.snappy.SnappyCompressorOutputStream;

import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter;
import ru.caltarel.geotrail.ui.routes.RoutePreviewFragment;
import ru.caltarel.geotrail.ui.routes.fragments.RouteEquipmentFragment;

public final class ListenerDelegate implements ZoomGestureDetector.OnZoomGestureListener, Function, SurfaceRequest.TransformationInfoListener, FragmentResultListener, TabLayoutMediator.TabConfigurationStrategy, ImageCapture.ScreenFlashListener, AnimatableView.Listener, LZ77Compressor.Callback, StaticLayoutBuilderConfigurer, Interpolator, RotationProvider.Listener, EventListener.Factory {

    public final Object target;

    public ListenerDelegate(Object target) {
        this.target = target;
    }

    @Override
    public void accept(LZ77Compressor.Block block) {
        SnappyCompressorOutputStream.a((SnappyCompressorOutputStream) this.target, block);
    }

    @Override
    public Object apply(Object obj) {
        return ((ProcessCameraProvider.Companion) null).a((LocationTracker) this.target, obj);
    }

    @Override
    public void configure(StaticLayout.Builder builder) {
        TextInputLayout.b((TextInputLayout) this.target, builder);
    }

    @Override
    public EventListener create(Call call) {
        // Builds the per-call listener with _UtilJvmKt.b from the stored EventListener and the
        // call.
        return _UtilJvmKt.b((EventListener) this.target, call);
    }

    @Override
    public float getInterpolation(float f) {
        // Here target must be a String; it is passed with the input value to Transition.d, whose
        // result is the interpolated value.
        return Transition.d((String) this.target, f);
    }

    @Override
    public void onAnimationEnd() {
        // When the animatable view reports that its animation has ended, the stored Animator is
        // started.
        Animator animator = (Animator) this.target;
        animator.start();
    }

    @Override
    public void onCompleted() {
        ScreenFlashWrapper.a((ScreenFlashWrapper) this.target);
    }

    @Override
    public void onConfigureTab(TabLayout.Tab tab, int i) {
        // Tab setup goes to RoutePreviewFragment with the pager adapter held in target and the
        // tab's position i.
        RoutePreviewFragment.configureRouteInfoTab((RouteInfoPagerAdapter) this.target, tab, i);
    }

    @Override
    public void onFragmentResult(String str, Bundle bundle) {
        RouteEquipmentFragment.handleFragmentResult((RouteEquipmentFragment) this.target, str, bundle);
    }

    /**
     * Rotation updates go straight to the use case's own onProviderRotationChanged instead of a
     * static helper.
     */
    @Override
    public void onRotationChanged(int i) {
        ((UseCase) this.target).onProviderRotationChanged(i);
    }

    @Override
    public void onTransformationInfoUpdate(SurfaceRequest.TransformationInfo transformationInfo) {
        Recorder.n((Recorder) this.target, transformationInfo);
    }

    @Override
    public boolean onZoomEvent(ZoomGestureDetector.ZoomEvent zoomEvent) {
        return PreviewView.a((PreviewView) this.target, zoomEvent);
    }
}
