/*
 * Fetches the list JSON through TRSHttpUtil, parses the text of its response field into a
 * TRSOldNews page, using ItemJsonDeserializer for each TRSNewsItem, and returns the first item
 * with the given id.
 */
package com.nordato.insuining.testing;

import com.google.gson.GsonBuilder;
import com.nordato.insuining.library.gson.ItemJsonDeserializer;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOldNews;
import com.nordato.insuining.library.util.TRSHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the server's 文旅 list, read and parsed as the news list does (needs a ServerRule).
 */
public class WenlvItems {
    public static TRSNewsItem get(String id) throws JSONException {
        // toBlocking().first() makes the calling test thread wait for the first emitted string.
        String json = TRSHttpUtil.getInstance().loadString("https://app.example/list/wenlv.json").toBlocking().first();
        TRSOldNews page = new GsonBuilder().registerTypeAdapter(TRSNewsItem.class, new ItemJsonDeserializer<TRSNewsItem>())
                .create().fromJson(new JSONObject(json).getString("response"), TRSOldNews.class);
        for (TRSNewsItem item : page.datas) if (id.equals(item.getId())) return item;
        // Reached only when no item matches; a null getId never matches, because equals is called
        // on the argument.
        throw new AssertionError("no item " + id);
    }
}
