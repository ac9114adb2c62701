// Stand-in for Google UMP consent (not served by any registry): the parameters of a consent update.
package com.google.android.ump;

public class ConsentRequestParameters {
    private final ConsentDebugSettings debugSettings;
    private final boolean underAge;

    private ConsentRequestParameters(Builder b) {
        debugSettings = b.debugSettings;
        underAge = b.underAge;
    }

    public ConsentDebugSettings getConsentDebugSettings() {
        return debugSettings;
    }

    public boolean isTagForUnderAgeOfConsent() {
        return underAge;
    }

    public static class Builder {
        private ConsentDebugSettings debugSettings;
        private boolean underAge;

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            debugSettings = settings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            this.underAge = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
