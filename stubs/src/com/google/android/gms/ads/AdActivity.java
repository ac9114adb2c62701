// Stand-in for Google Mobile Ads (not served by any registry): the activity full-screen ads run in (the stand-in shows them in a dialog instead).
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
