/*
 * Builds the messages tab in code as a vertical column of five clickable rows, each opening its
 * category's activity, and refreshes the rows' unread counts every time the fragment resumes.
 * Counting runs on an io thread against MessageManager for the current user. The results come back
 * on the main thread and relabel the rows. When every count is zero, they clear badge 1 on the
 * parent MessageMainFragment.
 */
package com.obrerel.ui.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrerel.biz.fcm.MessageManager;
import com.obrerel.storage.cache.UserManager;
import com.obrerel.storage.db.Message;
import com.obrerel.ui.message.activity.MessageCommentsActivity;
import com.obrerel.ui.message.activity.MessageFollowersActivity;
import com.obrerel.ui.message.activity.MessageLikesActivity;
import com.obrerel.ui.message.activity.MessageMentionsActivity;
import com.obrerel.ui.message.activity.MessageObreRelActivity;
import com.galviza.obrerel.lite.R;

import java.util.ArrayList;
import java.util.List;

import app.core.BaseAdFragment;
import app.rx.android.MainThreadScheduler;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The messages tab of the notifications screen: one row per message category with its unread
 * count, each opening the category's list.
 */
public class MessageFragment extends BaseAdFragment {

    /**
     * TYPES, TITLES and SCREENS are parallel by index: entry i of each describes one row, so all
     * three must keep the same length and order.
     */
    private static final String[] TYPES = {Message.MSG_TYPE_MESSAGE_COMMENTS, Message.MSG_TYPE_MESSAGE_LIKES,
            Message.MSG_TYPE_MESSAGE_MENTIONS, Message.MSG_TYPE_MESSAGE_FOLLOWERS,
            Message.MSG_TYPE_MESSAGE_BOOM_PLAY_TEAM};
    private static final int[] TITLES = {R.string.comments, R.string.likes, R.string.mentions,
            R.string.followers, R.string.boom_player_team};
    private static final Class<?>[] SCREENS = {MessageCommentsActivity.class, MessageLikesActivity.class,
            MessageMentionsActivity.class, MessageFollowersActivity.class, MessageObreRelActivity.class};

    private MessageMainFragment parentFragment;
    private final List<TextView> rows = new ArrayList<>();

    public static MessageFragment newInstance(MessageMainFragment parentFragment, int childType, int startFrom) {
        MessageFragment fragment = new MessageFragment();
        fragment.parentFragment = parentFragment;
        Bundle bundle = new Bundle();
        bundle.putInt("chaildType", childType);
        bundle.putInt("startFrom", startFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // onCreateView can run again on the same fragment instance, so old rows are dropped before
        // new ones are added.
        rows.clear();
        // This is 56 dp in pixels: at density 2.0 the row is 112 px tall and its side padding is
        // 112 / 3 = 37 px.
        int height = (int) (56 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TYPES.length; i++) {
            final Class<?> screen = SCREENS[i];
            TextView row = new TextView(inflater.getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(height / 3, 0, height / 3, 0);
            row.setText(TITLES[i]);
            row.setOnClickListener(v -> startActivity(new Intent(v.getContext(), screen)));
            layout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            rows.add(row);
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the counts when the user comes back from a category screen.
        loadCounts();
    }

    private void loadCounts() {
        final String uid = UserManager.getInstance().getCurrentUid();
        // An error from the count query is dropped, and the rows keep their current text.
        Observable.fromCallable(() -> {
            List<Integer> counts = new ArrayList<>();
            for (String type : TYPES) {
                counts.add(MessageManager.getInstance().countUnread(uid, type));
            }
            return counts;
        }).subscribeOn(Schedulers.io())
                .observeOn(MainThreadScheduler.mainThread())
                .subscribe(this::showCounts, throwable -> { });
    }

    private void showCounts(List<Integer> counts) {
        // The result can arrive after the fragment is detached, or before rows exist (size 0); in
        // either case nothing is touched.
        if (!isAdded() || rows.size() != counts.size()) {
            return;
        }
        int total = 0;
        for (int i = 0; i < rows.size(); i++) {
            int count = counts.get(i);
            total += count;
            String title = getString(TITLES[i]);
            // For counts [2, 0, 1, 0, 0], the first row shows its title plus " (2)" and the second
            // its bare title, and total reaches 3, so the badge is kept. A count of zero always
            // restores the plain title.
            rows.get(i).setText(count > 0 ? title + " (" + count + ")" : title);
        }
        if (total == 0 && parentFragment != null) {
            parentFragment.clearBadge(1);
        }
    }
}
