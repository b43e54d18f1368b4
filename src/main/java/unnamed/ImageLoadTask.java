/*
 * Runnable that puts a bitmap into an image view by calling one of two adapters' static showBitmap
 * helpers. Kind 0 uses the point-details preview adapter and any other kind uses the route-info
 * files grid. The view and bitmap are fixed at construction.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import ru.caltarel.geotrail.ui.common.PointDetailsPagerAdapter;
import ru.caltarel.geotrail.ui.common.RouteInfoPagerAdapter;

public final class ImageLoadTask implements Runnable {
    public final int kind;
    public final ImageView imageView;
    public final Bitmap bitmap;

    public ImageLoadTask(ImageView imageView, Bitmap bitmap, int i) {
        this.kind = i;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                PointDetailsPagerAdapter.PreviewFileAdapter.showBitmap(this.imageView, this.bitmap);
                return;
            default:
                RouteInfoPagerAdapter.FilesGridAdapter.showBitmap(this.imageView, this.bitmap);
                return;
        }
    }
}
