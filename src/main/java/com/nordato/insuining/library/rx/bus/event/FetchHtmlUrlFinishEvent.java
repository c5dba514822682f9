/*
 * Event delivering the list of URLs gathered when a fetch finishes.
 */
package com.nordato.insuining.library.rx.bus.event;

import java.util.List;

public class FetchHtmlUrlFinishEvent {
    public List<String> list;

    public FetchHtmlUrlFinishEvent(List<String> list) {
        this.list = list;
    }
}
