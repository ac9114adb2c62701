/*
 * Storage contract for RoomEvlEvent rows: single and bulk insert, bulk update, delete by ids,
 * pending-row fetch up to a limit, and a bulk postState change.
 */
package app.evl.store;

import com.obrerel.biz.evl.room.RoomEvlEvent;

import java.util.List;

public interface EvlEventDao {
    List<Long> insertAll(List<RoomEvlEvent> roomEvlEvents);

    Long insert(RoomEvlEvent roomEvlEvent);

    Integer updateAll(List<RoomEvlEvent> roomEvlEvents);

    List<RoomEvlEvent> getPendingEvents(int limit);

    int deleteByIds(List<String> ids);

    void updatePostState(int targetState, int srcState);
}
