package com.obrerel.ui.artist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Music;
import com.obrerel.model.net.PeopleInfoBean;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.artist.ArtistDetailFragment;
import app.artist.ArtistSongsFragment;
import app.net.ApiClient;

/** An artist's page, opened as the search results open it, lists the artist's songs. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsDetailActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void artistPageListsTheArtistsSongs() throws Exception {
        PeopleInfoBean served = ApiClient.getMainApi().getPeopleInfo(null, 2001, 0, 12, null, null).blockingFirst();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArtistsDetailActivity.launch(caller, "2001", new SourceEvtData("Search", "Search"), 0);
        Intent started = shadowOf(caller).getNextStartedActivity();
        ArtistsDetailActivity activity = Robolectric.buildActivity(ArtistsDetailActivity.class, started).setup().get();

        List<?> shown = null;
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.frameMain);
            if (page instanceof ArtistDetailFragment) {
                for (Fragment f : page.getChildFragmentManager().getFragments()) {
                    if (f instanceof ArtistSongsFragment && f.getView() != null) {
                        RecyclerView list = f.getView().findViewById(R.id.recycler_layout);
                        if (list.getAdapter() instanceof BaseQuickAdapter) {
                            shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
                        }
                    }
                }
            }
            Thread.sleep(25);
        }
        assertTrue(served.getMusics().size() > 0);
        assertEquals(served.getMusics().size(), shown.size());
        assertEquals(served.getMusics().get(0).getMusicID(), ((Music) shown.get(0)).getMusicID());
        AccountFixture.assertShowsRows(activity, activity.findViewById(R.id.recycler_layout));
    }
}
