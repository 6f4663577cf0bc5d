package kr.co.sysavan.ssweblog.db;

import dao.WebLogEventDao;

import app.callbacks.a0_2;

import core.i_2;

public abstract class WebLogDatabase extends a0_2 {
    /**
     * Built from WebLogDatabaseFactory, which opens the "ssweblog_db" database.
     */
    public static final i_2 lazyInstance = new i_2<>(WebLogDatabaseFactory.instance);
    public abstract WebLogEventDao eventDao();
}
