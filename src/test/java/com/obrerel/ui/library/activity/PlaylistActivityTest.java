package com.obrerel.ui.library.activity;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.biz.evl.model.SourceEvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Col;
import com.obrerel.model.playlist.CategoryTag;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The playlists page lists every playlist under "All", and a genre's tag narrows the list to that genre. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void tagsFilterThePlaylists() throws Exception {
        Intent intent = new Intent(MusicApplication.getInstance(), PlaylistActivity.class); // as the favourites page opens it
        intent.putExtra("SOURCE_EVTDATA_KEY", new SourceEvtData("Lib_FavMusic_FavPlaylists", "Lib_FavMusic_FavPlaylists"));
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        RecyclerView tags = activity.findViewById(R.id.recycler_top);
        BaseQuickAdapter<?, ?> playlists = (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.recycler_bottom)).getAdapter();
        waitUntil(() -> playlists.getData().size() == 6);

        // The loop keeps the index of the last tag named "Jazz".
        int jazz = -1;
        List<?> shownTags = ((BaseQuickAdapter<?, ?>) tags.getAdapter()).getData();
        for (int i = 0; i < shownTags.size(); i++) {
            if ("Jazz".equals(((CategoryTag) shownTags.get(i)).name)) {
                jazz = i;
            }
        }
        // findViewHolderForAdapterPosition only returns holders that are laid out, so the tag is
        // scrolled to and the page laid out first.
        tags.scrollToPosition(jazz);
        layOut(activity);
        View chip = tags.findViewHolderForAdapterPosition(jazz).itemView.findViewById(R.id.category_name);
        tap(chip);
        // Two of the six playlists belong to Jazz, and the loop below checks that each remaining
        // one has that category.
        waitUntil(() -> playlists.getData().size() == 2);
        for (Object playlist : playlists.getData()) {
            assertEquals("Jazz", ((Col) playlist).getCategory());
        }
        // With rows shown, the empty hint must stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_hint).getVisibility());
    }
}
