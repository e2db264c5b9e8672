/*
 * Exposes one SQLite database through a ContentProvider, sending every query, insert, update and
 * delete to the table named by the URI's last path segment. The database is opened for writing
 * once in onCreate, and later calls all use that shared handle, so they rely on onCreate having
 * run first. The inner helper creates the subject, timetable and notification tables when the
 * database file is first made.
 */
package solvotia.attendance.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import solvotia.attendance.util.NotificationUtil;
import solvotia.attendance.util.SubjectsUtil;
import solvotia.attendance.util.TimeTableUtil;

public class SubjectsContentProvider extends ContentProvider {
    SubjectDBHelper subjectDBHelper ;
    SQLiteDatabase database;
    public SubjectsContentProvider() {
    }
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return  database.delete(tableName(uri),selection,selectionArgs);
    }

    /**
     * Compares the last path segment with the three known table names ignoring case and returns
     * the known spelling, so a URI ending in an upper-case form of a name still reaches that
     * table; a missing or unknown segment throws IllegalArgumentException.
     */
    private String tableName(Uri uri) {
        String table = uri.getLastPathSegment();
        for (String known : new String[]{SubjectsUtil.TAB_NAME, TimeTableUtil.TAB_NAME, NotificationUtil.TAB_NAME}) {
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

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is returned as the last path segment
        return ContentUris.withAppendedId(uri, database.insert(tableName(uri), null, values));

    }

    @Override
    public boolean onCreate() {
        subjectDBHelper = new SubjectDBHelper(getContext(),SubjectsUtil.DB_NAME,null,SubjectsUtil.DB_VERSION);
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

    class SubjectDBHelper extends SQLiteOpenHelper {
        public SubjectDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SubjectsUtil.CREATE_SUBJECTS_TAB_QUERY);
            db.execSQL(TimeTableUtil.CREATE_TIME_TABLE_QUERY);
            db.execSQL(NotificationUtil.CREATE_NOTIFICATION_TABLE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(SubjectsUtil.CREATE_SUBJECTS_TAB_QUERY);
            db.execSQL(TimeTableUtil.CREATE_TIME_TABLE_QUERY);
            db.execSQL(NotificationUtil.CREATE_NOTIFICATION_TABLE);


        }
    }
}
