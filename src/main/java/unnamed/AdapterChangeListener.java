/*
 * Callback that receives a ViewPager and two adapter references when its adapter changes.
 */
package unnamed;

import androidx.viewpager.widget.ViewPager;

public interface AdapterChangeListener {
    void onAdapterChanged(ViewPager viewPager, PagerAdapterRef pagerAdapterRef, PagerAdapterRef pagerAdapterRef2);
}
