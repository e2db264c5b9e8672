/*
 * When broadcast, and while the "notifications" preference is on, reads every timetable row and
 * sets a wake-up alarm two minutes before each lecture whose stored time falls in the next 24
 * hours. Each alarm targets AlarmReceiver and carries the lecture's id, name, venue, time and
 * subject id as extras. AlarmReceiver then moves that row's time a week ahead, so a later run of
 * this receiver finds the next occurrence.
 */
package solvotia.attendance.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;

import solvotia.attendance.model.Lecture;
import solvotia.attendance.util.TimeTableUtil;

public class LoadAlarmReceiver extends BroadcastReceiver {
    ContentResolver resolver;
    SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        resolver = context.getContentResolver();
        sharedPreferences = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        boolean notificationsEnabled = sharedPreferences.getBoolean("notifications",true);
        if(notificationsEnabled ) {
            Log.d("LoadAlarmReciver", "onReceive: Intent received");
            Log.d("Load Alarm Receiver", "onReceive: " + intent.getStringExtra("Test"));

            String[] projection = {
                    "_ID",
                    "NAME",
                    "SUBJECT_ID",
                    "VENUE",
                    "TIME",
                    "DAY",
            };
            Cursor cursor = resolver.query(TimeTableUtil.TIME_TABLE_URI, projection, null, null, null);
            Calendar cal = Calendar.getInstance();
            long startTime = cal.getTimeInMillis();
            // The window is open at both ends: with now at 08:00, a lecture at 08:00 or at exactly
            // 08:00 the next day is skipped, while one at 08:01 is kept; 1000*60*60*24 =
            // 86,400,000 ms fits in an int.
            long endTime = startTime + 1000 * 60 * 60 * 24;
            // Schedule alarms for lectures within the next 24 hours
            while (cursor.moveToNext()) {
                int day = cursor.getInt(cursor.getColumnIndex("DAY"));
                long time = cursor.getLong(cursor.getColumnIndex("TIME"));
                if (time > startTime && time < endTime) {
                    Lecture lecture = new Lecture();
                    lecture.day = day;
                    lecture.time = time;
                    lecture.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                    lecture.venue = cursor.getString(cursor.getColumnIndex("VENUE"));
                    lecture.subjectId = cursor.getInt(cursor.getColumnIndex("SUBJECT_ID"));
                    lecture.subjectName = cursor.getString(cursor.getColumnIndex("NAME"));
                    Intent alarmIntent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
                    alarmIntent.putExtra("lectureId", lecture.id);
                    alarmIntent.putExtra("lectureName", lecture.subjectName);
                    alarmIntent.putExtra("lectureVenue", lecture.venue);
                    alarmIntent.putExtra("lectureTime", lecture.time);
                    alarmIntent.putExtra("subjectId", lecture.subjectId);
                    // Using the lecture id as the request code gives one PendingIntent per
                    // lecture, so running this receiver again resets the same alarm instead of
                    // adding another.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), lecture.id, alarmIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    // Fire two minutes before the lecture starts
                    alarmManager.set(AlarmManager.RTC_WAKEUP, lecture.time - 60 * 1000 * 2, pendingIntent);
                    Log.d("LoadAlarmReceiver", "onReceive: " + lecture.toString());


                }
            }
            cursor.close();
        }
    }
}
