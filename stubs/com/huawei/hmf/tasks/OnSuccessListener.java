// Stand-in for the vendor task library's success listener, which can't be had here: it hears
// the result of a task that completed successfully.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
