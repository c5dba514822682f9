/*
 * Owns the single SQLite database trs_news.db through OrmLite and creates the four entity tables
 * when the file is first made. One shared instance is built lazily from TRSApplication.app(), so
 * getInstance must not run before the Application's onCreate. DAOs obtain their OrmLite Dao
 * objects from this instance.
 */
package com.nordato.insuining.library.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nordato.insuining.library.application.TRSApplication;
import com.nordato.insuining.library.type.Channel;
import com.nordato.insuining.library.type.TRSChannel;
import com.nordato.insuining.library.type.TRSNewsItem;
import com.nordato.insuining.library.type.TRSOfflineResource;

import java.sql.SQLException;

/**
 * 数据库帮助类，建表 tb_channel、tb_news_item、tb_offline_res、tb_banner
 */
public class TRSDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "trs_news.db";
    private static final int DB_VERSION = 1;

    private static TRSDatabaseHelper sInstance;

    private TRSDatabaseHelper() {
        super(TRSApplication.app(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized, so threads that race on the first call still share one helper.
     */
    public static synchronized TRSDatabaseHelper getInstance() {
        if (sInstance == null) {
            sInstance = new TRSDatabaseHelper();
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // A failure is only logged: tables after the failing one are not created, and the database
        // still opens.
        try {
            TableUtils.createTable(connectionSource, TRSChannel.class);
            TableUtils.createTable(connectionSource, TRSNewsItem.class);
            TableUtils.createTable(connectionSource, TRSOfflineResource.class);
            TableUtils.createTable(connectionSource, Channel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // 只有第一版，无需升级
    }
}
