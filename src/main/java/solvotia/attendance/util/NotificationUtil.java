/*
 * Constants describing the NotificationData table of LectureData.db: its column names, its create
 * statement and a content URI whose last path segment is the table name.
 */
package solvotia.attendance.util;

import android.net.Uri;

public class NotificationUtil {
    /**
     * The same database name and version appear in SubjectsUtil and TimeTableUtil.
     */
    public static final String DB_NAME= "LectureData.db";
    public static final int DB_VERSION =1;
    public static final String TAB_NAME = "NotificationData";

    public static final String COL_ID = "_ID";
    public static final String COL_SUBJECT_NAME = "NAME";
    public static final String COL_SUBJECT_ID = "SUBJECT_ID";
    public static final String COL_LECTURE_TIME = "TIME";

    public static Uri NOTIFICATION_DATA_URI= Uri.parse("content://attendance.example/NotificationData");
    public static final String CREATE_NOTIFICATION_TABLE = "create table NotificationData("
            + "_ID integer primary key autoincrement,"
            + "SUBJECT_ID integer,"
            + "NAME varchar,"
            + "TIME integer)";
}
