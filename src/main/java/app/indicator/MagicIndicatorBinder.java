package app.indicator;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MagicIndicatorBinder {

    /**
     * Each overridden callback passes its arguments to magicIndicator unchanged; no state is kept
     * here.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager pager) {
        pager.c(new ViewPager.i_2() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.a(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets are passed through as received, with no direction or clamping applied.
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.c(position);
            }
        });
    }

}
