// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of a login, delivered on the main thread.
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
