/*
 * Shows the app's languages from R.array.language in a vertical list, with a check mark beside the
 * one in use. Tapping a row logs a click event carrying that row's language code and applies the
 * code to the activity's configuration. After a 100 ms delay it restarts the launcher activity and
 * ends the current process, so the whole app reloads in the new language. The back button only
 * finishes the screen.
 */
package com.obrerel.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrerel.biz.event.EvlEventFactory;
import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.biz.evl.model.EvtData;
import com.obrerel.common.base.MusicApplication;
import com.obrerel.common.base.TransBaseActivity;
import com.obrerel.ui.search.adapter.BaseCommonAdapter;
import com.obrerel.ui.search.adapter.BaseViewHolderEx;
import com.obrerel.util.AppUtils3;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.galviza.obrerel.lite.R;

import java.util.Arrays;
import java.util.List;

import app.playbar.PlayBarFragment;
import app.manager.ActivityStack;
import app.evl.tracking.EvlTracker;

public class LanguageSettingActivity extends TransBaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_setting_layout);
        // Same play bar fragment and container as FeedbackActivity uses.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_play_ctrl_bar, PlayBarFragment.newInstance(true), "PlayCtrlBarFragment").commit();
        View txtHome = findViewById(R.id.btn_back);
        txtHome.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.language);
        RecyclerView data_list = findViewById(R.id.recyclerLanguage);
        data_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Row labels come from the application's resources, and their order fixes the positions
        // the adapter maps to codes.
        String[] language = MusicApplication.getInstance().getResources()
                .getStringArray(R.array.language);
        data_list.setAdapter(new LanguageAdapter(this, Arrays.asList(language)));

    }


    /**
     * The row position is used as the index into AppUtils3.LANGUAGE_CODES, so R.array.language
     * must list the same languages in the same order. The codes array must also be at least as
     * long as the list.
     */
    class LanguageAdapter extends BaseCommonAdapter<String> {

        Activity activity;
        /**
         * Read once when the adapter is created and not updated by taps.
         */
        String currentLanguage;
        public LanguageAdapter(final Activity activity, List<String> data) {
            super(R.layout.language_setting_item, data);
            this.activity=activity;
            currentLanguage = AppUtils3.getLanguageType();
            setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    // Row 0 maps to LANGUAGE_CODES[0], row 1 to LANGUAGE_CODES[1], and so on.
                    String languageCode = AppUtils3.LANGUAGE_CODES[position];
                    // The event records the network state, uses the chosen code as its type, and
                    // is sent before the language is applied.
                    EvtData data = new EvtData();
                    data.setNetworkState();
                    data.setType(languageCode);
                    EvlEvent evlEvent = EvlEventFactory.buildClickEventWithData("LANGUAGE_CLICK", data);
                    EvlTracker.getInstance().sendEvent(evlEvent);
                    AppUtils3.applyLanguage(activity,activity.getResources().getConfiguration(),languageCode);
                    // Handler on the thread that handles the tap, so the restart runs there 100 ms
                    // later.
                    Handler handler = new Handler();
                    // restart so the new language is applied everywhere
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The launcher is restarted first, then this process is killed;
                            // nothing after killProcess runs.
                            ActivityStack.getInstance().restartLauncher();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    },100);
                }
            });
        }

        @Override
        protected void convert(BaseViewHolderEx helper, String item) {
            TextView txtLanguage = helper.getView(R.id.txtLanguage);
            ImageView imgChoose = helper.getView(R.id.imgChoose);
            txtLanguage.setText(item);
            // Only the row whose code equals the language read at construction shows the check; if
            // currentLanguage matches LANGUAGE_CODES[2], only the third row is marked.
            imgChoose.setVisibility(TextUtils.equals(AppUtils3.LANGUAGE_CODES[helper.adapterPosition()],currentLanguage) ? View.VISIBLE : View.GONE);
        }
    }

}
