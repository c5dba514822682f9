/*
 * Login guard: callers check isNeedLogin before a protected action and stop when it returns true,
 * because the login screen has already been opened.
 */
package com.nordato.insuining.library.util;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVUser;
import com.nordato.insuining.app.activity.usercenter.TRSLoginActivity;

/**
 * 登录检查
 */
public class LoginUtil {

    /**
     * 未登录时打开登录页
     *
     * @return 未登录为 true
     */
    public static boolean isNeedLogin(Context context) {
        if (AVUser.getCurrentUser() != null) return false;
        context.startActivity(new Intent(context, TRSLoginActivity.class));
        return true;
    }
}
