package com.obrerel.ui.follow;

import static com.obrerel.ui.login.AccountFixture.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.model.Group;
import com.obrerel.ui.home.activity.ColsMoreActivity;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** The people group's more-screen lists people and opens the people search, which lists the stand-in server's people by name. */
@RunWith(RobolectricTestRunner.class)
public class FollowerSearchActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void peopleMoreSearchesPeopleByName() throws Exception {
        // the people group's "more", as the home feed's adapter starts it
        Bundle data = new Bundle();
        data.putString("titleName", "People");
        data.putString("groupValue", Group.GRP_VALUE_PEOPLES);
        data.putString("grpID", Group.GRP_VALUE_PEOPLES);
        data.putString("colGrpID", Group.GRP_VALUE_PEOPLES);
        Intent more = new Intent(MusicApplication.getInstance(), ColsMoreActivity.class).putExtra("data", data);
        ColsMoreActivity people = Robolectric.buildActivity(ColsMoreActivity.class, more).setup().get();

        int listed = ApiClient.getMainApi().getMoreCols(0, 12, Group.GRP_VALUE_PEOPLES, null, null).blockingFirst().getPeoples().size();
        assertTrue(listed > 0);
        RecyclerView peopleList = people.findViewById(R.id.recycler_layout);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) peopleList.getAdapter()).getData().size() == listed);

        people.findViewById(R.id.ib_search_follower).performClick();
        Intent started = shadowOf(people).getNextStartedActivity();
        assertEquals(FollowerSearchActivity.class.getName(), started.getComponent().getClassName());
        FollowerSearchActivity search = Robolectric.buildActivity(FollowerSearchActivity.class, started).setup().get();

        EditText box = search.findViewById(R.id.et_title);
        box.setText("Kofi");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        int served = ApiClient.getMainApi().searchUsers("Kofi", 0, 12).blockingFirst().getAsJsonArray("users").size();
        assertTrue(served > 0);
        BaseQuickAdapter<?, ?> found = (BaseQuickAdapter<?, ?>) ((RecyclerView) search.findViewById(R.id.recycler)).getAdapter();
        waitUntil(() -> found.getData().size() == served);
    }
}
