package com.obrerel.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galviza.obrerel.lite.R;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback from the account menu: an empty text is refused; a filled one reaches the server's user/feedback and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer("writer@example.org", "secret1");

    @Test
    public void feedbackIsSent() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(MusicApplication.getInstance(), FeedbackActivity.class)).setup().get();
        // Text readability is checked before anything is typed.
        AccountFixture.assertTextsRead(activity);
        ((EditText) activity.findViewById(R.id.et_contact_info)).setText("writer@example.org");
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.btn_send));
        // waitFor is given a condition that never holds, and afterwards the screen must still be
        // open.
        AccountFixture.waitFor(() -> false);
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_content)).setText("The app works well");
        AccountFixture.tap(AccountFixture.swipedTo(activity, R.id.btn_send));
        AccountFixture.waitFor(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The toast's view is a group whose first child holds the text.
        assertEquals(activity.getString(R.string.prompt_feedback_success), ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString());
    }
}
