/*
 * Looks up a cached offline resource row by its server address in column res_url. It returns the
 * first match, or null when none matches or an SQL error occurs.
 */
package com.nordato.insuining.library.database.dao;

import com.j256.ormlite.stmt.SelectArg;
import com.nordato.insuining.library.type.TRSOfflineResource;

import java.sql.SQLException;

/**
 * 离线缓存表 tb_offline_res
 */
public class TRSOfflineResourceDao extends TRSBaseDao<TRSOfflineResource> {

    /**
     * 按服务器url查找，没有时返回null
     */
    public TRSOfflineResource queryResourceByUrl(String resUrl) {
        try {
            return daoOpe.queryBuilder().where().eq("res_url", new SelectArg(resUrl)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
