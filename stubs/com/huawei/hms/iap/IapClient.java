// Stand-in for the app store's in-app purchase client, which can't be had here. There is no store
// to ask, so the user owns nothing: every query answers unpaid.
package com.huawei.hms.iap;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.ArrayList;

public class IapClient {

    IapClient() {
    }

    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        return Task.forResult(new OwnedPurchasesResult(new ArrayList<>(), new ArrayList<>()));
    }
}
