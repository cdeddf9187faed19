// Stand-in for the vendor task library's failure listener, which can't be had here: it hears
// the exception of a task that failed.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
