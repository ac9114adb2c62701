/*
 * Tests the emoji panel of a song's comment screen under Robolectric. openPanel asks the API for a
 * trending song and opens CommentActivity for it. It puts the given text in the input with the
 * cursor at the end, taps the emoji toggle and checks that the panel is shown. firstPage then
 * reaches the grid of the panel's first page from the input's root view. The tests click grid
 * items directly and inspect the input's text, cursor and spans.
 */
package emoji;

import static com.obrerel.ui.login.AccountFixture.layOut;
import static com.obrerel.ui.login.AccountFixture.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.galviza.obrerel.lite.R;
import com.obrerel.biz.emoj.EmojiconEditText;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.ui.comment.activity.CommentActivity;
import com.obrerel.ui.login.AccountFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.ApiClient;

/** The emoji panel of the comment box: a tapped emoji goes into the text at the cursor, drawn as an emoji. */
@RunWith(RobolectricTestRunner.class)
public class EmojiPanelTest {
    /**
     * JUnit runs this rule around each test, so its set-up is in place before openPanel makes its
     * first API call.
     */
    @Rule
    public final AccountFixture.StandInServer server = new AccountFixture.StandInServer();

    /** A song's comment box holding the text, cursor at its end, with its emoji panel opened. */
    private static EmojiconEditText openPanel(String text) {
        // blockingFirst waits for the reply; an empty song list makes get(0) throw, so such a test
        // fails here rather than at the panel.
        String songId = ApiClient.getMainApi().getTrendingSongs(0, 0, 1).blockingFirst().getData().data.get(0).getMusicID();
        Intent intent = new Intent(MusicApplication.getInstance(), CommentActivity.class)
                .putExtra("targetID", songId).putExtra("targetType", "MUSIC");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EmojiconEditText input = activity.findViewById(R.id.editInput);
        input.setText(text);
        // With the cursor at the end, an emoji inserted at the cursor lands after the text, which
        // is what the first test expects.
        input.setSelection(input.length());

        tap(layOut(activity).findViewById(R.id.imgToggleEmojiSofit));
        // Runs the work posted by the tap before the visibility check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutEmoji).getVisibility());
        return input;
    }

    private static GridView firstPage(View input) {
        // Takes the pager's first child as page one's grid; if that child is not a GridView the
        // cast throws.
        return (GridView) ((ViewPager) input.getRootView().findViewById(R.id.viewpagerEmoji)).getChildAt(0);
    }

    @Test
    public void tappedEmojiIsInsertedAtTheCursor() {
        EmojiconEditText input = openPanel("Nice ");
        GridView firstPage = firstPage(input);
        // The expected emoji is read from the grid's own adapter, so the test does not depend on
        // which emoji comes first.
        String emoji = (String) firstPage.getItemAtPosition(0);
        // Clicks position 0 with a null view and id 0, which fires the grid's item-click listener
        // without a real touch.
        firstPage.performItemClick(null, 0, 0);

        assertEquals("Nice " + emoji, input.getText().toString());
        assertEquals(input.length(), input.getSelectionStart());
        Spanned text = input.getText();
        // Exactly one DynamicDrawableSpan in the whole text: the inserted emoji, drawn as an
        // image.
        assertEquals(1, text.getSpans(0, text.length(), DynamicDrawableSpan.class).length);
    }

    /** Near the text's 9999-character limit the delete key still removes the last emoji. */
    @Test
    public void deleteKeyRemovesTheLastEmojiOfALongText() {
        // 9986 letters plus the 9-character token make 9995 characters, just under the 9999 limit.
        String words = "a".repeat(9986);
        EmojiconEditText input = openPanel(words + "[0x1f601]");
        // Position 31 of the first page is clicked as the delete key; only the letters may remain,
        // so the whole 9-character token must go in one press.
        firstPage(input).performItemClick(null, 31, 31);

        assertEquals(words, input.getText().toString());
    }
}
