// Stand-in for the Facebook SDK's resource class (the SDK is served, but it needs an app id and Facebook's
// servers): in an app build a library's R shares the app's ids, and the code looks up these two under its name.
package com.facebook;

public final class R {
    private R() {
    }

    public static final class id {
        public static final int progress_bar = com.galviza.obrerel.lite.R.id.progress_bar;
        public static final int start = com.galviza.obrerel.lite.R.id.start;

        private id() {
        }
    }
}
