package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.guide.ControllerActivity;
import com.obrerel.ui.home.activity.DetailColActivity;
import com.obrerel.ui.login.AccountFixture;
import com.obrerel.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A bpmain:// link opened from outside starts the app at the linked page. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    @Test
    public void collectionLinkOpensTheCollectionPage() {
        shadowOf(MusicApplication.getInstance()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bpmain://col/42?colType=5"));
        ControllerActivity controller = Robolectric.buildActivity(ControllerActivity.class, link).setup().get();
        Intent toMain = null;
        for (int i = 0; i < 200 && toMain == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            toMain = shadowOf(controller).getNextStartedActivity();
        }
        assertNotNull(toMain);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(controller.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Intent toCol = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailColActivity.class.getName(), toCol.getComponent().getClassName());
        assertEquals("42", toCol.getStringExtra("colID"));
        assertEquals(5, toCol.getIntExtra("colType", 0));
    }
}
