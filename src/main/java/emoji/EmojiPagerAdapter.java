/*
 * Serves a prepared list of Views to a ViewPager, using each View itself as the key for its page.
 */
package emoji;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class EmojiPagerAdapter extends PagerAdapter
{
    private List<View> views;
    
    public EmojiPagerAdapter(List<View> views)
    {
        this.views = views;
    }
    
    @Override
    public int getItemPosition(Object object)
    {
        // Reporting every page as gone makes notifyDataSetChanged destroy and rebuild all pages
        // rather than keep the old ones.
        return POSITION_NONE;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
    
    @Override
    public int getCount()
    {
        // A null or empty list yields zero pages.
        if (this.views != null && this.views.size() > 0)
        {
            return this.views.size();
        }
        return 0;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The same View is added and returned as the key. isViewFromObject matches it by identity,
        // and destroyItem casts it back to a View.
        container.addView(views.get(position));
        return views.get(position);
    }
    
}
