/*
 * Hosts a two-tab pager for choosing a new cover: page 0 is a local image grid and page 1 is an
 * online image list. onCreate binds the views, hides the tab bar and posts a task on the inherited
 * handler 100 ms later. That task wires the back button, title, pager and tab strip, shows the tab
 * bar and starts listening for the close message. The cover type taken from the start extra goes
 * only to the local grid fragment. The activity finishes when "close_change_cover_activity"
 * arrives on LiveEventBus, which the online page posts after saving a picked image.
 */
package com.obrerel.ui.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.custom.PagerSlidingTabStrip;
import com.obrerel.lib.util.ActivityLauncher;
import com.obrerel.ui.skin.modle.SkinAttribute;
import com.obrerel.vendor.imgpicker.ui.ImageGridFragment;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

public class ChangeCoverActivity extends TransBaseActivity {

    @BindView(R.id.btn_back)
    ImageButton btnBack;

    @BindView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @BindView(R.id.pager)
    ViewPager pager;
    @BindView(R.id.tab_layout)
    RelativeLayout tabLayout;

    /**
     * Tab title strings; the array length is the page count, and the order matches getItem
     * positions 0 and 1.
     */
    private int[] tabTitles = {R.string.local, R.string.online};

    /**
     * Read from the "changeCoverType" extra that start puts in; null if the activity was started
     * without it.
     */
    private String coverType;

    Runnable initTask;

    /**
     * The tab strip's indicator, text and underline colors are reapplied from the current skin on
     * each onAfterResume.
     */
    @Override
    public void onAfterResume() {
        super.onAfterResume();
        tabs.setIndicatorColor(SkinAttribute.textColor1);
        tabs.setTextColor(SkinAttribute.textColor6);
        tabs.setUnderlineColor(SkinAttribute.imgColor2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_cover);
        Intent intent = getIntent();
        coverType = intent.getStringExtra("changeCoverType");
        // Binding must follow setContentView so the views exist. The tab bar stays hidden until
        // the deferred task shows it.
        ButterKnife.bind(this);
        tabLayout.setVisibility(View.GONE);
        initTask = new Runnable() {
            @Override
            public void run() {
                initViews();
                observeCloseEvent();
            }
        };
        // All setup after binding is delayed by 100 ms, so the pager, back button and close
        // observer are not in place until the task runs.
        handler.postDelayed(initTask, 100);
    }

    private void initPager() {
        ChangeCoverPagerAdapter adapter = new ChangeCoverPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Give the TabLayout the ViewPager
        tabs.setViewPager(pager);
        tabs.setSelectedTextColor(SkinAttribute.textColor2);
        // Margin between the pages of the ViewPager
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
    }

    /**
     * The observer is tied to this activity's lifecycle, and only the exact string
     * "close_change_cover_activity" finishes it.
     */
    private void observeCloseEvent() {
        LiveEventBus
                .get("close_change_cover_activity", String.class)
                .observe(this, new Observer<String>() {
                    @Override
                    public void onChanged(String response) {
                        if ("close_change_cover_activity".equals(response)) {
                            finish();
                        }
                    }
                });
    }

    private void initViews() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCoverActivity.this.finish();
            }
        });

        TextView tv = findViewById(R.id.tv_title);
        tv.setText(R.string.change_cover);

        initPager();
        tabLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Stores the type under the same key that onCreate reads back.
     */
    public static void start(Context source, String type) {
        Bundle options = new Bundle();
        options.putString("changeCoverType", type);
        ActivityLauncher.startActivity(source, ChangeCoverActivity.class, options);
    }

    /**
     * Builds each page's fragment on first request and keeps it in a field, so repeated getItem
     * calls for a position return the same instance while this adapter lives.
     */
    class ChangeCoverPagerAdapter extends FragmentStatePagerAdapter {

        private ImageGridFragment imageGridFragment;
        private ChangerCoverOnlineFragment onlineFragment;

        public ChangeCoverPagerAdapter(FragmentManager fm) {
            super(fm,1);
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Position 0 gets the local grid with coverType and position 1 gets the online list.
            // Any other position would return null, but getCount limits positions to 0 and 1.
            if (position == 0) {
                if (imageGridFragment == null) {
                    imageGridFragment = ImageGridFragment.newInstance(null, coverType, false);
                }
                fragment = imageGridFragment;
            } else if (position == 1) {
                if (onlineFragment == null) {
                    onlineFragment = new ChangerCoverOnlineFragment();
                }

                fragment = onlineFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside tabTitles for any non-negative position.
            return getString(tabTitles[position % tabTitles.length]);
        }
    }

}
