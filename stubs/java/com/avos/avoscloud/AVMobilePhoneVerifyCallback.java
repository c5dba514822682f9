// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of an SMS code check, delivered on the main thread.
package com.avos.avoscloud;

public abstract class AVMobilePhoneVerifyCallback {
    public abstract void done(AVException e);
}
