package com.nordato.insuining.library.type;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 离线缓存表
 */
@DatabaseTable(tableName = "tb_offline_res")
public class TRSOfflineResource {

    /**
     * 文件id
     */
    @DatabaseField(generatedId = true, columnName = "res_id")
    public int res_id;

    /**
     * 文件在服务器上的url
     */
    @DatabaseField(columnName = "res_url")
    public String res_url;

    /**
     * 文件在文件夹里的名字
     */
    @DatabaseField(columnName = "res_f_name")
    public String res_f_name;

    /**
     * 文件在本地的绝对路径
     */
    @DatabaseField(columnName = "res_path")
    public String res_path;

    /**
     * 文件在哪个html文件中被引用了
     */
    @DatabaseField(columnName = "html_url")
    public String html_url;

}
