// Stand-in for the Mastercard Gateway SDK's Gateway (not served by Maven): holds the merchant id and
// region it is given and does nothing else; nothing is ever paid.
package com.mastercard.gateway.android.sdk;

public class Gateway {

    private String merchantId;
    private Region region;

    public Gateway setMerchantId(String merchantId) {
        this.merchantId = merchantId;
        return this;
    }

    public Gateway setRegion(Region region) {
        this.region = region;
        return this;
    }

    public enum Region {
        ASIA_PACIFIC
    }
}
