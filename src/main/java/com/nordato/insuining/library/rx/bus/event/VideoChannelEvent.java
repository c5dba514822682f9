/*
 * Event with no fields; its type alone is the signal.
 */
package com.nordato.insuining.library.rx.bus.event;

public class VideoChannelEvent {
}
