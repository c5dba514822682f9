// Stand-in for the LeanCloud SDK (com.avos.avoscloud): users of the on-device store. Sign-up and login
// by mobile phone with SMS codes issued by AVOSCloud, password login against a salted hash, password
// reset by SMS code, login by third-party auth data; the current user is kept across restarts.
package com.avos.avoscloud;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class AVUser extends AVObject {

    /** Set by setPassword, hashed into the store by the next save. */
    String pendingPassword;

    AVUser() {
        super(LocalStore.USER_CLASS);
    }

    public static AVUser getCurrentUser() {
        try {
            return LocalStore.get().currentUser();
        } catch (AVException e) {
            return null;
        }
    }

    public static void logOut() {
        LocalStore.get().setCurrentUser(null);
    }

    public String getUsername() {
        return getString("username");
    }

    public void setPassword(String password) {
        pendingPassword = password;
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password,
                                                           LogInCallback<AVUser> callback) {
        try {
            LocalStore store = LocalStore.get();
            AVUser user = store.findUser("mobilePhoneNumber", phone);
            if (user == null) {
                throw new AVException(LocalStore.USER_NOT_FOUND, "Could not find user.");
            }
            if (!store.checkPassword(user.objectId, password)) {
                throw new AVException(LocalStore.PASSWORD_MISMATCH, "The username and password mismatch.");
            }
            store.setCurrentUser(user);
            deliver(callback, user, null);
        } catch (AVException e) {
            deliver(callback, null, e);
        }
    }

    /** Checks the SMS code issued for phone, then logs in the user of that phone or creates one. */
    public static void signUpOrLoginByMobilePhoneInBackground(String phone, String smsCode,
                                                             LogInCallback<AVUser> callback) {
        try {
            LocalStore store = LocalStore.get();
            if (!store.takeSmsCode(phone, smsCode)) {
                throw new AVException(LocalStore.INVALID_SMS_CODE, "Invalid SMS code.");
            }
            AVUser user = store.findUser("mobilePhoneNumber", phone);
            if (user == null) {
                user = new AVUser();
                user.put("username", phone);
                user.put("mobilePhoneNumber", phone);
                store.save(user);
            }
            store.setCurrentUser(user);
            deliver(callback, user, null);
        } catch (AVException e) {
            deliver(callback, null, e);
        }
    }

    public static void requestPasswordResetBySmsCodeInBackground(String phone, final RequestMobileCodeCallback callback) {
        final AVException result = LocalStore.attempt(() -> {
            LocalStore store = LocalStore.get();
            if (!LocalStore.isPhoneNumber(phone)) {
                throw new AVException(LocalStore.INVALID_PHONE, "Invalid mobile phone number.");
            }
            if (store.findUser("mobilePhoneNumber", phone) == null) {
                throw new AVException(LocalStore.PHONE_NOT_FOUND, "No user has this mobile phone number.");
            }
            store.issueResetCode(phone);
        });
        LocalStore.post(() -> callback.done(result));
    }

    /** Sets a new password on the user whose phone the reset code was issued for. */
    public static void resetPasswordBySmsCodeInBackground(String smsCode, String newPassword,
                                                          final UpdatePasswordCallback callback) {
        final AVException result = LocalStore.attempt(() -> {
            LocalStore store = LocalStore.get();
            if (TextUtils.isEmpty(newPassword)) {
                throw new AVException(LocalStore.EMPTY_PASSWORD, "Invalid password, it must not be empty.");
            }
            String phone = store.takeResetCode(smsCode);
            if (phone == null) {
                throw new AVException(LocalStore.INVALID_SMS_CODE, "Invalid SMS code.");
            }
            AVUser user = store.findUser("mobilePhoneNumber", phone);
            if (user == null) {
                throw new AVException(LocalStore.PHONE_NOT_FOUND, "No user has this mobile phone number.");
            }
            store.setPassword(user.objectId, newPassword);
        });
        LocalStore.post(() -> callback.done(result));
    }

    /**
     * Logs in the user linked to the platform account in auth (creating it on first use). The
     * platform SDK vouches for the auth data; this store has no platform to check the token with.
     */
    public static void loginWithAuthData(AVThirdPartyUserAuth auth, LogInCallback<AVUser> callback) {
        try {
            if (auth == null || TextUtils.isEmpty(auth.snsType) || TextUtils.isEmpty(auth.userId)
                    || TextUtils.isEmpty(auth.accessToken)) {
                throw new AVException(LocalStore.INVALID_AUTH_DATA, "Invalid third-party auth data.");
            }
            LocalStore store = LocalStore.get();
            AVUser user = null;
            for (AVObject o : store.all(LocalStore.USER_CLASS)) {
                Object authData = o.data.get("authData");
                Object platform = authData instanceof Map ? ((Map<?, ?>) authData).get(auth.snsType) : null;
                if (platform instanceof Map && auth.userId.equals(((Map<?, ?>) platform).get("uid"))) {
                    user = (AVUser) o;
                    break;
                }
            }
            Map<String, Object> platformData = new HashMap<>();
            platformData.put("uid", auth.userId);
            platformData.put("access_token", auth.accessToken);
            platformData.put("expires_at", auth.expiredAt);
            if (user == null) {
                user = new AVUser();
                user.put("username", auth.snsType + "_" + store.newId());
                Map<String, Object> authData = new HashMap<>();
                authData.put(auth.snsType, platformData);
                user.put("authData", authData);
                store.save(user);
                store.setCurrentUser(user);
            } else {
                store.setCurrentUser(user);
                Map<String, Object> authData = new HashMap<>((Map<String, Object>) user.data.get("authData"));
                authData.put(auth.snsType, platformData);
                user.put("authData", authData);
                store.save(user);
            }
            deliver(callback, user, null);
        } catch (AVException e) {
            deliver(callback, null, e);
        }
    }

    private static void deliver(final LogInCallback<AVUser> callback, final AVUser user, final AVException e) {
        LocalStore.post(() -> callback.done(user, e));
    }

    /** A platform account: its access token, expiry, platform name ("weibo", "weixin", "qq") and user id. */
    public static class AVThirdPartyUserAuth {
        final String accessToken;
        final String expiredAt;
        final String snsType;
        final String userId;

        public AVThirdPartyUserAuth(String accessToken, String expiredAt, String snsType, String userId) {
            this.accessToken = accessToken;
            this.expiredAt = expiredAt;
            this.snsType = snsType;
            this.userId = userId;
        }
    }
}
