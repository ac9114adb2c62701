/*
 * Pages subscription entries in a banner. Each page shows a cover image or a fallback, plus the
 * entry's title, and a tap either opens the subscribe scene or routes the entry's action. Exposure
 * is tracked when a page attaches to the window, and cover images are cleared when a page is
 * recycled. Both the click and the exposure path register functions on an event observer, taken
 * from the activity's AccountViewModel, that fill event data with the entry's id and type.
 */
package app.subscribe;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import account.ui.AccountViewModel;
import app.image.ImageLoader;
import app.subitem.SubItemViewHolder;
import app.evl.tracking.EvlTracker;
import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.biz.sub.SubscriptionManager2;
import com.obrerel.common.base.BaseActivity;
import com.obrerel.model.ActionData;
import com.obrerel.model.bean.SubscribeObj;
import com.obrerel.storage.cache.ItemCache;
import com.obrerel.ui.web.WebActionRouter;
import com.galviza.obrerel.lite.R;

import event.EvtDataObserver;

import java.util.List;

import ui.banner.BaseBannerAdapter;

/**
 * 文案轮播适配器
 */
public class SubscribeAdapter extends BaseBannerAdapter<SubscribeObj.SubscribeBean, SubItemViewHolder> {
    private final BaseActivity activity;
    private final ViewPager2 viewPager;
    private final List<SubscribeObj.SubscribeBean> subscribes;
    /**
     * Taken from the activity-scoped AccountViewModel; checked for null before each use.
     */
    private final EvtDataObserver tracker;

    public SubscribeAdapter(BaseActivity activity, List<SubscribeObj.SubscribeBean> subscribes, ViewPager2 viewPager) {
        super(subscribes);
        this.activity = activity;
        this.viewPager = viewPager;
        this.subscribes = subscribes;
        // With the activity as ViewModelStoreOwner, the same AccountViewModel is returned for the
        // activity's lifetime and is created with the application on first use.
        tracker = new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(activity.getApplication()))
                .get(AccountViewModel.class)
                .getDataSource();
    }

    private void fillEvtData(SubscribeObj.SubscribeBean subscribeBean, EvtData evtData) {
        Integer id = subscribeBean.getId();
        int subscribeType = subscribeBean.getSubscribeType();
        String type;
        // Type 0 maps to subpri and type 1 to subactivity; any other type gets an empty activity
        // type.
        if (subscribeType == 0) {
            type = "subpri";
        } else if (subscribeType == 1) {
            type = "subactivity";
        } else {
            type = "";
        }
        // Concatenation turns a null id into the text null. For example, id 42 with type 1 yields
        // item id 42, item type ACTIVITY and activity type subactivity.
        evtData.setItemID("" + id);
        evtData.setItemType("ACTIVITY");
        evtData.setActivityType(type);
    }

    private void recycleCover(SubItemViewHolder holder) {
        // Returns early for a destroyed activity or a missing holder or image view, so the loader
        // is never called in those cases.
        if (ImageLoader.isContextDestroyed(activity) || holder == null || holder.subImage == null) {
            return;
        }
        // Drops the current bitmap before the loader clears the view, so a recycled page does not
        // keep showing the previous cover.
        holder.subImage.setImageBitmap(null);
        ImageLoader.clearImage(holder.subImage);
    }

    /* Event data getter */
    private EvtData getFilledEvtData(SubscribeObj.SubscribeBean subscribeBean, EvtData data) {
        fillEvtData(subscribeBean, data);
        return data;
    }

    /* Item click event */
    private void onItemClick(int subscribeType, SubscribeObj.SubscribeBean bean, View v) {
        // Type 0 opens the subscribe scene and logs a click carrying network state; type 1 hands
        // the entry's action data to the web action router; other types do neither.
        if (subscribeType == 0) {
            if (activity != null) {
                SubscriptionManager2.openSubscribeScene(activity, 0);
                EvtData evt = new EvtData();
                evt.setNetworkState();
                EvlTracker.getInstance().sendEvent(EvlEventFactory.buildClickEventWithData("RN_ACCOUNT_CLICK", evt));
            }
        } else if (subscribeType == 1) {
            ActionData data = bean.getRaData();
            WebActionRouter.handleAction(activity, data, new SourceEvtData("Other", "Other"));
        }
        // Runs for every type, after the navigation above.
        if (tracker != null) {
            tracker.setErrorTransform(data -> getFilledEvtData(bean, data));
        }
    }

    /* Exposure event getter */
    private EvtData fillAndMarkTracked(SubscribeObj.SubscribeBean subscribeBean, EvtData evtData) {
        fillEvtData(subscribeBean, evtData);
        subscribeBean.setTracked(true);
        return evtData;
    }

    /* Exposure tracking */
    private void trackExposure(SubItemViewHolder holder) {
        // The layout position can fall outside the list, for example -1 when the holder has no
        // layout position yet, so it is bounds-checked before use.
        int position = holder.getLayoutPosition();
        if (subscribes != null) {
            int size = subscribes.size();
            if (size <= 0) {
                return;
            }
            if (position < 0 || position >= size) {
                return;
            }
            SubscribeObj.SubscribeBean bean = subscribes.get(position);
            // Already-tracked beans are skipped; the bean is marked tracked only when the
            // registered function runs, not at registration.
            if (bean != null && tracker != null && !bean.isTracked()) {
                tracker.addTransform(data -> fillAndMarkTracked(bean, data));
            }
        }
    }

    @Override
    public void onBindViewHolder2(SubItemViewHolder holder, SubscribeObj.SubscribeBean item, int position, int pageSize) {
        if (holder == null || item == null) {
            return;
        }
        String cover = item.getCover();
        int subscribeType = item.getSubscribeType();
        // Every branch sets visibility explicitly because holders are reused and may still carry
        // the previous page's state.
        if (TextUtils.isEmpty(cover)) {
            if (subscribeType == 0) {
                holder.subImage.setVisibility(View.VISIBLE);
                holder.subImage.setImageResource(R.drawable.icon_account_subscribe_rights);
            } else {
                holder.subImage.setVisibility(View.GONE);
            }
        } else {
            holder.subImage.setVisibility(View.VISIBLE);
            // ItemCache turns the cover string into a URL, which is loaded with a placeholder
            // drawable.
            String url = ItemCache.getInstance().buildMediaUrl(cover);
            ImageLoader.loadImageAuto(holder.subImage, url, R.drawable.icon_account_subscribe_placeholder);
        }
        holder.subDesc.setText(item.getTitle());
        // Rebound on every bind so the listener captures this page's item and type, not those of
        // an earlier binding of the same holder.
        holder.itemView.setOnClickListener(v -> onItemClick(subscribeType, item, v));
    }

    @SuppressLint("InflateParams")
    @Override
    public SubItemViewHolder onCreateViewHolder2(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets the item's layout params resolve against the
        // pager while RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(activity).inflate(R.layout.item_layout_account_subscribe, parent, false);
        return new SubItemViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(SubItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        trackExposure(holder);
    }

    @Override
    public void onViewRecycled(SubItemViewHolder holder) {
        super.onViewRecycled(holder);
        recycleCover(holder);
    }

    public void scrollToCurrentItem() {
        if (viewPager != null) {
            int currentItem = viewPager.getCurrentItem();
            // ViewPager2 holds its internal RecyclerView as child 0; scrollToPosition on it jumps
            // straight to the current item without a smooth scroll.
            RecyclerView recyclerView = (RecyclerView) this.viewPager.getChildAt(0);
            if (recyclerView != null) {
                new StringBuilder().append("currentItem  ").append(currentItem);
                recyclerView.scrollToPosition(currentItem);
            }
        }
    }

}
