/*
 * Implements the event storage contract over a RoomDatabase. It uses two entity adapters, one
 * pooled update statement and two statements built per call. Writes run inside __db transactions.
 * getPendingEvents reads through a pooled RoomSQLiteQuery and maps each cursor row, by column
 * name, to a new RoomEvlEvent. postState links the methods: getPendingEvents returns only rows
 * where it is 0, and updatePostState moves every row from one value to another. The adapters and
 * the shared statement are built once in the constructor and reused by every call.
 */
package app.evl.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.obrerel.biz.evl.room.RoomEvlEvent;

import androidx.room.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO for the RoomEvlEvent table. Each method brackets its statement with __db calls and puts
 * __db.endTransaction() in finally, so that call runs even when the statement throws.
 */
public final class EvlEventDaoImpl implements EvlEventDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter<RoomEvlEvent> __insertionAdapterOfRoomEvlEvent;

    private final EntityDeletionOrUpdateAdapter<RoomEvlEvent> __updateAdapterOfRoomEvlEvent;

    /**
     * Pooled statement for updatePostState; each acquire must be matched by a release so the
     * compiled statement can be handed to the next caller.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePostState;

    public EvlEventDaoImpl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRoomEvlEvent = new EntityInsertionAdapter<RoomEvlEvent>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE makes SQLite delete a row that would break a unique or primary key
                // constraint and write the new one, instead of failing the insert, so inserting an
                // event whose id already exists overwrites the stored row.
                return "INSERT OR REPLACE INTO `RoomEvlEvent` (`id`,`evtID`,`evtData`,`evtTs`,`evtTrigger`,`evtCat`,`afid`,`curSubType`,`curSubIsTrial`,`postState`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final RoomEvlEvent value) {
                // Placeholders are bound in the column order of the query above, from 1 id to 10
                // postState; each nullable string column is bound as SQL NULL instead of failing.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getEvtID() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getEvtID());
                }
                if (value.getEvtData() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEvtData());
                }
                // Position 4 and positions 8 to 10 are bound with bindLong directly, with no null
                // branch.
                stmt.bindLong(4, value.getEvtTs());
                if (value.getEvtTrigger() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEvtTrigger());
                }
                if (value.getEvtCat() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEvtCat());
                }
                if (value.getAfid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAfid());
                }
                stmt.bindLong(8, value.getCurSubType());
                stmt.bindLong(9, value.getCurSubIsTrial());
                stmt.bindLong(10, value.getPostState());
            }
        };
        this.__updateAdapterOfRoomEvlEvent = new EntityDeletionOrUpdateAdapter<RoomEvlEvent>(__db) {
            @Override
            public String createQuery() {
                // Eleven placeholders: ten SET values plus the WHERE id. The row is found by the
                // entity's current id, and its id is written back with the same value. OR REPLACE
                // lets the update remove any other row it would collide with on a unique
                // constraint.
                return "UPDATE OR REPLACE `RoomEvlEvent` SET `id` = ?,`evtID` = ?,`evtData` = ?,`evtTs` = ?,`evtTrigger` = ?,`evtCat` = ?,`afid` = ?,`curSubType` = ?,`curSubIsTrial` = ?,`postState` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt, final RoomEvlEvent value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getEvtID() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getEvtID());
                }
                if (value.getEvtData() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getEvtData());
                }
                stmt.bindLong(4, value.getEvtTs());
                if (value.getEvtTrigger() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getEvtTrigger());
                }
                if (value.getEvtCat() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEvtCat());
                }
                if (value.getAfid() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAfid());
                }
                stmt.bindLong(8, value.getCurSubType());
                stmt.bindLong(9, value.getCurSubIsTrial());
                stmt.bindLong(10, value.getPostState());
                // Position 11 feeds the WHERE clause. A null id binds NULL, and because id = NULL
                // is never true in SQL, such an entity updates no row.
                if (value.getId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getId());
                }
            }
        };
        this.__preparedStmtOfUpdatePostState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Moves every row in state srcState to targetState in one statement; for example,
                // updatePostState(0, 1) sets all rows with postState 1 to 0. The lowercase table
                // name reaches the same table because SQLite table names are case-insensitive.
                final String _query = "UPDATE roomevlevent SET postState=? WHERE postState = ?";
                return _query;
            }
        };
    }

    @Override
    public void updatePostState(final int targetState, final int srcState) {
        // Room check, run first by every method here, that rejects this blocking call when it is
        // made inside a suspending transaction.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfUpdatePostState.acquire();
        // Both arguments are bound before the transaction begins: position 1 is the new state for
        // SET, and position 2 is the state matched in WHERE.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, targetState);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, srcState);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // release runs after endTransaction, on success and on failure alike. Without it the
            // pooled statement would stay marked in use, and every later call would compile a
            // fresh one.
            __preparedStmtOfUpdatePostState.release(_stmt);
        }
    }

    @Override
    public int deleteByIds(final List<String> ids) {
        this.__db.assertNotSuspendingTransaction();
        // Builds the IN list with one ? per id; for example, three ids give DELETE FROM
        // roomevlevent WHERE id IN(?,?,?). The text is compiled on each call because its length
        // depends on the input.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM roomevlevent WHERE id IN(");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = this.__db.compileStatement(_sql);
        int _argIndex = 1;
        for (String _item : ids) {
            // A null id is bound as NULL, which IN never matches, so it deletes nothing.
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.__db.beginTransaction();
        try {
            // The count returned is the number of rows actually deleted. It can be smaller than
            // ids.size() when ids are missing from the table or repeated.
            final int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Integer updateAll(final List<RoomEvlEvent> roomEvlEvents) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // handleMultiple runs the update once per entity and sums the changed-row counts; the
            // sum is boxed because the interface returns Integer.
            final Integer _result = Integer.valueOf(this.__updateAdapterOfRoomEvlEvent.handleMultiple(roomEvlEvents));
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public Long insert(final RoomEvlEvent roomEvlEvent) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // insertAndReturnId yields the SQLite rowid of the row just written, boxed to match
            // the interface.
            final Long _result = Long.valueOf(this.__insertionAdapterOfRoomEvlEvent.insertAndReturnId(roomEvlEvent));
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public List<RoomEvlEvent> getPendingEvents(final int limit) {
        // Only rows with postState 0 are returned, oldest evtTs first, at most limit of them; with
        // limit 50 and 80 such rows, the 50 earliest come back. SQLite treats a negative LIMIT as
        // no cap.
        final String _sql = "SELECT * FROM roomevlevent WHERE postState = 0 ORDER BY evtTs LIMIT ?";
        // Pooled query object sized for one argument; the finally block releases it after the
        // cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        this.__db.assertNotSuspendingTransaction();
        // The read runs outside any explicit transaction, with no cancellation signal.
        final Cursor _cursor = androidx.room.util.DBUtil.query(this.__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, so the column order of
            // SELECT * does not matter; a missing column throws here.
            final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfEvtID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "evtID");
            final int _cursorIndexOfEvtData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "evtData");
            final int _cursorIndexOfEvtTs = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "evtTs");
            final int _cursorIndexOfEvtTrigger = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "evtTrigger");
            final int _cursorIndexOfEvtCat = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "evtCat");
            final int _cursorIndexOfAfid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "afid");
            final int _cursorIndexOfCurSubType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "curSubType");
            final int _cursorIndexOfCurSubIsTrial = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "curSubIsTrial");
            final int _cursorIndexOfPostState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "postState");
            // The list is presized to the cursor's row count, and each row becomes a new
            // RoomEvlEvent filled through its setters.
            final List<RoomEvlEvent> _result = new ArrayList<RoomEvlEvent>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RoomEvlEvent _item;
                _item = new RoomEvlEvent();
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpEvtID;
                _tmpEvtID = _cursor.getString(_cursorIndexOfEvtID);
                _item.setEvtID(_tmpEvtID);
                final String _tmpEvtData;
                _tmpEvtData = _cursor.getString(_cursorIndexOfEvtData);
                _item.setEvtData(_tmpEvtData);
                final long _tmpEvtTs;
                _tmpEvtTs = _cursor.getLong(_cursorIndexOfEvtTs);
                _item.setEvtTs(_tmpEvtTs);
                final String _tmpEvtTrigger;
                _tmpEvtTrigger = _cursor.getString(_cursorIndexOfEvtTrigger);
                _item.setEvtTrigger(_tmpEvtTrigger);
                final String _tmpEvtCat;
                _tmpEvtCat = _cursor.getString(_cursorIndexOfEvtCat);
                _item.setEvtCat(_tmpEvtCat);
                final String _tmpAfid;
                _tmpAfid = _cursor.getString(_cursorIndexOfAfid);
                _item.setAfid(_tmpAfid);
                final int _tmpCurSubType;
                _tmpCurSubType = _cursor.getInt(_cursorIndexOfCurSubType);
                _item.setCurSubType(_tmpCurSubType);
                final int _tmpCurSubIsTrial;
                _tmpCurSubIsTrial = _cursor.getInt(_cursorIndexOfCurSubIsTrial);
                _item.setCurSubIsTrial(_tmpCurSubIsTrial);
                final int _tmpPostState;
                _tmpPostState = _cursor.getInt(_cursorIndexOfPostState);
                _item.setPostState(_tmpPostState);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query goes back to the pool, on both the normal path
            // and the exception path.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Long> insertAll(final List<RoomEvlEvent> roomEvlEvents) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            // Returns one rowid per input event, in input order. All rows are written in one
            // transaction, so a failure partway through commits none of them.
            final List<Long> _result = this.__insertionAdapterOfRoomEvlEvent.insertAndReturnIdsList(roomEvlEvents);
            this.__db.setTransactionSuccessful();
            return _result;
        } finally {
            this.__db.endTransaction();
        }
    }
}
