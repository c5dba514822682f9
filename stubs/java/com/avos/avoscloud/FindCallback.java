// Stand-in for the LeanCloud SDK (com.avos.avoscloud): result of a find query, delivered on the main thread.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
