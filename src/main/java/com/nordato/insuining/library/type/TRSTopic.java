/*
 * Topic record whose fields are private and have no accessors here, so they are reached only by
 * reflection, as Gson does.
 */
package com.nordato.insuining.library.type;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("WeakerAccess")
public class TRSTopic {

    private String id;
    private String type;
    private String title;
    @SerializedName(value = "url", alternate = "link")
    private String url;
    /**
     * Gson accepts the image under "image" or any of five other keys.
     */
    @SerializedName(value = "image", alternate = {"ic", "icon", "picture", "pic", "img"})
    private String img;
}
