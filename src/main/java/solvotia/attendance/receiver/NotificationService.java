/*
 * Carries out the choice made on a lecture notification. It finds the subject named in the intent,
 * adds one to its held count and, for present, to its attended count, then deletes the stored
 * notification row and removes the notification. Any status other than present or absent only
 * shows a toast and leaves the counts as they are. The notification id and subject id arrive as
 * extras set by AlarmReceiver.
 */
package solvotia.attendance.receiver;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import solvotia.attendance.model.Subject;
import solvotia.attendance.util.NotificationUtil;
import solvotia.attendance.util.SubjectsUtil;

public class NotificationService extends Service {
    ContentResolver contentResolver;
    public NotificationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent must carry a status extra; every action built by AlarmReceiver sets one.
        String status = intent.getStringExtra("status");
        int notificationID = intent.getIntExtra("notificationId",0);
        int subjectID = intent.getIntExtra("subjectId",0);
        Log.d("TAG", "onStartCommand: " + status +"\n notification id = "+ notificationID+ "\n subject id = " + subjectID);
        contentResolver = getContentResolver();
        String[] projection = {
                "NAME",
                "ATTENDED",
                "HELD",
                "_ID",
        };
        // Every subject row is read and then compared in Java, rather than filtered by a
        // selection.
        Cursor cursor = contentResolver.query(SubjectsUtil.USER_URI,projection,null,null,null);
        Subject subject = new Subject();
        // Stops at the row whose _ID equals subjectID.
        while(cursor.moveToNext()) {
             subject.name = cursor.getString(cursor.getColumnIndex("NAME"));
             subject. id = cursor.getInt(cursor.getColumnIndex("_ID"));
             subject. lecturesHeld = cursor.getInt(cursor.getColumnIndex("HELD"));
             subject. lecturesAttended = cursor.getInt(cursor.getColumnIndex("ATTENDED"));
             if(subjectID == subject.id){
                 break;
             }
        }
        cursor.close();
        // No row matched, so the subject is gone: a blank subject's update matches no row, as in
        // NotificationActivity.updatePresent.
        if(subject.id != subjectID){
            subject = new Subject();
        }
        if(status.equalsIgnoreCase("present")){
            Toast.makeText(this, "present", Toast.LENGTH_SHORT).show();
            updatePresent(subject,true);

        } else if(status.equalsIgnoreCase("absent")) {
            Toast.makeText(this, "Absent", Toast.LENGTH_SHORT).show();
            updatePresent(subject,false);

        } else Toast.makeText(this, "Lecture cancelled", Toast.LENGTH_SHORT).show();
        // The notification row is removed whichever action was chosen, cancel included.
        String where = "_ID" + " = "+ notificationID;
        contentResolver.delete(NotificationUtil.NOTIFICATION_DATA_URI,where,null );
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(notificationID);
        // The work is done by now, so the system need not restart the service with a null intent.
        return START_NOT_STICKY;



    }
    /**
     * Works on the values just read, so each new count is the old one plus one: attended 5 of 8
     * becomes 6 of 9 for present and 5 of 9 for absent. Both the object passed in and the row are
     * changed.
     */
    void updatePresent(Subject subject, boolean present){
        if(present) {
            subject.lecturesAttended++;
            subject.lecturesHeld++;
        } else {
            subject.lecturesHeld++;
        }
        ContentValues values = new ContentValues();
        values.put("ATTENDED",subject.lecturesAttended);
        values.put("HELD",subject.lecturesHeld);
        String where = "_ID" +" = "+ subject.id;
        contentResolver.update(SubjectsUtil.USER_URI,values,where,null);

    }
}
