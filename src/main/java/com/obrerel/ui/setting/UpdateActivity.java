/*
 * Shows a download progress bar for an app update, driven by events on LiveEventBus. A progress
 * event carries the downloaded and total sizes in an Intent, and updateProgress turns them into a
 * percentage. A failure event or the back button closes the screen.
 */
package com.obrerel.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.lifecycle.Observer;

import com.obrerel.common.base.TransBaseActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.galviza.obrerel.lite.R;

public class UpdateActivity extends TransBaseActivity {
    private ProgressBar updateProgressBar;

    /**
     * Gives a whole percentage, for example 512 of 2048 gives 25. Multiplying before dividing
     * keeps integer division from truncating to 0. downloaded * 100 is computed as a long, so
     * large sizes do not overflow.
     */
    void updateProgress(int downloaded, int total) {
        updateProgressBar.setProgress((int) ((downloaded * 100L) / total));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_update_progress_layout);

        updateProgressBar = (ProgressBar) findViewById(R.id.update_progressbar);

        Button backButton = (Button) findViewById(R.id.btn_back);

        backButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        // The message itself is ignored. Any event on this key closes the screen.
        Observer updateFailureMsgObserver =
                new Observer<String>() {
                    @Override
                    public void onChanged(String msg) {
                        finish();
                    }
                };
        // Both observers are bound to this activity's lifecycle, so they stop receiving events
        // once it is destroyed.
        LiveEventBus.get("BoomPlayer.Update.Failed", String.class)
                .observe(this, updateFailureMsgObserver);

        LiveEventBus.get("BoomPlayer.Update.Progress", Intent.class)
                .observe(
                        this,
                        new Observer<Intent>() {
                            @Override
                            public void onChanged(Intent intent) {
                                // Missing extras read as 0 downloaded and 1 total. This gives 0
                                // percent rather than a division by zero.
                                int downloadSize = intent.getIntExtra("downloadSize", 0);
                                int totalSize = intent.getIntExtra("totalSize", 1);
                                updateProgress(downloadSize, totalSize);
                            }
                        });
    }
}
