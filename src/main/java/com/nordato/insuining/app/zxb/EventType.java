/*
 * Lists the analytics event kinds sent through ZXBUtils, each with its event name and, for two of
 * them, a custom argument key and whether its value may be empty.
 */
package com.nordato.insuining.app.zxb;

import android.text.TextUtils;

public enum EventType {
    COME_IN("comeIn"),
    LEAVE("leave"),
    PRAISE("praise"),
    FORWARD("forward"),
    COMMENT("comment", "comment", true),
    PLAYVIDEO("playVideo", "videoUrl", false);

    String value;
    String customPropertyName;
    boolean nullable = false;

    EventType(String value) {
        this.value = value;
        customPropertyName = null;
    }

    EventType(String value, String customProperyName, boolean nullable) {
        this.value = value;
        this.customPropertyName = customProperyName;
        this.nullable = nullable;
    }

    /**
     * Types without a custom key accept any value; otherwise an empty value passes only when
     * nullable, so PLAYVIDEO with an empty url fails while COMMENT with null passes.
     */
    public boolean checkCustomProperty(String value) {
        if (!hasCustomProperty()) {
            return true;
        }
        if (nullable || !TextUtils.isEmpty(value)) {
            return true;
        }
        return false;
    }

    public String getCustomPropertyName() {
        return customPropertyName;
    }

    public boolean hasCustomProperty() {
        return !TextUtils.isEmpty(customPropertyName);
    }

    public String getValue() {
        return value;
    }

}
