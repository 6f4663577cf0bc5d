package kr.co.sysavan.ssweblog.db;

import hc.a_2;

import ic.k_2;

import kr.co.sysavan.sscore.ApplicationHolder;

import app.callbacks.x_2;

/**
 * Opens the "ssweblog_db" database with the application context. Each call to i() builds a new
 * database object.
 */
public final class WebLogDatabaseFactory extends k_2 implements a_2 {
    public static final WebLogDatabaseFactory instance = new WebLogDatabaseFactory();
    public WebLogDatabaseFactory() {
        super(0);
    }

    @Override
    public final Object i() {
        return (WebLogDatabase) x_2.a(ApplicationHolder.getApplication(), WebLogDatabase.class, "ssweblog_db").b();
    }
}
