/*
 * Data holder for one section, with a title, a display type, an optional start position and the
 * news items it lists. All values are read and written through plain getters and setters, with no
 * checks.
 */
package com.nordato.insuining.library.type;

import java.util.List;

public class District {
    private String district_title;
    private int showType;
    /**
     * -1时，表示不需要特殊定义从哪里开始
     */
    private int district_position = -1;

    public String getDistrict_title() {
        return district_title;
    }

    public void setDistrict_title(String district_title) {
        this.district_title = district_title;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Returns -1 until setDistrict_position is called.
     */
    public int getDistrict_position() {
        return district_position;
    }

    public void setDistrict_position(int district_position) {
        this.district_position = district_position;
    }

    /**
     * Holds null until it is set or filled from data, so callers should check for null before
     * iterating.
     */
    private List<TRSNewsItem> district_datas;

    public List<TRSNewsItem> getDistrict_datas() {
        return district_datas;
    }

    public void setDistrict_datas(List<TRSNewsItem> district_datas) {
        this.district_datas = district_datas;
    }
}
