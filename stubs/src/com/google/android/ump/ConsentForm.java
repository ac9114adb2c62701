// Stand-in for Google UMP consent (not served by any registry): the consent form; consent being obtained, it never shows.
package com.google.android.ump;

public class ConsentForm {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
