/*
 * Shows the team messages list inside the shared message host layout, titled from a string
 * resource, with the back button closing the activity.
 */
package com.obrerel.ui.message.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.ui.message.fragment.MessageObreRelTeamFragment;
import com.galviza.obrerel.lite.R;

/** Hosts the team messages list. */
public class MessageObreRelActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_host);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.boom_player_team);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // On recreation the FragmentManager restores the fragment it already holds, so a new one
        // is added only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.message_fragment_container, MessageObreRelTeamFragment.newInstance()).commit();
        }
    }
}
