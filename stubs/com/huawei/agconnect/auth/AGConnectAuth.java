// Stand-in for the app backend's sign-in service, which can't be had here. Nobody is signed in at
// first; an anonymous sign-in always succeeds with a new anonymous user (a random UUID as its uid)
// and makes that user the current one.
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

import java.util.UUID;

public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();

    private AGConnectUser currentUser;

    private AGConnectAuth() {
    }

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when nobody has signed in. */
    public AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public Task<SignInResult> signInAnonymously() {
        AGConnectUser user = new AGConnectUser(UUID.randomUUID().toString(), true);
        currentUser = user;
        return Task.forResult(new SignInResult(user));
    }
}
