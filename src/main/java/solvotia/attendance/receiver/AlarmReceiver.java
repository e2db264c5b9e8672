/*
 * Handles the alarm set for an upcoming lecture. When the "notifications" preference is on (true
 * if never set), it stores a notification row through the provider, pushes that lecture's
 * timetable time forward by one week, and posts a notification. The inserted row's id becomes the
 * notification id: it is the base of every PendingIntent request code and the extra that
 * NotificationService later uses to delete the row and cancel the notification. Tapping opens
 * NotificationActivity, and the three actions start NotificationService with status present,
 * absent or cancel.
 */
package solvotia.attendance.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import solvotia.attendance.LectureManager.NotificationActivity;
import solvotia.attendance.R;
import solvotia.attendance.model.NotificationData;
import solvotia.attendance.util.NotificationUtil;
import solvotia.attendance.util.TimeTableUtil;

public class AlarmReceiver extends BroadcastReceiver {
    SharedPreferences sharedPreferences;
    @Override
    public void onReceive(Context context, Intent intent) {
        sharedPreferences = context.getSharedPreferences("data",Context.MODE_PRIVATE);
        boolean notificationsEnabled = sharedPreferences.getBoolean("notifications",true);
        if(notificationsEnabled) {
            ContentResolver contentResolver = context.getContentResolver();
            // These extras are the ones LoadAlarmReceiver puts on the alarm intent; a missing int
            // or long extra reads as 0.
            int lectureId = intent.getIntExtra("lectureId",0);
            String lectureName = intent.getStringExtra("lectureName");
            String lectureVenue = intent.getStringExtra("lectureVenue");
            long lectureTime = intent.getLongExtra("lectureTime",0);
            int subjectId = intent.getIntExtra("subjectId",0);
            NotificationData data = new NotificationData(lectureName,subjectId,lectureTime);
            ContentValues values = new ContentValues();
            values.put("NAME",data.subjectName);
            values.put("SUBJECT_ID", data.subjectId);
            values.put("TIME", data.time);
            Uri uri = contentResolver.insert(NotificationUtil.NOTIFICATION_DATA_URI, values);
            // The provider returns the insert URI with the new row id appended, so the last
            // segment parses to that id; for example, new row 7 gives notification id 7.
            int notificationId = Integer.parseInt(uri.getLastPathSegment());

            // Move the lecture one week ahead
            ContentValues newValues = new ContentValues();
            // One week is 1000*60*60*24*7 = 604,800,000 ms, which still fits an int before
            // widening to long; a LoadAlarmReceiver run within the 24 hours before the new time
            // then schedules the lecture again.
            newValues.put("TIME", lectureTime + 1000*60*60*24*7);
            String where = "_ID" +" = "+ lectureId;
            contentResolver.update(TimeTableUtil.TIME_TABLE_URI,newValues, where,null);


            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification channels exist from Android O onward; creating a channel again with the
            // same id still leaves one channel, so this runs on every alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //Create Channel
                NotificationChannel myChannel = new NotificationChannel("myChannelId", "MyChannel", NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(myChannel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "myChannelId");
            builder.setContentTitle(""+lectureName);
            builder.setContentText("Venue " + lectureVenue);
            builder.setSmallIcon(R.drawable.ic_notification);
            // DEFAULT_ALL asks for the default sound, vibration and lights.
            builder.setDefaults(Notification.DEFAULT_ALL);
            Intent notificationIntent = new Intent(context,NotificationActivity.class);
            notificationIntent.putExtra("notificationId",notificationId);
            // The three service intents differ only in extras, which PendingIntent matching
            // ignores. Their request codes, 3 * id plus 0, 1 or 2, differ for every action of every
            // notification, so FLAG_UPDATE_CURRENT never overwrites one action with another.
            builder.setContentIntent(PendingIntent.getActivity(context,notificationId*50,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText("Venue " + lectureVenue));
            Intent presentIntent = new Intent(context, NotificationService.class);
            presentIntent.putExtra("status","present");
            presentIntent.putExtra("notificationId",notificationId);
            presentIntent.putExtra("subjectId",subjectId);
            builder.addAction(R.drawable.ic_launcher_background,"Present", PendingIntent.getService(context,notificationId*3,presentIntent,PendingIntent.FLAG_UPDATE_CURRENT));
            Intent absentIntent = new Intent(context, NotificationService.class);
            absentIntent.putExtra("status","absent");
            absentIntent.putExtra("notificationId",notificationId);
            absentIntent.putExtra("subjectId",subjectId);
            builder.addAction(R.drawable.ic_launcher_background,"Absent", PendingIntent.getService(context,notificationId*3+1,absentIntent,PendingIntent.FLAG_UPDATE_CURRENT));
            Intent cancelledIntent = new Intent(context,NotificationService.class);
            cancelledIntent.putExtra("status","cancel");
            cancelledIntent.putExtra("notificationId",notificationId);
            cancelledIntent.putExtra("subjectId",subjectId);
            builder.addAction(R.drawable.ic_launcher_background,"Lecture Cancelled",
                    PendingIntent.getService(context,notificationId*3+2,cancelledIntent,PendingIntent.FLAG_UPDATE_CURRENT));
            Notification notification = builder.build();
            // Posting under notificationId lets NotificationService cancel exactly this
            // notification with the id it receives in its extras.
            manager.notify(notificationId,notification);
        }
    }
}
