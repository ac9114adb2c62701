// Stand-in for Google Play Billing (not served by any registry): which purchase to consume.
package com.android.billingclient.api;

public final class ConsumeParams {
    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConsumeParams && String.valueOf(purchaseToken).equals(String.valueOf(((ConsumeParams) o).purchaseToken));
    }

    @Override
    public int hashCode() {
        return String.valueOf(purchaseToken).hashCode();
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String token) {
            purchaseToken = token;
            return this;
        }

        public ConsumeParams build() {
            // A null token is accepted here. The library's build throws IllegalArgumentException
            // for it.
            return new ConsumeParams(purchaseToken);
        }
    }
}
