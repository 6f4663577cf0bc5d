/*
 * Room implementation of WebLogDatabase that creates the WebLogEvent table, checks an existing
 * table against the expected schema and hands out one shared WebLogEventDao_Impl. Opening goes
 * through e, whose callback holds the create, drop and validation steps and is combined with the
 * supplied context once that context is checked. The remaining overrides return the table name,
 * empty collections and the DAO map.
 */
package kr.co.sysavan.ssweblog.db;

import android.content.Context;

import dao.WebLogEventDao;
import dao.WebLogEventDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.callbacks.b0_2;
import app.callbacks.k_2;
import app.callbacks.q;

import y1.d_2;

public final class WebLogDatabase_Impl extends WebLogDatabase {
    @Override
    public final a2.c_2 e(k_2 config) {
        b0_2 callback = new b0_2(config, new b0_2.a_2(1) {
            @Override
            public final void a(b2.a_2 _db) {
                // event_json is required text and id auto-increments, matching the two columns the
                // check in g expects.
                _db.k("CREATE TABLE IF NOT EXISTS `WebLogEvent` (`event_json` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
                _db.k("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.k("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '217838cb27a0abeb68556abca1943ace')");
            }

            @Override
            public final void b(b2.a_2 _db) {
                // Removes the table together with every stored event row.
                _db.k("DROP TABLE IF EXISTS `WebLogEvent`");
                if (WebLogDatabase_Impl.this.g != null) {
                    int _size = WebLogDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        WebLogDatabase_Impl.this.g.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void c() {
                if (WebLogDatabase_Impl.this.g != null) {
                    int _size = WebLogDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        WebLogDatabase_Impl.this.g.get(_i).getClass();
                    }
                }
            }

            @Override
            public final void d(b2.a_2 _db) {
                // The database handle is stored and passed to k before each element of g receives
                // it through a.
                WebLogDatabase_Impl.this.a_5 = _db;
                WebLogDatabase_Impl.this.k(_db);
                if (WebLogDatabase_Impl.this.g != null) {
                    int _size = WebLogDatabase_Impl.this.g.size();
                    for (int _i = 0; _i < _size; _i++) {
                        WebLogDatabase_Impl.this.g.get(_i).a(_db);
                    }
                }
            }

            @Override
            public final void e() {
            }

            @Override
            public final void f(b2.a_2 _db) {
                y1.c_2.a(_db);
            }

            @Override
            public final b0_2.b_2 g(b2.a_2 _db) {
                // Expected schema: two columns, event_json TEXT and id INTEGER, and no foreign
                // keys or indices.
                final HashMap _columnsWebLogEvent = new HashMap<String, d_2.a_2>(2);
                _columnsWebLogEvent.put("event_json", new d_2.a_2(0, 1, "event_json", "TEXT", null, true));
                _columnsWebLogEvent.put("id", new d_2.a_2(1, 1, "id", "INTEGER", null, true));
                final HashSet _foreignKeysWebLogEvent = new HashSet(0);
                final HashSet _indicesWebLogEvent = new HashSet(0);
                final d_2 _infoWebLogEvent = new d_2("WebLogEvent", _columnsWebLogEvent, _foreignKeysWebLogEvent, _indicesWebLogEvent);
                final d_2 _existingWebLogEvent = d_2.a(_db, "WebLogEvent");
                // Any difference from the table read from the database yields a false result whose
                // message shows both the Expected and Found descriptions; a match returns true
                // with no message.
                if (!_infoWebLogEvent.equals(_existingWebLogEvent)) {
                    return new b0_2.b_2("WebLogEvent(kr.co.sysavan.ssweblog.db.entity.WebLogEvent).\n"
                            + " Expected:\n" + _infoWebLogEvent + "\n"
                            + " Found:\n" + _existingWebLogEvent, false);
                }
                return new b0_2.b_2(null, true);
            }
        }, "217838cb27a0abeb68556abca1943ace", "5c06d0e64e4b571b41291d76a9f395db");
        final Context context = config.b;
        // A missing context fails here with IllegalArgumentException before any configuration is
        // built.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        final a2.c_2.b_2 configuration = new a2.c_2.b_2(context, config.c, callback, false);
        return config.a.a(configuration);
    }

    @Override
    public final q d() {
        // Only the WebLogEvent table is passed, with empty shadow-table and view maps.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new q(this, _shadowTablesMap, _viewTables, "WebLogEvent");
    }

    @Override
    public final List f() {
        return Arrays.asList(new x1.b_2[0]);
    }

    @Override
    public final Set<Class<? extends x1.a_2>> g() {
        return new HashSet<>();
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> h() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // WebLogEventDao is the only key, mapped to an empty list.
        _typeConvertersMap.put(WebLogEventDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final WebLogEventDao eventDao() {
        // Fast path without locking; the volatile field makes a DAO published by another thread
        // visible here.
        if (eventDaoInstance != null) {
            return eventDaoInstance;
        }

        synchronized (this) {
            // Checked again under the lock so that racing callers create only one
            // WebLogEventDao_Impl.
            if (eventDaoInstance == null) {
                eventDaoInstance = new WebLogEventDao_Impl(this);
            }
            return eventDaoInstance;
        }
    }
    public volatile WebLogEventDao_Impl eventDaoInstance;
    public static final int defaultFlag = 0;
}
