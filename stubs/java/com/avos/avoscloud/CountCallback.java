// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of a count query, delivered on the main thread.
package com.avos.avoscloud;

public abstract class CountCallback {
    public abstract void done(int count, AVException e);
}
