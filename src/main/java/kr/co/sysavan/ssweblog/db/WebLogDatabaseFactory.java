package kr.co.sysavan.ssweblog.db;

import androidx.room.Room;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kr.co.sysavan.sscore.ApplicationHolder;

/**
 * Opens the "ssweblog_db" database with the application context. Each call to invoke() builds a
 * new database object.
 */
public final class WebLogDatabaseFactory extends Lambda<WebLogDatabase> implements Function0<WebLogDatabase> {
    public static final WebLogDatabaseFactory instance = new WebLogDatabaseFactory();
    public WebLogDatabaseFactory() {
        super(0);
    }

    @Override
    public final WebLogDatabase invoke() {
        return Room.databaseBuilder(ApplicationHolder.sharedApplication, WebLogDatabase.class, "ssweblog_db").build();
    }
}
