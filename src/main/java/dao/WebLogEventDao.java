/*
 * Room access to the web log queue: events are inserted, read in id order, and removed up to the
 * last id sent.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import kr.co.sysavan.ssweblog.db.entity.WebLogEvent;

/**
 * The stored web log events, read oldest first in batches of up to 100.
 */
@Dao
public interface WebLogEventDao {
    @Query("SELECT * FROM WebLogEvent ORDER BY id LIMIT 100")
    List<WebLogEvent> getAll();

    @Insert
    void insert(WebLogEvent event);

    /**
     * Deletes every id up to and including the given one.
     */
    @Query("DELETE FROM WebLogEvent WHERE id <= :id")
    void deleteUntil(long id);
}
