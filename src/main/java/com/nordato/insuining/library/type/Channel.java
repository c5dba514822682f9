/*
 * ORMLite-mapped row of table tb_banner, holding one list entry's title, subtitle, icon URL,
 * target URL and jump type. Only getters are exposed, so the fields are filled by ORMLite through
 * reflection when rows are read.
 */
package com.nordato.insuining.library.type;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 服务、微信等列表的栏目
 */
@DatabaseTable(tableName = "tb_banner")
public class Channel {

    /**
     * Generated by the database on insert; ORMLite keeps it in column b_id and sets it on the
     * object.
     */
    @DatabaseField(generatedId = true, columnName = "b_id")
    private int b_id;

    @DatabaseField(columnName = "title")
    private String title;

    @DatabaseField(columnName = "subTitle")
    private String subTitle;

    @DatabaseField(columnName = "icon")
    private String icon;

    @DatabaseField(columnName = "url")
    private String url;

    /**
     * 跳转类型
     */
    @DatabaseField(columnName = "channelType")
    private int channelType;

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getChannelType() {
        return channelType;
    }
}
