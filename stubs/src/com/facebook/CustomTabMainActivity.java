// Stand-in for the Facebook SDK (served, but it needs an app id and Facebook's servers): the screen that would
// open a login page in a custom tab. No page exists here, so it closes at once as cancelled; its redirect receiver
// is never registered.
package com.facebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;

public class CustomTabMainActivity extends Activity {
    private BroadcastReceiver redirectReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
