/* Stand-in for com.yanzhenjie.permission (see AndPermission): the result callback. */
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
