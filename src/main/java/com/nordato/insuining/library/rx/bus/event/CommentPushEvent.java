/*
 * Event carrying a document id and a flag telling receivers whether to refresh.
 */
package com.nordato.insuining.library.rx.bus.event;

public class CommentPushEvent {
    public String docId;
    public boolean isNeedRefresh = false;

    public CommentPushEvent(String docId, boolean isNeedRefresh) {
        this.docId = docId;
        this.isNeedRefresh = isNeedRefresh;
    }
}
