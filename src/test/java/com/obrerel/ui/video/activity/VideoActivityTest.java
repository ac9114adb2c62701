/*
 * Opens the videos-by-category screen the way the Music tab's Videos group does, and checks its
 * first shown tab and the detail page a video opens. The category's videos and a video's related
 * videos are first read directly from the API, so the screen's lists can be compared with what the
 * server gave. A plain activity starts the screen, and that intent is used to build it. Polling
 * then picks the visible list fragment whose list has data. The same data-reading helper serves
 * both the category list and the detail page's groups.
 */
package com.obrerel.ui.video.activity;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.model.Video;
import com.obrerel.model.VideoDetailGroup;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;
import app.video.VideoListFragment;

/** Videos by category, opened from the Music tab's Videos group; a video opens its detail page. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /**
     * Gives null for a missing list or for any adapter other than BaseQuickAdapter, which lets
     * callers poll until the list is both shown and bound.
     */
    private static List<?> shownIn(RecyclerView list) {
        return list != null && list.getAdapter() instanceof BaseQuickAdapter
                ? ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData() : null;
    }

    @Test
    public void categoryListsItsVideosAndAVideoOpensItsDetail() throws Exception {
        String cate = ApiClient.getMainApi().getVideoCates().blockingFirst().getCates().get(0).getCateID();
        List<Video> served = ApiClient.getMainApi().getCategoryVideos(cate, 0, 12).blockingFirst().getVideos();

        // A plain activity starts the intent, so the screen is built from the intent as queued,
        // with both extras.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, VideoActivity.class);
        intent.putExtra("impressData", "Videos");
        intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("MusicHomeMore_Videos", "MusicHomeMore_Videos"));
        caller.startActivity(intent);
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        VideoListFragment[] first = new VideoListFragment[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // The pager also creates fragments for the tabs beside the shown one, and
                // getUserVisibleHint picks out the one on screen.
                if (f instanceof VideoListFragment && f.getView() != null && f.getUserVisibleHint()) {
                    List<?> shown = shownIn(f.getView().findViewById(R.id.recycler_view));
                    if (shown != null && !shown.isEmpty()) {
                        first[0] = (VideoListFragment) f;
                        return true;
                    }
                }
            }
            return false;
        });
        // the tabs, the shown one and those beside it, read on the screen
        AccountFixture.assertTextsRead(AccountFixture.layOut(activity).findViewById(R.id.tabs));
        List<?> shown = shownIn(first[0].getView().findViewById(R.id.recycler_view));
        // The tab shows every video the server returned for the first category, with none dropped
        // or added.
        assertEquals(served.size(), shown.size());
        AccountFixture.assertShowsRows(activity, first[0].getView().findViewById(R.id.recycler_view));
        Video video = (Video) shown.get(0);
        assertEquals(served.get(0).getVideoID(), video.getVideoID());

        // The adapter argument is passed as null, so only the video and its position matter to the
        // click.
        first[0].onItemClicked(null, video, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailVideoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail page is told which video to show through the "videoID" extra.
        assertEquals(video.getVideoID(), detail.getStringExtra("videoID"));
        DetailVideoActivity detailPage = Robolectric.buildActivity(DetailVideoActivity.class, detail).setup().get();
        // Read directly from the API to learn how many related videos the detail page should list.
        List<Video> related = ApiClient.getMainApi().getRelatedVideos(video.getVideoID(), null).blockingFirst().getVideos();
        waitUntil(() -> {
            List<?> groups = shownIn(detailPage.findViewById(R.id.video_detail_recycler));
            return groups != null && !groups.isEmpty();
        });
        // The first group on the detail page is the related-videos group.
        VideoDetailGroup group = (VideoDetailGroup) shownIn(detailPage.findViewById(R.id.video_detail_recycler)).get(0);
        assertEquals(VideoDetailGroup.GROUP_VIDEOS, group.getValue());
        // Guards against an empty related list, which would let the next comparison pass without
        // the group showing anything.
        assertTrue(related.size() > 0);
        assertEquals(related.size(), group.getVideoListBean().getVideos().size());
    }
}
