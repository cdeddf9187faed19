// Stand-in for the app store's update check, which can't be had here. There is no store to ask,
// so the check always answers that there is no update: the callback gets an Intent without update
// info, and the update dialog has nothing to show.
package com.huawei.hms.jos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    AppUpdateClient() {
    }

    /** Reports "no update" to the callback later on the main thread, as the real check is asynchronous. */
    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(() -> callBack.onUpdateInfo(new Intent()));
    }

    /** Shows nothing: update info is only ever null here, since no check ever finds an update. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    }
}
