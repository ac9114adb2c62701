package com.obrerel.ui.video.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.VideoDetailGroup;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.util.NavigationUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** A video's detail page lists the comments on the video below its related videos. */
@RunWith(RobolectricTestRunner.class)
public class DetailVideoActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @After
    public void tearDown() {
        UserManager.getInstance().logout(true, false);
    }

    @Test
    public void detailListsTheVideosComments() throws Exception {
        String cate = ApiClient.getMainApi().getVideoCates().blockingFirst().getCates().get(0).getCateID();
        String videoId = ApiClient.getMainApi().getCategoryVideos(cate, 0, 12).blockingFirst().getVideos().get(0).getVideoID();
        AccountFixture.createAccount(server.get(), "critic@example.org", "secret1");
        AccountFixture.logIn("critic@example.org", "secret1");
        ApiClient.getMainApi().postComment("Great clip", videoId, null, "VIDEO").blockingFirst();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationUtils.openVideoDetail(caller, "BP", videoId, false, new SourceEvtData("Videos", "Videos"));
        Intent started = shadowOf(caller).getNextStartedActivity();
        DetailVideoActivity detail = Robolectric.buildActivity(DetailVideoActivity.class, started).setup().get();

        VideoDetailGroup[] comments = new VideoDetailGroup[1];
        AccountFixture.waitFor(() -> {
            RecyclerView list = detail.findViewById(R.id.video_detail_recycler);
            if (list == null || !(list.getAdapter() instanceof BaseQuickAdapter)) {
                return false;
            }
            for (Object g : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                if (VideoDetailGroup.GROUP_COMMENTS.equals(((VideoDetailGroup) g).getValue())) {
                    comments[0] = (VideoDetailGroup) g;
                }
            }
            return comments[0] != null;
        });
        assertNotNull(comments[0]);
        assertEquals(1, comments[0].getCommentsBean().getComments().size());
        assertEquals("Great clip", comments[0].getCommentsBean().getComments().get(0).getComment());
    }
}
