package com.obrerel.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account hub shows the logged-in user, and logging out from its settings ends the session. */
@RunWith(RobolectricTestRunner.class)
public class AccountHubTest {
    private static final String EMAIL = "hub@example.org";
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer(EMAIL, "secret1");

    @Test
    public void showsTheUserAndLogsOut() throws Exception {
        String name = UserManager.getInstance().getUser().getUserName();
        assertFalse(name.isEmpty());
        // as the "account home" action starts it
        BPAccountActivity activity = Robolectric.buildActivity(BPAccountActivity.class,
                new Intent(MusicApplication.getInstance(), BPAccountActivity.class)).setup().get();
        AccountFixture.waitFor(() -> activity.findViewById(R.id.already_login_user_name) != null);
        TextView userName = activity.findViewById(R.id.already_login_user_name);
        assertEquals(name, userName.getText().toString());
        assertTrue(userName.isShown());

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_logout).performClick();
        Dialog retain = ShadowDialog.getLatestDialog();
        retain.findViewById(R.id.tv_log_out).performClick();
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertTrue(activity.isFinishing());
    }
}
