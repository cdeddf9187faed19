// Stand-in for the vendor task library's Task, which can't be had here. A task here has already
// succeeded with its result (the stand-ins never fail). Listeners are called later on the main
// thread, the way the real callbacks arrive asynchronously on the UI thread.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private final T result;

    private Task(T result) {
        this.result = result;
    }

    /** A task that has succeeded with the given result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }

    /** A task that has succeeded never reports a failure. */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return this;
    }
}
