/*
 * Singleton that picks the child channel shown for parents with children. wantHandleChannel
 * records a newly seen parent and schedules postReady on the main thread; getSelectedChannel
 * matches children to the last selection by original title; setSelectedChannel stores the choice
 * and announces it. The channel fields are read and written under the instance lock, while events
 * are posted outside it.
 */
package com.nordato.insuining.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.nordato.insuining.library.rx.bus.RxBus;
import com.nordato.insuining.library.type.TRSChannel;

/**
 * 本地（区县）频道的子频道选择：有子频道的栏目显示所选的区县频道，默认第一个。
 * 遇到新的父栏目时发出 OnLocationParentChannelGetReadyEvent，选择改变时发出 ChildChanelChangeEvent。
 */
public class SNLocationChildChannelSelector implements TRSChannel.ChildChannelSelector {
    private static final SNLocationChildChannelSelector sInstance = new SNLocationChildChannelSelector();

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private TRSChannel mParentChannel;
    /** The parent last sent in OnLocationParentChannelGetReadyEvent. */
    private TRSChannel mReadyChannel;
    private TRSChannel mSelectedChannel;

    public static SNLocationChildChannelSelector getInstance() {
        return sInstance;
    }

    @Override
    public synchronized TRSChannel getSelectedChannel(TRSChannel parentChannel) {
        for (TRSChannel child : parentChannel.getChannelItems()) {
            // Matched by original title, not identity, so a selection carries over to another copy
            // of the same parent, such as a reloaded list.
            if (mSelectedChannel != null && child.getOriginalTitle().equals(mSelectedChannel.getOriginalTitle())) {
                return child;
            }
        }
        // No earlier selection, or no child with that title: the first child is used, which needs
        // a non-empty list as checked in wantHandleChannel.
        return parentChannel.getChannelItems().get(0);
    }

    @Override
    public synchronized boolean wantHandleChannel(TRSChannel parentChannel) {
        if (parentChannel.getChannelItems() == null || parentChannel.getChannelItems().isEmpty()) {
            return false;
        }
        // Identity comparison: an equal-looking but different object counts as a new parent.
        if (parentChannel != mParentChannel) {
            mParentChannel = parentChannel;
            // Posted, not sent now, so several parent switches before it runs send only the
            // latest.
            mMainHandler.post(this::postReady);
        }
        return true;
    }

    /**
     * Sends the latest parent once: receivers read its title, and two copies of the parent read in
     * turn (the server's list and the stored one) must not keep sending each other.
     */
    private void postReady() {
        TRSChannel parent;
        synchronized (this) {
            if (mParentChannel == mReadyChannel) {
                return;
            }
            parent = mReadyChannel = mParentChannel;
        }
        // Posted after the lock is released so subscribers cannot hold up other selector calls.
        RxBus.getDefault().post(new OnLocationParentChannelGetReadyEvent(parent));
    }

    @Override
    public void setSelectedChannel(TRSChannel selectedChannel) {
        TRSChannel parent;
        synchronized (this) {
            mSelectedChannel = selectedChannel;
            parent = mParentChannel;
        }
        RxBus.getDefault().post(new TRSChannel.ChildChanelChangeEvent(parent));
    }

    public static class OnLocationParentChannelGetReadyEvent {
        private final TRSChannel parentChannel;

        public OnLocationParentChannelGetReadyEvent(TRSChannel parentChannel) {
            this.parentChannel = parentChannel;
        }

        public TRSChannel getParentChannel() {
            return parentChannel;
        }
    }
}
