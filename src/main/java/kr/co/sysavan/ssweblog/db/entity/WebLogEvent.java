/*
 * A Room entity for stored web log events; the table takes the class name.
 */
package kr.co.sysavan.ssweblog.db.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One stored web log event: its JSON text, kept until it is sent. id grows with each insert.
 */
@Entity
public class WebLogEvent {
    @ColumnInfo(name = "event_json")
    @NonNull
    public final String json;

    @PrimaryKey(autoGenerate = true)
    public final long id;

    /**
     * Passing id 0 lets Room assign the next id on insert.
     */
    public WebLogEvent(long id, @NonNull String json) {
        this.id = id;
        this.json = json;
    }
}
