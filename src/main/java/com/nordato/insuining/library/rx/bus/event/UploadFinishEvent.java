/*
 * Event reporting that an UploadTask ended, with isSuccess telling success from failure.
 */
package com.nordato.insuining.library.rx.bus.event;

import com.nordato.insuining.library.upload.UploadTask;

public class UploadFinishEvent {
    public UploadTask task;
    public boolean isSuccess;

    public UploadFinishEvent(UploadTask task, boolean isSuccess) {
        this.task = task;
        this.isSuccess = isSuccess;
    }
}
