package com.obrerel.ui.search.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galviza.obrerel.lite.R;
import com.obrerel.model.MadeForYouInfo;
import com.obrerel.model.MadeForYouData;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.net.ApiClient;
import app.search.evt.SearchEventTracker;

/** Made For You, opened as the Music tab's "mfy" group opens it, lists the server's mixes. */
@RunWith(RobolectricTestRunner.class)
public class MadeForYouActivityTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void madeForYouListsTheMixes() throws Exception {
        MadeForYouData served = ApiClient.getMainApi().getMadeForYouData(0).blockingFirst();

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(caller, MadeForYouActivity.class);
        intent.putExtra("SOURCE_EVTDATA_KEY", SearchEventTracker.createPlaySourceData("Made For You"));
        intent.putExtra("discovery_content_id", 0);
        intent.putExtra("contentName", "Made For You");
        caller.startActivity(intent);
        MadeForYouActivity activity = Robolectric.buildActivity(MadeForYouActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        RecyclerView list = activity.findViewById(R.id.recyclerview);
        List<?> shown = null;
        for (int i = 0; i < 200 && (shown == null || shown.isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shown = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
            Thread.sleep(25);
        }
        assertTrue(served.getData().size() > 0);
        assertEquals(served.getData().size(), shown.size());
        assertEquals(served.getData().get(0).getName(), ((MadeForYouInfo) shown.get(0)).getName());
    }
}
