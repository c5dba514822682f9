/*
 * Immutable message for a channel-subscription change, delivered through
 * RxBus.toObserverable(ChannelSubscribeEvent.class).
 */
package com.nordato.insuining.library.rx.bus.event;

import com.nordato.insuining.library.type.TRSChannel;

import java.util.List;

/**
 * 栏目订阅变化事件：类型、选中的栏目下标、订阅的栏目列表
 */
public class ChannelSubscribeEvent {
    private int type;
    private int position;
    private List<TRSChannel> channels;

    /**
     * Keeps the caller's list object itself, so later changes to that list are visible to
     * receivers.
     */
    public ChannelSubscribeEvent(int type, int position, List<TRSChannel> channels) {
        this.type = type;
        this.position = position;
        this.channels = channels;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public List<TRSChannel> getTRSChannels() {
        return channels;
    }
}
