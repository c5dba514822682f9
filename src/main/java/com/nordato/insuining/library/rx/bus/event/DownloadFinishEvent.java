/*
 * Event reporting that a DownloadTask ended, with isSuccess telling success from failure.
 */
package com.nordato.insuining.library.rx.bus.event;

import com.nordato.insuining.library.download.DownloadTask;

public class DownloadFinishEvent {
    public DownloadTask task;
    public boolean isSuccess;

    public DownloadFinishEvent(DownloadTask task, boolean isSuccess) {
        this.task = task;
        this.isSuccess = isSuccess;
    }
}
