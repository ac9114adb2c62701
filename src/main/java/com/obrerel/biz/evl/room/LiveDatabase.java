/*
 * Gives the app a single Room database in the file "bp_live.db", opened with MusicApplication's
 * instance as context, that exposes the event DAO and carries the migration steps from schema
 * version 1 up to 4.
 */
package com.obrerel.biz.evl.room;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obrerel.common.base.MusicApplication;

import app.evl.store.EvlEventDao;

public abstract class LiveDatabase extends RoomDatabase {

    /**
     * volatile so a thread that reads a non-null value also sees the fully built database.
     */
    private static volatile LiveDatabase instance;
    public abstract EvlEventDao getEvlEventDao();

    /**
     * Double-checked locking: the outer check keeps later calls lock-free, and the inner check
     * stops two threads that both saw null from building two databases. Room runs the registered
     * steps in order when it opens an older file.
     */
    public static LiveDatabase getInstance() {
        if (instance == null) {
            synchronized (LiveDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(MusicApplication.getInstance(), LiveDatabase.class, "bp_live.db")
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Makes no schema change; registering it gives Room a path from version 1 to 2 instead of
     * failing for want of one.
     */
    private static Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    private static Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    /**
     * Creates the event table for files upgraded from version 3; its column types and NOT NULL
     * flags must match what LiveDatabase_Impl validates afterwards, or opening the database fails.
     */
    private static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL(new StringBuffer().append("CREATE TABLE if not exists ")
                        .append("RoomEvlEvent").append("(").append("id").append(" TEXT PRIMARY KEY NOT NULL")
                        .append(",").append("evtID").append(" TEXT")
                        .append(",").append("evtData").append(" TEXT")
                        .append(",").append("evtTs").append(" INTEGER NOT NULL")
                        .append(",").append("evtTrigger").append(" TEXT")
                        .append(",").append("evtCat").append(" TEXT")
                        .append(",").append("afid").append(" TEXT")
                        .append(",").append("curSubType").append(" INTEGER NOT NULL ")
                        .append(",").append("curSubIsTrial").append(" INTEGER NOT NULL")
                        .append(",").append("postState").append(" INTEGER NOT NULL")
                        .append(")").toString());
            } catch (Exception e) {
                throw e;
            }
        }
    };


}
