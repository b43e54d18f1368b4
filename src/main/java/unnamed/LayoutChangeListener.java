/*
 * Layout-change listener shared by three widgets. Kind 0 forwards to the carousel layout manager,
 * 1 to the navigation bar item view, and any other kind to the camera preview view. All nine
 * callback arguments, the view plus new and old bounds, pass through unchanged in the framework's
 * order.
 */
package unnamed;

import android.view.View;

import androidx.camera.view.PreviewView;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.navigation.NavigationBarItemView;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final Object target;
    public final int kind;

    public LayoutChangeListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
        switch (this.kind) {
            case 0:
                CarouselLayoutManager.b((CarouselLayoutManager) this.target, view, i, i1, i2, i3, i4, i5, i6, i7);
                return;
            case 1:
                NavigationBarItemView.a((NavigationBarItemView) this.target, view, i, i1, i2, i3, i4, i5, i6, i7);
                return;
            default:
                PreviewView.b((PreviewView) this.target, view, i, i1, i2, i3, i4, i5, i6, i7);
        }
    }
}
