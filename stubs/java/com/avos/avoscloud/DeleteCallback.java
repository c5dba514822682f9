// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of a delete, delivered on the main thread.
package com.avos.avoscloud;

public abstract class DeleteCallback {
    public abstract void done(AVException e);
}
