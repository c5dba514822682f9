/*
 * Menu record with an id, a type and its channels.
 */
package com.nordato.insuining.library.type;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TRSMenu {

    private String id;
    private String type;
    /**
     * Gson accepts "channel" or "channels"; the list starts empty, so a menu built without channel
     * data returns an empty list, not null.
     */
    @SerializedName(value = "channel",alternate = {"channels"})
    private List<TRSChannel> channels = new ArrayList<>();

    public String getType() {
        return type;
    }

    public List<TRSChannel> getChannels() {
        return channels;
    }
}
