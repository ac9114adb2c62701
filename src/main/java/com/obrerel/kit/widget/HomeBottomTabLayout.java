/*
 * Builds and manages a horizontal bottom tab bar. setDefaultValue must run first, because it fills
 * the label ids and both icon arrays that refreshTabs reads. On the first refresh, one tab item is
 * created per label id; each is tagged with its index, listens for clicks, and is added as a
 * child. Later refreshes only reset the existing items to the unselected style. Each refresh ends
 * by highlighting currentPosition. Clicks are debounced, reported to the listener, and then turned
 * into a selection.
 */
package com.obrerel.kit.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.obrerel.biz.sub.SubscriptionManager;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.galviza.obrerel.lite.R;

public class HomeBottomTabLayout extends LinearLayout implements View.OnClickListener {
   private HomeBottomTabItemView[] tabItems;
   private ViewPager viewPager;
   private HomeBottomTabLayout.OnTabItemListener tabItemListener;
   private Drawable[] unselectedIcons;
   private Drawable[] selectedIcons;
   private int[] textResIds;
   private int selectedTextColor;
   private int unselectedTextColor;
   private int selectedIconColor;
   private int unselectedIconColor;
   /**
    * Index of the highlighted tab; it starts at 0 and changes only when selectTab gets a valid
    * position.
    */
   private int currentPosition;
   /**
    * Time in milliseconds of the last accepted click, used by onClick's debounce.
    */
   long lastClickTime;

   public HomeBottomTabLayout(Context context) {
      this(context, (AttributeSet)null);
   }

   public HomeBottomTabLayout(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public HomeBottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.unselectedTextColor = SkinAttribute.textColor6;
      this.unselectedIconColor = SkinAttribute.imgColor3;
      this.selectedTextColor = SkinAttribute.textColor1;
      this.selectedIconColor = SkinAttribute.imgColor2;
      this.lastClickTime = 0L;
      this.initOrientation();
   }

   private void initOrientation() {
      this.setOrientation(HORIZONTAL);
   }

   private boolean populateTabs() {
      boolean created = false;
      int index;
      int count;
      HomeBottomTabItemView item;
      // Reuse path: items already exist as children, so they are only reset to the unselected
      // text, colour and icon.
      if (this.tabItems != null && this.tabItems.length > 0) {
         index = 0;

         for(count = this.tabItems.length; index < count; ++index) {
            item = this.tabItems[index];
            item.setText(this.textResIds[index]);
            item.setTextColor(this.unselectedTextColor);
            item.setIconRes(this.unselectedIcons[index], this.unselectedIconColor, false);
         }
      } else {
         count = this.textResIds.length;
         this.tabItems = new HomeBottomTabItemView[count];
         created = true;

         for(index = 0; index < count; ++index) {
            item = new HomeBottomTabItemView(this.getContext());
            item.setText(this.textResIds[index]);
            item.setTextColor(this.unselectedTextColor);
            item.setIconRes(this.unselectedIcons[index], this.unselectedIconColor, false);
            item.setTag(index);
            item.setOnClickListener(this);
            this.tabItems[index] = item;
            this.addView(item);
         }
      }

      // Because currentPosition equals itself, selectTab takes its first branch and only
      // re-highlights that tab.
      this.selectTab(this.currentPosition);
      return created;
   }

   private boolean isValidTab(int position) {
      return this.tabItems != null && position < this.tabItems.length && this.tabItems[position] != null;
   }

   public void showTabTip(int position) {
      if (this.isValidTab(position)) {
         this.tabItems[position].hideTip();
      }
   }

   public boolean refreshTabs() {
      return this.populateTabs();
   }

   /**
    * Example: with currentPosition 0, selectTab(2) resets tab 0 to unselected, highlights tab 2
    * and stores 2. selectTab(0) only re-applies the highlight to tab 0. currentPosition is updated
    * only when the target tab passes isValidTab.
    */
   public void selectTab(int position) {
      if (this.currentPosition == position) {
         if (this.isValidTab(position)) {
            this.tabItems[position].setTextColor(this.selectedTextColor);
            this.tabItems[position].setIconRes(this.selectedIcons[position], this.selectedIconColor, true);
         }
      } else {
         if (this.isValidTab(this.currentPosition)) {
            this.tabItems[this.currentPosition].setTextColor(this.unselectedTextColor);
            this.tabItems[this.currentPosition].setIconRes(this.unselectedIcons[this.currentPosition], this.unselectedIconColor, false);
         }

         if (this.isValidTab(position)) {
            this.tabItems[position].setTextColor(this.selectedTextColor);
            this.tabItems[position].setIconRes(this.selectedIcons[position], this.selectedIconColor, true);
            this.currentPosition = position;
         }
      }

   }

   public void hideTabTip(int position) {
      if (this.isValidTab(position)) {
         this.tabItems[position].showRedDot();
      }

   }

   public int getLastPosition() {
      return this.currentPosition;
   }

   /**
    * Returns the first child of the item at index 1, which populateTabs fills with the search
    * label; this requires that item to be a ViewGroup.
    */
   public View getSearchTabView() {
      return ((ViewGroup)this.getChildAt(1)).getChildAt(0);
   }

   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      if (this.tabItems != null) {
         // Clamps a stale position into range before selecting. For example, position 3 with only
         // three tabs becomes 0.
         if (this.currentPosition >= this.tabItems.length || this.currentPosition < 0) {
            this.currentPosition = 0;
         }

         // When a ViewPager is held, the position is handed to it instead of being selected
         // directly.
         if (this.viewPager != null) {
            this.viewPager.setCurrentItem(this.currentPosition);
         } else {
            this.selectTab(this.currentPosition);
         }
      }

   }

   public void onClick(View view) {
      long now = System.currentTimeMillis();
      // The first click always passes, because lastClickTime starts at 0. Example: an accepted
      // click at 1000 ms means a click at 1200 ms is dropped and one at 1400 ms is accepted. An
      // elapsed time of 0 or less also passes.
      long elapsed = now - this.lastClickTime;
      // ignore clicks arriving within 300 ms of the previous one
      if (elapsed > 0L && elapsed < 300L) {
         return;
      }

      this.lastClickTime = System.currentTimeMillis();
      Object tag = view.getTag();
      if (tag != null) {
         // The tag is the Integer index set in populateTabs, read back through its string form.
         int position = Integer.parseInt(tag.toString());
         if (this.tabItemListener != null) {
            // The listener is told before the selection changes, so getLastPosition still returns
            // the previous tab during the callback.
            this.tabItemListener.onTabItemClick((HomeBottomTabItemView)view, this.textResIds[position], position);
         }

         this.selectTab(position);
      }

   }

   public void setDefaultValue() {
      SubscriptionManager subscription = UserManager.getInstance().getSubscription();
      // The premium tab is hidden only when a subscription exists with a nonzero VIP level, and
      // either the level is 1 and auto-renewing, or enough time remains. For example, level 2
      // without enough remaining keeps the tab.
      boolean hidePremiumTab = subscription != null && subscription.getVipLevel() != 0
            && (subscription.getVipLevel() == 1 && subscription.isAutoRenewing2() || subscription.hasEnoughRemaining());

      if (hidePremiumTab) {
         this.textResIds = new int[]{R.string.music, R.string.search, R.string.lib};
      } else {
         this.textResIds = new int[]{R.string.music, R.string.search, R.string.lib, R.string.subscribe_tab_premium};
      }

      // Both icon arrays always hold four entries indexed by tab position, so with three tabs the
      // fourth pair is unused.
      this.unselectedIcons = new Drawable[]{this.getResources().getDrawable(R.drawable.icon_unselected_music), this.getResources().getDrawable(R.drawable.icon_unselected_search), this.getResources().getDrawable(R.drawable.icon_unselected_library), this.getResources().getDrawable(R.drawable.icon_unselected_premium)};
      this.selectedIcons = new Drawable[]{this.getResources().getDrawable(R.drawable.icon_music), this.getResources().getDrawable(R.drawable.icon_search), this.getResources().getDrawable(R.drawable.icon_library), this.getResources().getDrawable(R.drawable.icon_premium)};
   }

   public void setOnTabItemListener(HomeBottomTabLayout.OnTabItemListener listener) {
      this.tabItemListener = listener;
   }

   /**
    * Receives each accepted tab click with the clicked item, its label resource id and its index.
    */
   public interface OnTabItemListener {
      void onTabItemClick(HomeBottomTabItemView view, int textResId, int position);
   }
}
