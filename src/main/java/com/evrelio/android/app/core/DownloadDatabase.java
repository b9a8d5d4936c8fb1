/*
 * Stores download records in a SQLite table named download and maps each DownloadInfo field to a
 * column and back. Each operation locks the class object, opens the database through the nested
 * helper, does its work and closes the database, so no connection stays open between calls.
 * Update, delete and existence checks select rows by _key, while the schema makes url unique.
 * queryAll returns every row, newest createTime first.
 */
package com.evrelio.android.app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabase {
    private DownloadDbHelper dbHelper;

    public DownloadDatabase(Context context) {
        this.dbHelper = new DownloadDbHelper(context);
    }

    public boolean insert(DownloadInfo info) {
        if(info == null) {
            return false;
        }

        // The lock is on the class, not on this, so all DownloadDatabase instances, each with its
        // own helper, are serialized against one another; one instance cannot close the database
        // under another's open cursor.
        synchronized (DownloadDatabase.class) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            ContentValues values = new ContentValues();
            // Field names differ from column names: title is stored as name, packageName as
            // source, tag as extras, id as downloadId, totalBytes as contentLength, currentBytes
            // as finishedLength and status as state. queryAll and update use the same mapping.
            values.put("_key", info.key);
            values.put("url", info.url);
            values.put("name", info.title);
            values.put("path", info.filePath);
            values.put("source", info.packageName);
            values.put("extras", info.tag);
            values.put("downloadId", info.id);
            values.put("createTime", info.createdTime);
            values.put("finishTime", info.finishTime);
            values.put("contentLength", info.totalBytes);
            values.put("finishedLength", info.currentBytes);
            values.put("state", info.status);

            // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure, such
            // as a url already stored or a null title against name NOT NULL. So false covers those
            // cases.
            long ret = database.insert("download", null, values);
            database.close();
            if (ret != -1) {
                return true;
            }
        }

        return false;
    }

    public boolean delete(DownloadInfo info) {
        if(info == null) {
            return false;
        }

        synchronized (DownloadDatabase.class) {
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            // Removes every row with this key, since _key is not unique. The result is true when
            // at least one row went.
            int ret = database.delete("download", "_key=?", new String[] {info.key});
            database.close();
            if (ret > 0) {
                return true;
            }
        }

        return false;
    }

    public List<DownloadInfo> queryAll() {
        synchronized (DownloadDatabase.class) {
            List<DownloadInfo> list = new ArrayList<>();

            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // Rows come back newest first; rows with equal createTime have no defined order.
            Cursor cursor = database.rawQuery("select * from download order by createTime desc", null);
            if (cursor == null) {
                database.close();
                return list;
            }

            // Column indices are looked up once, before the loop, rather than for every row.
            int keyIndex = cursor.getColumnIndex("_key");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("name");
            int pathIndex = cursor.getColumnIndex("path");
            int sourceIndex = cursor.getColumnIndex("source");
            int tagIndex = cursor.getColumnIndex("extras");
            int idIndex = cursor.getColumnIndex("downloadId");
            int createdTimeIndex = cursor.getColumnIndex("createTime");
            int finishTimeIndex = cursor.getColumnIndex("finishTime");
            int totalBytesIndex = cursor.getColumnIndex("contentLength");
            int currentBytesIndex = cursor.getColumnIndex("finishedLength");
            int statusIndex = cursor.getColumnIndex("state");

            while (cursor.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                info.key = cursor.getString(keyIndex);
                info.url = cursor.getString(urlIndex);
                info.title = cursor.getString(titleIndex);
                info.filePath = cursor.getString(pathIndex);
                info.packageName = cursor.getString(sourceIndex);
                info.tag = cursor.getString(tagIndex);
                info.id = cursor.getInt(idIndex);
                info.createdTime = cursor.getLong(createdTimeIndex);
                info.finishTime = cursor.getLong(finishTimeIndex);
                info.totalBytes = cursor.getLong(totalBytesIndex);
                info.currentBytes = cursor.getLong(currentBytesIndex);
                info.status = cursor.getInt(statusIndex);
                list.add(info);
            }

            cursor.close();
            database.close();

            return list;
        }
    }

    public boolean update(DownloadInfo info) {
        if(info == null) {
            return false;
        }

        synchronized (DownloadDatabase.class) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();

            ContentValues values = new ContentValues();
            values.put("_key", info.key);
            values.put("url", info.url);
            values.put("name", info.title);
            values.put("path", info.filePath);
            values.put("source", info.packageName);
            values.put("extras", info.tag);
            values.put("downloadId", info.id);
            values.put("createTime", info.createdTime);
            values.put("finishTime", info.finishTime);
            values.put("contentLength", info.totalBytes);
            values.put("finishedLength", info.currentBytes);
            values.put("state", info.status);

            // Every column, _key included, is rewritten in all rows whose key equals info.key. The
            // key therefore stays the same, and the result is true when any row matched.
            int ret = database.update("download", values, "_key=?", new String[] {info.key});
            database.close();
            if (ret > 0) {
                return true;
            }
        }

        return false;
    }

    public boolean exists(DownloadInfo info) {
        if(info == null) {
            return false;
        }

        synchronized (DownloadDatabase.class) {
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // Counts the rows with this key; any count above zero gives true.
            Cursor cursor = database.rawQuery("select count(_key) from download where _key=?", new String[]{info.key});
            boolean ret = false;
            // A null or empty cursor leaves the result false.
            if (cursor != null && cursor.moveToFirst()) {
                ret = (cursor.getInt(0) != 0);
                cursor.close();
            }
            database.close();
            return ret;
        }
    }

    private class DownloadDbHelper extends SQLiteOpenHelper {
        public DownloadDbHelper(Context context) {
            // The database file is named download and is at schema version 1; raising the version
            // triggers onUpgrade.
            super(context, "download", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade discards every stored record: the table is dropped and recreated empty.
            db.execSQL("DROP TABLE download");
            createTable(db);
        }

        private void createTable(SQLiteDatabase database) {
            // _id is never read by this class. _key carries no uniqueness, so several rows may
            // share a key. url must be unique and non-null, and name must be non-null.
            database.execSQL("CREATE TABLE IF NOT EXISTS download("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "_key TEXT, "
                    + "url TEXT UNIQUE NOT NULL, "
                    + "name TEXT NOT NULL, "
                    + "path TEXT, "
                    + "source TEXT, "
                    + "extras TEXT, "
                    + "createTime INTEGER, "
                    + "finishTime INTEGER, "
                    + "downloadId INTEGER, "
                    + "contentLength INTEGER, "
                    + "finishedLength INTEGER, "
                    + "state INTEGER"
                    + ")");
        }
    }
}
