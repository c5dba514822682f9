// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of a password reset, delivered on the main thread.
package com.avos.avoscloud;

public abstract class UpdatePasswordCallback {
    public abstract void done(AVException e);
}
