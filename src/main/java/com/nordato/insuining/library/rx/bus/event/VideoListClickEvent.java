/*
 * Event from a video list click carrying the clicked item's URL.
 */
package com.nordato.insuining.library.rx.bus.event;

public class VideoListClickEvent {
    public String url;

    public VideoListClickEvent(String url) {
        this.url = url;
    }
}
