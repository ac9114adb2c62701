/*
 * Forwards each of a ViewPager's three page-change callbacks unchanged to a MagicIndicator, so the
 * indicator follows the pager's scrolling and selection.
 */
package app.indicator;

import androidx.viewpager.widget.ViewPager;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MagicIndicatorBinder {

    public static void bind(final MagicIndicator magicIndicator, ViewPager pager) {
        // Every call adds another listener and none is removed here, so binding the same pair
        // twice delivers each callback twice.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }
        });
    }

}
