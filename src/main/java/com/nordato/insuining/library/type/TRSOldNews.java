/*
 * Holder for one page of news: channels, news items, topic items and district sections.
 */
package com.nordato.insuining.library.type;

import java.util.List;

public class TRSOldNews {
	
	public List<Channel> channels;
	public List<TRSNewsItem> datas;
	public List<TRSNewsItem> topic_datas;

	public List<District> district;
	public PageInfo page_info;

	public class PageInfo {
		/**
		 * Page count and index are kept as strings, so callers must parse them before using them
		 * as numbers.
		 */
		public String page_count;
		public String page_index;
	}

}
