// Stand-in for the app store's owned-purchases query, which can't be had here: it only carries
// the kind of product asked about.
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private int priceType;

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
