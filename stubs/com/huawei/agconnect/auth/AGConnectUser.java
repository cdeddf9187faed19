// Stand-in for the app backend's signed-in user, which can't be had here: a uid and whether the
// user signed in anonymously.
package com.huawei.agconnect.auth;

public class AGConnectUser {
    private final String uid;
    private final boolean anonymous;

    AGConnectUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }
}
