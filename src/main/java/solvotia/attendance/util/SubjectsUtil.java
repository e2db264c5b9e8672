/*
 * Constants for the SubjectsData table of LectureData.db, giving column names, a create statement
 * and a content URI ending in the table name.
 */
package solvotia.attendance.util;

import android.net.Uri;

public class SubjectsUtil {
    public static final String DB_NAME= "LectureData.db";
    public static final int DB_VERSION =1;
    public static final String TAB_NAME = "SubjectsData";

    public static final String COL_ID = "_ID";
    public static final String COL_NAME = "NAME";
    /**
     * HELD and ATTENDED are integer columns with no default in the create statement.
     */
    public static final String COL_LECTURES_HELD = "HELD";
    public static final String COL_LECTURES_ATTENDED = "ATTENDED";

    public static Uri USER_URI = Uri.parse("content://attendance.example/SubjectsData");

    public static final String CREATE_SUBJECTS_TAB_QUERY = "create table SubjectsData("
            + "_ID integer primary key autoincrement,"
            + "NAME varchar(256),"
            + "HELD integer,"
            + "ATTENDED integer)";
}
