/*
 * Shows the equalizer screen: a play bar, a two-page ViewPager for the equalizer and effect pages,
 * a segment tab bar kept in step with it, and a toggle for the whole effect chain. The toggle's
 * state lives in the "eq_is_open" preference. On create, the saved state is pushed to
 * AudioEffectManager on an io thread; later toggle changes save the flag and then apply it. In
 * multi-window mode the pages are hidden behind a tip view.
 */
package com.obrerel.ui.equalizer.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.customDownloadTabLayout.SegmentTabLayout;
import com.obrerel.ui.equalizer.AudioEffectManager;
import com.obrerel.util.ToastUtils;
import com.galviza.obrerel.lite.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import app.playbar.PlayBarFragment;

import app.equalizer.EqualizerFragment;

import app.equalizer.EqAdvanceFragment;

import app.equalizer.listener.EqEffectListener;

import app.rx.Schedulers;

import prefs.PreferenceUtils;

public class AudioEffectActivity extends TransBaseActivity implements View.OnClickListener {

    private EqualizerFragment eqFragment = null;
    private EqAdvanceFragment effectFragment = null;
    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] tabTitles = new String[2];
    private ToggleButton eqToggle;
    private TextView multiWindowTip;

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Entering multi-window hides the pager and closes any create popup on the equalizer page;
        // leaving it shows the pager again.
        if (isInMultiWindowMode) {
            ToastUtils.showToastResId(R.string.not_support_multiscreen);
            multiWindowTip.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);

            eqFragment.dismissCreatePopup();
        } else {
            multiWindowTip.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        // Must run before any of the findViewById calls below.
        setContentView(R.layout.activity_audio_effect);

        initBackground();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true),
                "PlayCtrlBarFragment").commit();

        multiWindowTip = findViewById(R.id.viewMultiWindow);
        multiWindowTip.setVisibility(View.GONE);


        viewPager = findViewById(R.id.viewpage_eq);

        findViewById(R.id.btn_back).setOnClickListener(this);

        // pagerAdapter is a field built when the activity is constructed. Its page count is the
        // fixed length of tabTitles, 2, even before the titles are filled in.
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.tabLayout);
        tabTitles[0] = getString(R.string.eq);
        tabTitles[1] = getString(R.string.effect);
        tabLayout.setTabData(tabTitles);

        // Here on3DEffectChanged receives the selected tab position and moves the pager;
        // onBassBoostChanged does nothing.
        tabLayout.setOnTabSelectListener(new EqEffectListener() {
            @Override
            public void onBassBoostChanged(int progress) {

            }

            @Override
            public void on3DEffectChanged(int position) {
                viewPager.setCurrentItem(position);
            }
        });

        // Converts 4 dp to pixels, for example 8 px at density 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes between pages.
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 切换开关
        eqToggle = findViewById(R.id.toggleButtonEq);
        final boolean eqOpen = PreferenceUtils.getBoolean("eq_is_open", false);
        // The check is set before the listener is attached, so restoring the saved state neither
        // saves it again nor calls the manager a second time.
        eqToggle.setChecked(eqOpen);

        try {
            // Applies the saved state off the main thread. Any exception is swallowed and the
            // stream completes either way.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    try {
                        AudioEffectManager.getInstance().setEqualizerEnabled(eqOpen);
                    } catch (Exception ignored) {
                    }
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        } catch (Exception ignored) {
        }


        eqToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is saved first because the manager's getters read "eq_is_open" to
                // decide whether to apply the saved preset.
                PreferenceUtils.putBoolean("eq_is_open", isChecked);
                try {
                    AudioEffectManager.getInstance().setEqualizerEnabled(isChecked);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void initBackground() {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel instead of 4. For a 1080x1920 image that is about 4.1 MB
        // rather than 8.3 MB. A failed decode leaves the default background.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;

        opt.inJustDecodeBounds = false;
        try {
            Bitmap img = BitmapFactory.decodeResource(getResources(), R.drawable.eq_bg, opt);
            BitmapDrawable bd = new BitmapDrawable(getResources(), img);
            findViewById(R.id.activity_eq_man).setBackground(bd);
        } catch (Exception ignored) {
        }
    }

    /**
     * Acts only when the toggle exists and is off. setChecked(true) also fires the toggle
     * listener, which saves the flag and enables effects before the direct call below.
     */
    public void enableEqualizerSwitch() {
        if (null != eqToggle && !eqToggle.isChecked()) {
            eqToggle.setChecked(true);
            try {
                AudioEffectManager.getInstance().setEqualizerEnabled(true);
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Position 0 is the equalizer page and every other position is the effect page. getItem reuses
     * the cached fragments.
     */
    FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                if (null == eqFragment) {
                    eqFragment = new EqualizerFragment();
                }

                fragment = eqFragment;
            } else {
                if (null == effectFragment) {
                    effectFragment = new EqAdvanceFragment();
                }

                fragment = effectFragment;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The state adapter may return a restored fragment instead of the one getItem made, so
            // eqFragment is pointed at the instance actually attached.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                eqFragment = (EqualizerFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    };


}
