/*
 * Lists pending lecture notifications and lets the user resolve each one as cancelled, present or
 * absent. onCreate loads all subjects and all notification rows from two content providers into
 * lists, binds the notification list to a recycler adapter, and clears the system notification
 * named by the launching intent. Each resolution comes back through notificationItemOnClick.
 * Present and absent update the matching subject's counts in the subjects provider. Every choice
 * deletes the notification row, removes it from the list and cancels the system notification with
 * the same id.
 */
package solvotia.attendance.LectureManager;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import solvotia.attendance.R;
import solvotia.attendance.adapter.NotificationRecyclerAdapter;
import solvotia.attendance.model.NotificationData;
import solvotia.attendance.model.Subject;
import solvotia.attendance.util.NotificationUtil;
import solvotia.attendance.util.SubjectsUtil;

public class NotificationActivity extends AppCompatActivity implements NotificationRecyclerAdapter.NotificationAdapterOnClickListener {

        ContentResolver contentResolver;
        RecyclerView recyclerView;
        NotificationRecyclerAdapter notificationRecyclerAdapter;
        TextView noNotificationTextView;
        ArrayList<NotificationData> notificationDataArrayList;
        /**
         * Lookup table for updatePresent, which matches a notification's subjectId against these
         * ids.
         */
        ArrayList<Subject> subjectArrayList;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_notification);
            contentResolver = getContentResolver();
            recyclerView = findViewById(R.id.notificationRecyclerView);
            noNotificationTextView = findViewById(R.id.noNotificationTextView);
            notificationDataArrayList = new ArrayList<>();
            subjectArrayList = new ArrayList<>();
            querySubjectsFromDb();
            queryNotificationFromDb();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            notificationRecyclerAdapter = new NotificationRecyclerAdapter(notificationDataArrayList,NotificationActivity.this,R.layout.notification_list,NotificationActivity.this);
            recyclerView.setAdapter(notificationRecyclerAdapter);
            Intent intent = getIntent();
            // When the activity is opened from a system notification, the intent carries that
            // notification's id so it can be removed from the status bar; getIntExtra yields 0 if
            // the extra holds no int.
            if(intent.hasExtra("notificationId")){
                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(intent.getIntExtra("notificationId",0));
            }




        }
        void querySubjectsFromDb(){
            String projection[] = new String[]{"_ID", "NAME", "HELD", "ATTENDED"};
            Cursor cursor = contentResolver.query(SubjectsUtil.USER_URI,projection,null,null,null);
            if(cursor!=null) {
                while (cursor.moveToNext()) {
                    Subject subject = new Subject();
                    subject.name = cursor.getString(cursor.getColumnIndex("NAME"));
                    subject.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                    subject.lecturesHeld = cursor.getInt(cursor.getColumnIndex("HELD"));
                    subject.lecturesAttended = cursor.getInt(cursor.getColumnIndex("ATTENDED"));
                    subjectArrayList.add(subject);
                }
                cursor.close();
            }
        }
        void queryNotificationFromDb(){
            String projection[] = new String[]{"_ID","TIME","SUBJECT_ID","NAME"};
            // The sixth argument is the cancellation signal, passed as null.
            Cursor cursor = contentResolver.query(NotificationUtil.NOTIFICATION_DATA_URI,projection,null,null,null,null);
            while(cursor.moveToNext()){
                NotificationData data = new NotificationData();
                data.id = cursor.getInt(cursor.getColumnIndex("_ID"));
                data.subjectName = cursor.getString(cursor.getColumnIndex("NAME"));
                data.time = cursor.getLong(cursor.getColumnIndex("TIME"));
                data.subjectId = cursor.getInt(cursor.getColumnIndex("SUBJECT_ID"));
                notificationDataArrayList.add(data);
            }
            cursor.close();
            // Reverses the order the provider returned rows in before the adapter shows them.
            Collections.reverse(notificationDataArrayList);
            // The empty-state text is only hidden here; with no rows it keeps whatever visibility
            // the layout gives it.
            if(notificationDataArrayList.size() != 0){
                noNotificationTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void notificationItemOnClick(NotificationData notificationData, int action) {
            // 0: lecture cancelled, 1: present, 2: absent
            switch (action){
                case 0:
                    Toast.makeText(NotificationActivity.this,"Lecture Cancelled",Toast.LENGTH_SHORT).show();
                    updateLectureCancelled(notificationData);
                    break;
                case 1:
                    Toast.makeText(NotificationActivity.this,"Present",Toast.LENGTH_SHORT).show();
                    updatePresent(notificationData,true);
                    break;
                case 2:
                    Toast.makeText(NotificationActivity.this,"Absent",Toast.LENGTH_SHORT).show();
                    updatePresent(notificationData,false);
                    break;
            }
            // Re-evaluates the empty-state text after each action, so removing the last row shows
            // it again; an action code outside 0 to 2 changes nothing but this.
            if(notificationDataArrayList.size()==0){
                noNotificationTextView.setVisibility(View.VISIBLE);
            }
            else {
                noNotificationTextView.setVisibility(View.GONE);
            }
        }

        /**
         * Cancelled lectures leave attendance alone: the notification row is deleted by _ID,
         * dropped from the list the adapter shares, and the system notification posted under that
         * same id is cancelled.
         */
        void updateLectureCancelled(NotificationData notification){
            String selection = "_ID = "+notification.id;
            contentResolver.delete(NotificationUtil.NOTIFICATION_DATA_URI,selection,null);
            notificationDataArrayList.remove(notification);
            notificationRecyclerAdapter.notifyDataSetChanged();
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notification.id);
        }
        /**
         * Example: a subject at attended 3 and held 5 becomes 4 and 6 when present, or 3 and 6
         * when absent. The list object is changed in place and those totals are written to the
         * provider.
         */
        void updatePresent(NotificationData data, Boolean present){
            // This object is used only when no loaded subject has the notification's subjectId;
            // otherwise the loop below replaces it with the matching list entry.
            Subject subject = new Subject();
            for(Subject s : subjectArrayList){
                if(s.id == data.subjectId){
                    subject = s;
                    break;
                }
            }

            if(present){
                subject.lecturesAttended++;
                subject.lecturesHeld++;
            }
            else {
                subject.lecturesHeld++;
            }

            ContentValues values = new ContentValues();
            values.put("ATTENDED",subject.lecturesAttended);
            values.put("HELD",subject.lecturesHeld);
            String selection = "_ID = "+ subject.id;
            contentResolver.update(SubjectsUtil.USER_URI,values,selection,null);
            // After the counts are saved, the notification row is deleted and removed from the
            // adapter's list, so it no longer appears.
            selection = "_ID = " + data.id;
            contentResolver.delete(NotificationUtil.NOTIFICATION_DATA_URI,selection,null);
            notificationDataArrayList.remove(data);
            notificationRecyclerAdapter.notifyDataSetChanged();
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(data.id);


        }

    /**
     * Back always starts HomeActivity and finishes this one, rather than returning to whatever
     * screen was underneath.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(NotificationActivity.this,HomeActivity.class));
        finish();
    }
}
