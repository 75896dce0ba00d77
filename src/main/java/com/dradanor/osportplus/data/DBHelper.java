/*
 * Keeps one greenDAO session on the writable database file osport.db and hands out its weather
 * DAO; getInstance rebuilds the session when it is called with a different application Context.
 */
package com.dradanor.osportplus.data;

import android.content.Context;

import data.greendao.bean.LocalWeather;
import data.greendao.dao.DaoMaster;
import data.greendao.dao.DaoSession;
import data.greendao.dao.LocalWeatherDao;

/**
 * greenDAO 数据库
 */
public class DBHelper {
    private static DBHelper instance;
    private final Context context;
    private final DaoSession daoSession;

    private DBHelper(Context context) {
        this.context = context;
        // DevOpenHelper drops and recreates all tables when the schema version goes up, so saved
        // weather does not survive an upgrade.
        daoSession = new DaoMaster(new DaoMaster.DevOpenHelper(context, "osport.db").getWritableDb()).newSession();
    }

    /** 应用 Context 变化（重新创建应用）时重新打开数据库 */
    public static synchronized DBHelper getInstance(Context context) {
        // synchronized keeps concurrent first calls from opening two sessions.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DBHelper(context.getApplicationContext());
        }
        return instance;
    }

    public LocalWeatherDao getLocalWeatherDao() {
        return daoSession.getLocalWeatherDao();
    }

    public void saveLocalWeatherDao(LocalWeather localWeather) {
        getLocalWeatherDao().insert(localWeather);
    }
}
