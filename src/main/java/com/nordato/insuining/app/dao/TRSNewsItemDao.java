package com.nordato.insuining.app.dao;

import com.nordato.insuining.library.database.dao.TRSBaseDao;
import com.nordato.insuining.library.type.TRSNewsItem;

/**
 * 新闻表 tb_news_item
 */
public class TRSNewsItemDao extends TRSBaseDao<TRSNewsItem> {
}
