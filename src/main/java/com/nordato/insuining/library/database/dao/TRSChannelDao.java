/*
 * Adds channel lookups on tb_channel to the generic DAO: subscribed channels in sort order, the
 * channels of one category, and one channel by category and title.
 */
package com.nordato.insuining.library.database.dao;

import com.j256.ormlite.stmt.SelectArg;
import com.nordato.insuining.library.type.TRSChannel;

import java.sql.SQLException;
import java.util.List;

/**
 * 栏目表 tb_channel
 */
public class TRSChannelDao extends TRSBaseDao<TRSChannel> {

    /**
     * 已订阅的栏目，按sort升序
     */
    public List<TRSChannel> queryVisibleChannel() {
        try {
            // isSubscrible is compared to 1, so any other stored value counts as not subscribed.
            return daoOpe.queryBuilder().orderBy("sort", true)
                    .where().eq("isSubscrible", 1).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<TRSChannel> getChannelsByCategory(String category) {
        return queryByColumn("category", category);
    }

    /**
     * 按分类和标题查找，没有时返回null
     */
    public TRSChannel getChannelByTitleAndCategory(String category, String title) {
        try {
            // queryForFirst gives null when nothing matches, and with several matches it returns
            // whichever row the database yields first.
            return daoOpe.queryBuilder().where().eq("category", new SelectArg(category))
                    .and().eq("title", new SelectArg(title)).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
