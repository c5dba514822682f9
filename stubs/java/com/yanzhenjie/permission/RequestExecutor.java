/* Stand-in for com.yanzhenjie.permission (see AndPermission): goes on with or cancels a request. */
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
