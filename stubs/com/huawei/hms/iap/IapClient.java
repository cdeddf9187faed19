// Stand-in for the app store's in-app purchase client, which can't be had here. There is no store
// to ask, so the user owns nothing unless a test has set owned purchases with
// setOwnedPurchasesForTest (nothing in the app calls it).
package com.huawei.hms.iap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IapClient {
    private static List<String> ownedPurchases = Collections.emptyList();

    IapClient() {
    }

    /**
     * Sets the purchase data (JSON strings) that later queries report as owned. Null or an empty
     * list means nothing is owned, which is the default.
     */
    public static void setOwnedPurchasesForTest(List<String> data) {
        ownedPurchases = data == null ? Collections.emptyList() : new ArrayList<>(data);
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        List<String> data = new ArrayList<>(ownedPurchases);
        // Nothing is signed here, so each purchase has an empty signature.
        List<String> signatures = new ArrayList<>(Collections.nCopies(data.size(), ""));
        return Task.forResult(new OwnedPurchasesResult(data, signatures));
    }
}
