/*
 * Listens to a ViewPager's scroll, selection, adapter and data-set events and pushes position
 * updates to a PagerTitleStrip. onPageScrollStateChanged records the scroll state in scrollState,
 * which onPageSelected reads to decide whether to refresh. onChanged does the same refresh, but
 * regardless of that state.
 */
package unnamed;

import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

public final class PagerTitleStripObserver extends DataSetObserver implements OnPageChangeListener, AdapterChangeListener {
    public final PagerTitleStrip strip;
    public int scrollState;

    public PagerTitleStripObserver(PagerTitleStrip strip) {
        this.strip = strip;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Rounds to the nearer page: position 2 with offset 0.6 becomes 3, while offset 0.5 stays
        // at 2. The raw offset is still passed along unchanged.
        int newPosition = position;
        if (positionOffset > 0.5f) {
            newPosition++;
        }
        PagerTitleStrip pagerTitleStrip = this.strip;
        pagerTitleStrip.c(newPosition, positionOffset, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // only refresh when the pager is idle
        if (this.scrollState == 0) {
            PagerTitleStrip pagerTitleStrip = this.strip;
            pagerTitleStrip.b(pagerTitleStrip.a.getCurrentItem(), pagerTitleStrip.a.getAdapter());
            float offset = pagerTitleStrip.g;
            // The negated test also catches NaN, so both a negative and a NaN offset fall back to
            // 0.
            if (!(offset >= 0.0f)) {
                offset = 0.0f;
            }
            PagerTitleStrip pagerTitleStrip2 = this.strip;
            pagerTitleStrip.c(pagerTitleStrip2.a.getCurrentItem(), offset, true);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        this.scrollState = state;
    }

    @Override
    public final void onAdapterChanged(ViewPager viewPager, PagerAdapterRef pagerAdapter, PagerAdapterRef newAdapter) {
        // Passes both the old and the new adapter so the strip can act on the swap.
        this.strip.a(pagerAdapter, newAdapter);
    }

    @Override
    public final void onChanged() {
        PagerTitleStrip pagerTitleStrip = this.strip;
        pagerTitleStrip.b(pagerTitleStrip.a.getCurrentItem(), pagerTitleStrip.a.getAdapter());
        // Same clamp as in onPageSelected: a negative or NaN g becomes 0 before the refresh is
        // pushed with true.
        float offset = pagerTitleStrip.g;
        if (!(offset >= 0.0f)) {
            offset = 0.0f;
        }
        PagerTitleStrip pagerTitleStrip2 = this.strip;
        pagerTitleStrip.c(pagerTitleStrip2.a.getCurrentItem(), offset, true);
    }
}
