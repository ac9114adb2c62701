/*
 * Hosts a TrendingArtistFragment under a title bar and play control bar. onCreate reads the title,
 * bean and source tag from the intent, then showArtistsFragment passes those, plus the intent's
 * categoryId and type, to a new fragment before adding it. onResume tracks a more-page visit with
 * the category ID that showArtistsFragment stored.
 */
package com.obrerel.ui.home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.playbar.PlayBarFragment;
import trending.TrendingTracker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.kit.widget.AlwaysMarqueeTextView;
import com.obrerel.model.net.TrendingHomeBean;
import com.obrerel.ui.home.fragment.TrendingArtistFragment;
import com.galviza.obrerel.lite.R;

public class TrendingArtistsActivity extends TransBaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    AlwaysMarqueeTextView tvTitle;
    @BindView(R.id.btn_back)
    ImageButton btn_back;

    private int categoryId;
    private String from;
    private String title;
    private TrendingHomeBean bean;

    /**
     * Stores categoryId for onResume, so it has to run first. Missing categoryId or type extras
     * give 0.
     */
    private void showArtistsFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        TrendingArtistFragment fragment = new TrendingArtistFragment();
        categoryId = getIntent().getIntExtra("categoryId",0);
        fragment.setAlbumId(categoryId);
        fragment.setCategory(title);
        fragment.setHomeItem(bean);
        fragment.setFrom(this.from);
        fragment.setType(getIntent().getIntExtra("type",0));

        fragmentTransaction.replace(R.id.fl_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
        // Runs the commit at once instead of on a later main-thread pass.
        fm.executePendingTransactions();
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trending_artists);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra("title");
        bean = (TrendingHomeBean) getIntent().getSerializableExtra("bean");
        from = getIntent().getStringExtra("from");
        tvTitle.setText(title);
        btn_back.setOnClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commitAllowingStateLoss();
        // Called after title, bean and from are read, because the fragment receives all three.
        showArtistsFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate finishes before onResume, so categoryId has been read from the intent by now.
        TrendingTracker.trackMoreVisit(categoryId);
    }
}
