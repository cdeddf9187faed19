// Stand-in for the app store's update description, which can't be had here. The app only keeps
// it and hands it back to the update dialog; this update check never produces one.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
