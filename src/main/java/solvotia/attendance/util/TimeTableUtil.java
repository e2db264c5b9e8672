/*
 * Constants for the TimeTable table of LectureData.db: column names, the create statement and a
 * content URI ending in the table name.
 */
package solvotia.attendance.util;

import android.net.Uri;

public class TimeTableUtil {
    public static final String DB_NAME= "LectureData.db";
    public static final int DB_VERSION =1;
    public static final String TAB_NAME = "TimeTable";
    public static final String COL_ID = "_ID";
    public static final String COL_SUBJECT_NAME = "NAME";
    /**
     * SUBJECT_ID is a plain integer column, and the create statement declares no foreign key to
     * SubjectsData.
     */
    public static final String COL_SUBJECT_ID = "SUBJECT_ID";
    public static final String COL_LECTURE_VENUE = "VENUE";
    public static final String COL_LECTURE_DAY = "DAY";
    public static final String COL_LECTURE_TIME = "TIME";

    public static Uri TIME_TABLE_URI = Uri.parse("content://attendance.example/TimeTable");
    /**
     * The column order here differs from the constant order, with TIME coming before DAY.
     */
    public static final String CREATE_TIME_TABLE_QUERY = "create table TimeTable("
            + "_ID integer primary key autoincrement,"
            + "SUBJECT_ID integer,"
            + "NAME varchar(256),"
            + "VENUE varchar(256),"
            + "TIME integer,"
            + "DAY integer)";
}
