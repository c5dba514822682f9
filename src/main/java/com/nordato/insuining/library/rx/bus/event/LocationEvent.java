/*
 * Event carrying a message string with an integer code.
 */
package com.nordato.insuining.library.rx.bus.event;

public class LocationEvent {
    public String message;
    public int code;

    public LocationEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
