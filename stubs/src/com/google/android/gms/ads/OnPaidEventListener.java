// Stand-in for Google Mobile Ads (not served by any registry): paid-value callback.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
