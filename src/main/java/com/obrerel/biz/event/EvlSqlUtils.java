/*
 * Static SQLite helpers that store, read, mark, trim and delete EvlEvent rows in whatever table
 * name the caller passes. Every write runs in its own transaction, and any Throwable is swallowed,
 * so callers see only the return value: -1 when the call failed before a result was set. getEvents
 * reads rows whose postState is 0. updatePostState and resetPostState move rows in and out of that
 * set, and deleteEvents and trimEvents remove them.
 */
package com.obrerel.biz.event;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obrerel.biz.evl.model.EvlEvent;
import com.obrerel.lib.util.CryptoUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import database.DatabaseManager;

public class EvlSqlUtils {
  /**
   * Only rows with trigger "PLAY" get an encrypted payload in getEvents; rows with "PLAYSTART" or
   * "PLAYSTOP" are parsed into maps like any other row.
   */
  private static final List<String> playTriggers = Collections.singletonList("PLAY");
  private static final String logTag = EvlSqlUtils.class.getSimpleName();

  /**
   * 删除多个事件数据
   *
   * @param tableName 数据表名
   * @param events 要删除的事件数据
   * @return 返回删除的总数
   */
  public static int deleteEvents(String tableName, List<EvlEvent> events) {
    // Matching is by the id column, so the events must carry the ids read back by getEvents.
    WhereClause whereClause = buildIdWhere(events);
    int ret = -1;
    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    // setTransactionSuccessful runs only if delete did not throw; otherwise endTransaction rolls
    // back and ret stays -1.
    try {
      database.beginTransaction();
      ret =
          database.delete(
              tableName,
              whereClause.where,
              whereClause.whereArgs);
      database.setTransactionSuccessful();
    } catch (Throwable e) {
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
      }
    }
    new StringBuilder().append("deleteEvlList: ").append(ret);
    return ret;
  }

  /** 清理超过2000条的旧数据 */
  public static void trimEvents(String tableName) {
    // Keeps the newest 2000 rows by evtTs. Rows are matched by timestamp value, so when timestamps
    // repeat more than 2000 rows can remain; for example, with 2001 rows where the two oldest
    // share one time, no row is deleted because that time is still among the newest 2000.
    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    try {
      database.beginTransaction();
      database.execSQL(
          "delete from "
              + tableName
              + " where "
              + "evtTs"
              + " not in ("
              + "select "
              + "evtTs"
              + " from "
              + tableName
              + " order by "
              + "evtTs"
              + " desc LIMIT 2000)");

      database.setTransactionSuccessful();
    } catch (Exception e) {
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
      }
    }
  }

  /**
   * 从数据库中查询未发送的事件记录
   *
   * @param tableName 数据表名
   * @param needLimit 是否最多只取50条
   * @return 返回数据内容列表
   */
  @SuppressLint("Range")
  public static List<EvlEvent> getEvents(String tableName, boolean needLimit) {
    List<EvlEvent> orderInfoList;

    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    orderInfoList = new ArrayList<EvlEvent>();
    Cursor cursor = null;
    try {
      // openDatabase here is paired with closeDatabase in the finally block, which runs on both
      // success and failure.
      DatabaseManager.getInstance().openDatabase();
      database.beginTransaction();

      // Oldest first by evtTs, only rows not yet sent (postState 0), and at most 50 rows when
      // needLimit is true.
      String query =
          "select * from "
              + tableName
              + " WHERE "
              + "postState"
              + " = 0"
              + " order by "
              + "evtTs"
              + (needLimit ? " limit " + 50 : "");

      cursor = database.rawQuery(query, null);
      Gson gson = new Gson();
      if (cursor != null) {
        StringBuilder mStringBuilder = new StringBuilder();
        // Each row becomes a fresh EvlEvent. If any step throws, the loop stops and the events
        // read so far are still returned.
        while (cursor.moveToNext()) {
          EvlEvent event = new EvlEvent();

          event.setId(cursor.getString(cursor.getColumnIndex("id")));

          event.setEvtID(cursor.getString(cursor.getColumnIndex("evtId")));

          event.setEvtTs(cursor.getLong(cursor.getColumnIndex("evtTs")));

          event.setEvtTrigger(cursor.getString(cursor.getColumnIndex("evtTrigger")));

          event.setEvtCat(cursor.getString(cursor.getColumnIndex("evtCat")));

          // The event's afid is stored in, and read back from, the boomId column.
          event.setAfid(cursor.getString(cursor.getColumnIndex("boomId")));

          event.setCurSubType(cursor.getInt(cursor.getColumnIndex("curSubType")));

          event.setCurSubIsTrial(cursor.getInt(cursor.getColumnIndex("curSubIsTrial")));

          event.setPostState(cursor.getInt(cursor.getColumnIndex("postState")));

          String strHashMapData = cursor.getString(cursor.getColumnIndex("evtData"));
          if (!TextUtils.isEmpty(strHashMapData)) {
            // The id is spliced in after the opening brace: stored {"a":"b"} with id X becomes
            // {"id":"X","a":"b"}, which is then encrypted. For these rows evtData stays unset and
            // only encryptEvtData is filled.
            if (playTriggers.contains(event.getEvtTrigger())) {
              // 播放事件：把id插入到JSON开头后加密
              mStringBuilder.setLength(0);
              String tmpData = strHashMapData.substring(1);
              mStringBuilder.append("{");
              mStringBuilder.append("\"id\":\"");
              mStringBuilder.append(event.getId());
              mStringBuilder.append("\",");
              mStringBuilder.append(tmpData);
              event.setEncryptEvtData(
                  CryptoUtils.encrypt(
                      mStringBuilder.toString()));
            } else {
              // Other rows get evtData back as a string map. An empty stored value leaves both
              // evtData and encryptEvtData unset.
              HashMap<String, String> hashMap =
                  gson.fromJson(
                      strHashMapData,
                      new TypeToken<HashMap<String, String>>() {}.getType());
              event.setEvtData(hashMap);
            }
          }

          orderInfoList.add(event);
        }
        cursor.close();
      }

      database.setTransactionSuccessful();
    } catch (Throwable e) {
    } finally {
      try {
        if (cursor != null && !cursor.isClosed()) {
          cursor.close();
        }
        database.endTransaction();
        DatabaseManager.getInstance().closeDatabase();
      } catch (Exception e) {
      }
    }

    new StringBuilder().append("getEvlEventList:size = ").append(orderInfoList.size());
    return orderInfoList;
  }

  /**
   * Builds one placeholder per event, e.g. three events give "id in (?,?,?)" with their three ids
   * as arguments, so no id is pasted into the SQL text.
   */
  private static WhereClause buildIdWhere(List<EvlEvent> events) {
    String[] id = new String[events.size()];
    StringBuffer where = new StringBuffer();
    where.append("id");
    where.append(" in (");
    for (int i = 0; i < events.size(); i++) {
      // Concatenating with "" turns a null id into the text "null", which matches no row with a
      // real id.
      id[i] = events.get(i).getId() + "";
      where.append("?");
      if (i < events.size() - 1) {
        where.append(",");
      }
    }
    where.append(")");
    return new WhereClause(where.toString(), id);
  }

  static class WhereClause {
    String where;
    String[] whereArgs;

    public WhereClause(String where, String[] whereArgs) {
      this.where = where;
      this.whereArgs = whereArgs;
    }
  }

  /**
   * 添加事件数据到数据库
   *
   * @param tableName 数据表名
   * @param event 事件数据
   * @return 返回值小于零表示插入失败，否则表示插入成功
   */
  public static long insertEvent(String tableName, EvlEvent event) {
    // The row gets a new random UUID instead of the event's own id; the event object is not
    // updated with it.
    ContentValues contentValues = new ContentValues();
    contentValues.put("id", UUID.randomUUID().toString());
    contentValues.put("evtId", event.getEvtID());

    // A null evtData map is stored as an empty string, which getEvents then skips when reading
    // evtData back.
    contentValues.put(
        "evtData",
        event.getEvtData() != null ? new Gson().toJson(event.getEvtData()) : "");
    contentValues.put("evtTs", event.getEvtTs());
    contentValues.put("evtTrigger", event.getEvtTrigger());
    contentValues.put("evtCat", event.getEvtCat());
    contentValues.put("boomId", event.getAfid());
    contentValues.put("curSubType", event.getCurSubType());
    contentValues.put(
        "curSubIsTrial", event.getCurSubIsTrial());
    contentValues.put("postState", event.getPostState());

    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    long ret = -1;
    try {
      database.beginTransaction();
      ret = database.insert(tableName, null, contentValues);
      database.setTransactionSuccessful();
    } catch (Throwable e) {
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
      }
    }
    new StringBuilder().append("insertEvl: ").append(ret);
    return ret;
  }

  /**
   * 添加事件数据列表数据到数据库
   *
   * @param tableName 数据表名
   * @param events 事件数据列表
   * @return 返回值小于零表示插入失败，否则表示插入成功
   */
  public static long insertEvents(String tableName, List<EvlEvent> events) {
    // Builds all rows first, then inserts them in a single transaction, so a thrown error rolls
    // back the whole batch.
    List<ContentValues> contentValuesList = new ArrayList<>();
    for (EvlEvent event : events) {
      ContentValues contentValues = new ContentValues();
      contentValues.put("id", UUID.randomUUID().toString());
      contentValues.put("evtId", event.getEvtID());

      contentValues.put(
          "evtData",
          event.getEvtData() != null ? new Gson().toJson(event.getEvtData()) : "");
      contentValues.put("evtTs", event.getEvtTs());
      contentValues.put("evtTrigger", event.getEvtTrigger());
      contentValues.put("evtCat", event.getEvtCat());
      contentValues.put("boomId", event.getAfid());
      contentValues.put("curSubType", event.getCurSubType());
      contentValues.put(
          "curSubIsTrial", event.getCurSubIsTrial());
      contentValues.put("postState", event.getPostState());

      contentValuesList.add(contentValues);
    }

    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    long ret = -1;
    try {
      database.beginTransaction();
      for (ContentValues value : contentValuesList) {
        // SQLiteDatabase.insert returns -1 on error instead of throwing, and ret keeps only the
        // last row's result, so an earlier failed row does not show in the return value.
        ret = database.insert(tableName, null, value);
      }
      database.setTransactionSuccessful();
    } catch (Throwable e) {
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
      }
    }
    new StringBuilder().append("insertEvl: ").append(ret);
    return ret;
  }

  /**
   * 添加(直接更新)事件数据列表数据到数据库
   *
   * @param tableName 数据表名
   * @param events 事件数据列表
   * @return 返回值小于零表示插入失败，否则表示插入成功
   */
  public static long replaceEvents(String tableName, List<EvlEvent> events) {
    // Same as insertEvents, but it uses replace and keeps each event's existing id.
    List<ContentValues> contentValuesList = new ArrayList<>();
    for (EvlEvent event : events) {
      ContentValues contentValues = new ContentValues();
      // Reusing the id is what lets a row read by getEvents be written back over its own stored
      // row.
      contentValues.put("id", event.getId());
      contentValues.put("evtId", event.getEvtID());

      contentValues.put(
          "evtData",
          event.getEvtData() != null ? new Gson().toJson(event.getEvtData()) : "");
      contentValues.put("evtTs", event.getEvtTs());
      contentValues.put("evtTrigger", event.getEvtTrigger());
      contentValues.put("evtCat", event.getEvtCat());
      contentValues.put("boomId", event.getAfid());
      contentValues.put("curSubType", event.getCurSubType());
      contentValues.put(
          "curSubIsTrial", event.getCurSubIsTrial());
      contentValues.put("postState", event.getPostState());

      contentValuesList.add(contentValues);
    }

    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    long ret = -1;
    try {
      database.beginTransaction();
      for (ContentValues value : contentValuesList) {
        ret = database.replace(tableName, null, value);
      }
      database.setTransactionSuccessful();
    } catch (Throwable e) {
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
      }
    }
    new StringBuilder().append("insertEvl: ").append(ret);
    return ret;
  }

  /**
   * 更新多个事件数据状态
   *
   * @param tableName 数据表名
   * @param events 数据内容
   * @param postState 要更新的数据状态值
   * @return 返回更新的总数
   */
  public static int updatePostState(String tableName, List<EvlEvent> events, int postState) {
    // Sets postState for exactly the rows whose ids are in the list and returns the number of rows
    // updated; rows set to any value other than 0 drop out of getEvents.
    WhereClause whereClause = buildIdWhere(events);
    ContentValues contentValues = new ContentValues();
    contentValues.put("postState", postState);
    int ret = -1;
    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    try {
      database.beginTransaction();
      ret =
          database.update(
              tableName, contentValues, whereClause.where, whereClause.whereArgs);
      database.setTransactionSuccessful();
    } catch (Throwable e) {
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
      }
    }
    new StringBuilder().append("updateEvlList: ").append(ret);
    return ret;
  }

  /** 重置数据发送状态为未发送 */
  public static int resetPostState(String tableName) {
    // Turns every row with postState 1 back to 0, so getEvents picks them up again. Rows in any
    // other non-zero state are left as they are.
    ContentValues contentValues = new ContentValues();
    contentValues.put("postState", 0);
    int ret = -1;
    SQLiteDatabase database = DatabaseManager.getInstance().getDatabase();
    try {
      database.beginTransaction();
      ret =
          database.update(
              tableName,
              contentValues,
              "postState = 1",
              null);
      database.setTransactionSuccessful();
    } catch (Throwable e) {
    } finally {
      try {
        database.endTransaction();
      } catch (Exception e) {
      }
    }
    return ret;
  }
}
