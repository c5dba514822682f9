// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of a fetch, delivered on the main thread.
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
