// Stand-in for the LeanCloud SDK (com.avos.avoscloud): SMS verification codes of the on-device store.
// No SMS can be sent here: a requested code is written to the log (tag "AVOSCloud") and kept for
// 10 minutes; a code is accepted once, and only for the phone it was issued for.
package com.avos.avoscloud;

public class AVOSCloud {

    public static void requestSMSCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        AVException error = null;
        if (LocalStore.isPhoneNumber(phone)) {
            LocalStore.get().issueSmsCode(phone);
        } else {
            error = new AVException(LocalStore.INVALID_PHONE, "Invalid mobile phone number.");
        }
        final AVException result = error;
        LocalStore.post(() -> callback.done(result));
    }

    public static void verifyCodeInBackground(String code, String phone, final AVMobilePhoneVerifyCallback callback) {
        final AVException result = LocalStore.get().takeSmsCode(phone, code)
                ? null : new AVException(LocalStore.INVALID_SMS_CODE, "Invalid SMS code.");
        LocalStore.post(() -> callback.done(result));
    }
}
