/*
 * Event telling which pager position was selected and the TRSChannel shown there.
 */
package com.nordato.insuining.library.rx.bus.event;

import com.nordato.insuining.library.type.TRSChannel;

public class ViewPagerSelectedEvent {
    public int position;
    public TRSChannel channel;

    public ViewPagerSelectedEvent(int position, TRSChannel channel) {
        this.position = position;
        this.channel = channel;
    }
}
