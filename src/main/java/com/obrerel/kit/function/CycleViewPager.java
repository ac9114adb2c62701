/*
 * Makes a ViewPager loop by padding the adapter with one extra page at each end. CycleAdapter maps
 * padded positions onto the wrapped adapter: position 0 mirrors the last page and position count+1
 * mirrors the first, so with three real pages the padded positions 0 to 4 show pages 2, 0, 1, 2,
 * 0. CyclePageChangeListener is installed by setAdapter or by the first addOnPageChangeListener
 * call. Once scrolling stops, it jumps without animation from a padding page to its real twin.
 * Listeners see padded positions, and setScroll can turn touch paging off.
 */
package com.obrerel.kit.function;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CycleViewPager extends ViewPager {
    
    /**
     * Null until setAdapter runs.
     */
    private CycleAdapter cycleAdapter;
    /**
     * Wrapper listener that performs the looping jump. It is created once and then kept.
     */
    CyclePageChangeListener cycleListener;
    /**
     * When false, both touch methods return false.
     */
    private boolean mEnable = true;

    public CycleViewPager(Context context) {
        super(context);
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static class CyclePageChangeListener implements ViewPager.OnPageChangeListener{

        private CycleAdapter cycleAdapter;
        private ViewPager viewPager;
        private ViewPager.OnPageChangeListener wrappedListener;
        /**
         * Last padded position received by onPageSelected; the idle check reads it.
         */
        private int position;

        public CyclePageChangeListener(ViewPager.OnPageChangeListener listener, CycleAdapter cycleAdapter, ViewPager viewPager){
            wrappedListener = listener;
            this.cycleAdapter = cycleAdapter;
            this.viewPager = viewPager;
        }

        public void setCycleAdapter(CycleAdapter adapter){
            this.cycleAdapter = adapter;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(wrappedListener != null){
                wrappedListener.onPageScrollStateChanged(state);
            }
            // Once scrolling stops on a padding page, jump silently to the real page it mirrors.
            if(state == ViewPager.SCROLL_STATE_IDLE){
                // With three real pages the padded count is 5: settling on 4 jumps to 1, and
                // settling on 0 jumps to 3. Each pair shows the same content.
                if(position == cycleAdapter.getCount() - 1){
                    viewPager.setCurrentItem(1, false);
                }else if(position == 0){
                    viewPager.setCurrentItem(cycleAdapter.getCount() - 2, false);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if(wrappedListener != null){
                wrappedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before forwarding, so the idle jump always uses the latest selection.
            this.position = position;
            if(wrappedListener != null){
                wrappedListener.onPageSelected(position);
            }
        }
    }

    private static class CycleAdapter extends PagerAdapter {

        private PagerAdapter wrappedAdapter;

        /**
         * Forwards the wrapped adapter's change and invalidation events as its own change, so the
         * pager re-reads the padded count.
         */
        public CycleAdapter(PagerAdapter adapter){
            wrappedAdapter = adapter;
            wrappedAdapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {

                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int count = wrappedAdapter.getCount();
            // Uses the same mapping as instantiateItem: 0 goes to count-1, count+1 goes to 0, and
            // every other position is reduced by one.
            wrappedAdapter.destroyItem(container, position == 0 ? count - 1 : (position == count + 1 ? 0 : position - 1), object);
        }

        @Override
        public int getCount() {
            // One padding page on each side. An empty wrapped adapter reports no pages.
            return wrappedAdapter.getCount() == 0 ? 0 : wrappedAdapter.getCount() + 2;
        }

        @Override
        public int getItemPosition(Object object) {
            return wrappedAdapter.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 mirrors the last page and the extra last position mirrors the first.
            if(position == 0){
                position = wrappedAdapter.getCount() - 1;
            }else if(position == wrappedAdapter.getCount() + 1){
                position = 0;
            }else{
                position = position - 1;
            }
            return wrappedAdapter.instantiateItem(container, position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return wrappedAdapter.isViewFromObject(view, object);
        }
    }
    
    @Override
    public void removeOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // While the wrapper exists, it is removed whatever listener is passed, which also stops
        // the looping jump. cycleListener itself stays set.
        if(cycleListener != null){
            super.removeOnPageChangeListener(cycleListener);
        }else{
            super.removeOnPageChangeListener(listener);
        }
    }
    
    /**
     * Only the first listener is wrapped. Later listeners are added directly and receive the
     * same raw padded positions.
     */
    @Override
    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if(cycleListener == null){
            // Before setAdapter, cycleAdapter is still null here. setAdapter later gives the
            // wrapper its adapter.
            cycleListener = new CyclePageChangeListener(listener, cycleAdapter, this);
            super.addOnPageChangeListener(cycleListener);
        }else if(cycleListener.wrappedListener == null){
            cycleListener.wrappedListener = listener;
        }else{
            super.addOnPageChangeListener(listener);
        }
    }

    /**
     * Returns the adapter passed to setAdapter. cycleAdapter must exist, so call this only after
     * setAdapter.
     */
    public PagerAdapter getCycleViewAdapter(){
        return cycleAdapter.wrappedAdapter;
    }

    @Override 
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled paging neither intercepts nor consumes touches, which leaves them to other
        // views.
        if(mEnable)
        {
            return super.onInterceptTouchEvent(ev);
        }
        else
        {
            return false;
        }
    }

    @Override
        public boolean onTouchEvent(MotionEvent ev) {
        if(mEnable)
        {
            return super.onTouchEvent(ev);

        }
        else
        {
            return false;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // A new wrapper adapter is built on every call. An existing listener wrapper is reused and
        // pointed at the new adapter rather than added again.
        cycleAdapter = new CycleAdapter(adapter);
        if(cycleListener != null){
            cycleListener.setCycleAdapter(cycleAdapter);
        }else{
            cycleListener = new CyclePageChangeListener(null, cycleAdapter, this);
            super.addOnPageChangeListener(cycleListener);
        }
        super.setAdapter(cycleAdapter);
        // Starts on padded position 1, the first real page, not on the padding page before it.
        setCurrentItem(1);
    }

    /**
     * Turns touch paging on or off. Calls to setCurrentItem from code still move the pager.
     */
    public void setScroll(boolean mEnable)
    {
        this.mEnable = mEnable;
    }
}
