// Stand-in for the Facebook SDK (served, but it needs an app id and Facebook's servers): the stand-in opens no
// login or share screen, so it hands its outcomes to the registered callbacks directly and no activity result is
// ever its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** True when the result belonged to a Facebook screen and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
