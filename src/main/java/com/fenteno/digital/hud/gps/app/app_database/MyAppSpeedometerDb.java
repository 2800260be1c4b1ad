/*
 * Room database with two DAOs, one for speedometer records and one for leaderboard entries, stored
 * in a file named app_db. Callers reach it through a static instance that is built on the first
 * call and reused after that.
 */
package com.fenteno.digital.hud.gps.app.app_database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.data.dao.AppLeaderboardDao;
import app.data.dao.ModelDao;

public abstract class MyAppSpeedometerDb extends RoomDatabase {

    private static final String DB_NAME_APP = "app_db";

    public abstract ModelDao getSpeedometerDao();

    public abstract AppLeaderboardDao getLeaderboardDao();

    public static MyAppSpeedometerDb myAppDatabase;

    /**
     * Returns the shared instance and builds it only while the static field is still null. Queries
     * may run on the main thread, and a schema change with no migration path drops the tables and
     * recreates them, losing the stored rows.
     */
    public static MyAppSpeedometerDb getRoomDatabaseInstance(Context context) {

        if (myAppDatabase == null) {

            myAppDatabase = Room.databaseBuilder(context, MyAppSpeedometerDb.class, DB_NAME_APP)
                    .allowMainThreadQueries()
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return myAppDatabase;
    }

}
