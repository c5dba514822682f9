/*
 * Queries stored Channel rows for one channel id, split by their isTopic flag, and hands them back
 * typed as TRSNewsItem lists.
 */
package com.nordato.insuining.app.dao;

import com.j256.ormlite.stmt.QueryBuilder;
import com.nordato.insuining.library.database.dao.TRSBaseDao;
import com.nordato.insuining.library.type.Channel;
import com.nordato.insuining.library.type.TRSNewsItem;

import java.sql.SQLException;
import java.util.List;

public class BannerDao extends TRSBaseDao<Channel> {

	/**
	 * Returns at most limit rows with isTopic false; on SQLException it prints the trace and
	 * returns null, so callers must handle null as well as an empty list.
	 */
	public List<TRSNewsItem> queryLatest(int channelId, long limit){
		try {
			QueryBuilder<Channel, Integer> qb = daoOpe.queryBuilder();
			qb.limit(limit).where().eq("channel_id", channelId)
			.and().eq("isTopic", false);
			// The raw List cast only changes the declared type; the elements stay whatever the
			// Channel query built.
			return (List<TRSNewsItem>) (List) qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same as queryLatest, but for isTopic true and with no row limit.
	 */
	public List<TRSNewsItem> queryTopic(int channelId){
		try {
			QueryBuilder<Channel, Integer> qb = daoOpe.queryBuilder();

			qb.where().eq("channel_id", channelId).and().eq("isTopic", true);
			return (List<TRSNewsItem>) (List) qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
