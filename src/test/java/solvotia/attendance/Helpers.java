package solvotia.attendance;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import solvotia.attendance.util.SubjectsUtil;
import solvotia.attendance.util.TimeTableUtil;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the app's preferences and provider, and taps on lists and dialogs. */
public class Helpers {

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /** Sets the default time zone to one where it is now about noon, so that no test's lecture crosses midnight. */
    public static void noon() {
        long utcHour = System.currentTimeMillis() / (60 * 60 * 1000) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Inserts a subject row through the app's provider and returns its id. */
    public static int addSubject(String name, int held, int attended) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("HELD", held);
        values.put("ATTENDED", attended);
        return Integer.parseInt(app().getContentResolver().insert(SubjectsUtil.USER_URI, values).getLastPathSegment());
    }

    /** Every row of a table as "column=value" strings, in the columns asked for. */
    public static List<String> rows(Uri uri, String... columns) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = app().getContentResolver().query(uri, columns, null, null, null)) {
            while (cursor.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < columns.length; i++) {
                    row.append(i == 0 ? "" : " ").append(columns[i]).append('=').append(cursor.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /** Inserts a time table row through the app's provider and returns its id. */
    public static int addLecture(int subjectId, String name, String venue, long time, int day) {
        ContentValues values = new ContentValues();
        values.put("SUBJECT_ID", subjectId);
        values.put("NAME", name);
        values.put("VENUE", venue);
        values.put("TIME", time);
        values.put("DAY", day);
        return Integer.parseInt(app().getContentResolver().insert(TimeTableUtil.TIME_TABLE_URI, values).getLastPathSegment());
    }

    public static List<String> lectures() {
        return rows(TimeTableUtil.TIME_TABLE_URI, "SUBJECT_ID", "NAME", "VENUE", "TIME", "DAY");
    }

    /** The alarms scheduled for a receiver of the app. */
    public static List<ScheduledAlarm> alarms(Class<?> receiver) {
        List<ScheduledAlarm> alarms = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    /** Fires a scheduled alarm, as the device would at its time, and lets its receiver run. */
    public static void fire(ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        idle();
    }

    public static List<String> subjects() {
        return rows(SubjectsUtil.USER_URI, "NAME", "HELD", "ATTENDED");
    }

    /** The row view at a position of a list on screen. */
    public static View row(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }
}
