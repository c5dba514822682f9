// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of an SMS code request, delivered on the main thread.
package com.avos.avoscloud;

public abstract class RequestMobileCodeCallback {
    public abstract void done(AVException e);
}
