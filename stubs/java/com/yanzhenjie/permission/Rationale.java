/* Stand-in for com.yanzhenjie.permission (see AndPermission): asked before a denied request goes on. */
package com.yanzhenjie.permission;

import android.content.Context;

public interface Rationale<T> {
    void showRationale(Context context, T data, RequestExecutor executor);
}
