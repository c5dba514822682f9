/*
 * Read-only data holder pairing a category title with its list of service items; either is null if
 * unset.
 */
package com.nordato.insuining.app.entity;

import java.util.List;

/**
 * 服务大厅的一个分类及其服务项
 */
public class ServiceChannel {
    private String channelTitle;
    private List<ServiceItem> channelItems;

    public String getChannelTitle() {
        return channelTitle;
    }

    public List<ServiceItem> getChannelItems() {
        return channelItems;
    }
}
