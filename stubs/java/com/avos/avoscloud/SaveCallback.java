// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of a save, delivered on the main thread.
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
