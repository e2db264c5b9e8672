package solvotia.attendance.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves three tables from one database and picks the table from the URI's last path segment.
 */
public class SubjectsContentProvider extends ContentProvider {
    SubjectDBHelper subjectDBHelper ;
    SQLiteDatabase database;
    public SubjectsContentProvider() {
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed. A null selection removes every row of the table.
        return  database.delete(tableName(uri),selection,selectionArgs);
    }

    /**
     * The match ignores case but always returns the canonical name, so ".../timetable" maps to
     * "TimeTable". Any other segment throws IllegalArgumentException before SQLite is reached.
     */
    private String tableName(Uri uri) {
        String table = uri.getLastPathSegment();
        for (String known : new String[]{"SubjectsData", "TimeTable", "NotificationData"}) {
            if (known.equalsIgnoreCase(table)) {
                return known;
            }
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * If SQLite rejects the row, insert returns -1 and the URI ends in "-1". Callers parse that
     * segment as the new id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is returned as the last path segment
        return Uri.parse("anything://any/" + database.insert(tableName(uri), null, values));

    }

    @Override
    public boolean onCreate() {
        // Database file "LectureData.db" at schema version 1. onUpgrade runs only when this number
        // is raised.
        subjectDBHelper = new SubjectDBHelper(getContext(),"LectureData.db",null,1);
        // Opened once here; every later call shares this handle.
        database = subjectDBHelper.getWritableDatabase();
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return database.query(tableName(uri),projection,selection,selectionArgs,null,null,sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return database.update(tableName(uri),values,selection,selectionArgs);
    }

    /**
     * These column names are the keys the receivers use in ContentValues and projections. Renaming
     * one means changing those strings too.
     */
    class SubjectDBHelper extends SQLiteOpenHelper {
        public SubjectDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps deleted _ID values from being handed out again. TIME columns
            // hold epoch milliseconds.
            db.execSQL("create table SubjectsData(_ID integer primary key autoincrement," +
                    "NAME varchar(256)," +
                    "HELD integer," +
                    "ATTENDED integer)");
            db.execSQL("create table TimeTable(_ID integer primary key autoincrement," +
                    "SUBJECT_ID integer," +
                    "NAME varchar(256)," +
                    "VENUE varchar(256)," +
                    "TIME integer," +
                    "DAY integer)");
            // A row's _ID here doubles as the Android notification id in AlarmReceiver.
            db.execSQL("create table NotificationData(_ID integer primary key autoincrement," +
                    "SUBJECT_ID integer," +
                    "NAME varchar," +
                    "TIME integer)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("create table SubjectsData(_ID integer primary key autoincrement," +
                    "NAME varchar(256)," +
                    "HELD integer," +
                    "ATTENDED integer)");
            db.execSQL("create table TimeTable(_ID integer primary key autoincrement," +
                    "SUBJECT_ID integer," +
                    "NAME varchar(256)," +
                    "VENUE varchar(256)," +
                    "TIME integer," +
                    "DAY integer)");
            db.execSQL("create table NotificationData(_ID integer primary key autoincrement," +
                    "SUBJECT_ID integer," +
                    "NAME varchar," +
                    "TIME integer)");


        }
    }
}
