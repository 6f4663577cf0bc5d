/*
 * Room database holding WebLogEvent rows; lazyInstance builds it through WebLogDatabaseFactory on
 * first access, and Kotlin's synchronized lazy keeps one shared instance after that.
 */
package kr.co.sysavan.ssweblog.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import dao.WebLogEventDao;

import kotlin.Lazy;
import kotlin.LazyKt;

import kr.co.sysavan.ssweblog.db.entity.WebLogEvent;

@Database(entities = {WebLogEvent.class}, version = 1, exportSchema = false)
public abstract class WebLogDatabase extends RoomDatabase {
    public static final Lazy<WebLogDatabase> lazyInstance = LazyKt.lazy(WebLogDatabaseFactory.instance);
    public abstract WebLogEventDao eventDao();
}
