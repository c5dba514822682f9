/*
 * Event from a video detail click carrying the isNeedGoOn flag.
 */
package com.nordato.insuining.library.rx.bus.event;

public class VideoDetailClickEvent {
    public boolean isNeedGoOn;

    public VideoDetailClickEvent(boolean isNeedGoOn) {
        this.isNeedGoOn = isNeedGoOn;
    }
}
