/*
 * Shows the mentions list inside the shared message host layout, titled from a string resource,
 * with the back button closing the activity.
 */
package com.obrerel.ui.message.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obrerel.common.base.BaseActivity;
import com.obrerel.ui.message.fragment.MessageMentionsFragment;
import com.galviza.obrerel.lite.R;

/** Hosts the mentions messages list. */
public class MessageMentionsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_host);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.mentions);
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        // A saved state means the FragmentManager brings back the earlier fragment itself, so a
        // new one is added only when there is none.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.message_fragment_container, MessageMentionsFragment.newInstance()).commit();
        }
    }
}
