/*
 * Shows one day's lectures from the "lecturesData" argument in a list and lets the user edit or
 * delete each one, with subjects from "subjectsData" offered in a spinner. A tap reported by the
 * list adapter opens the edit dialog. Saving rewrites the lecture's time, subject and venue in the
 * shared list, writes them to the time-table provider by _ID, and schedules a reminder through
 * AlarmReceiver when the lecture starts within a day. Deleting cancels that reminder's
 * PendingIntent, removes the provider row and drops the lecture from the list.
 */
package solvotia.attendance.LectureManager;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;

import solvotia.attendance.R;
import solvotia.attendance.adapter.LecturesRecyclerAdapter;
import solvotia.attendance.model.Lecture;
import solvotia.attendance.model.Subject;
import solvotia.attendance.receiver.AlarmReceiver;
import solvotia.attendance.util.TimeTableUtil;

public class DayFragment extends Fragment implements LecturesRecyclerAdapter.LecturesAdapterClickListener {
    ArrayList<Lecture> lectureArrayList;
    ArrayList<Subject> subjectArrayList ;
    RecyclerView recyclerView;
    ContentResolver contentResolver;
    ArrayAdapter<String> spinnerAdapter;
    LecturesRecyclerAdapter recyclerAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_day, container, false);
        recyclerView = view.findViewById(R.id.recyclerViewTimeTable);
        Bundle bundle = getArguments();
        contentResolver = getContext().getContentResolver();
        // The arguments must hold both lists; the adapter shows lectureArrayList, and later edits
        // change its entries in place.
        lectureArrayList = bundle.getParcelableArrayList("lecturesData");
        subjectArrayList = bundle.getParcelableArrayList("subjectsData");
        recyclerAdapter = new LecturesRecyclerAdapter(getContext(),lectureArrayList,R.layout.lecture_time_table_list,this);
        spinnerAdapter = new ArrayAdapter<>(getContext(),android.R.layout.simple_spinner_dropdown_item);
        // Spinner entries follow subjectArrayList order, which lets the save handler map the
        // selected position straight back to a Subject.
        for(Subject subject:subjectArrayList){
            spinnerAdapter.add(subject.name);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        return view;
    }
    void updateNewLecture(Lecture lecture){
        ContentValues contentValues = new ContentValues();
        // Matches the row by its _ID; the logged value is the number of rows the provider reports
        // as updated.
        String where = "_ID = "+lecture.id;
        contentValues.put("NAME",lecture.subjectName);
        contentValues.put("VENUE",lecture.venue);
        contentValues.put("TIME",lecture.time);
        contentValues.put("SUBJECT_ID",lecture.subjectId);
        int i=contentResolver.update(TimeTableUtil.TIME_TABLE_URI,contentValues,where,null);
        Log.d("Update", "updateNewLecture: "+i);
    }
    void showDialog(final Lecture lecture){
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.time_table_dialog);
        final Spinner spinner = dialog.findViewById(R.id.selectSubjectSpinner);
        final TimePicker timePicker = dialog.findViewById(R.id.timePicker);
        final EditText editTextVenue = dialog.findViewById(R.id.venueEditText);
        TextView dialogHeading = dialog.findViewById(R.id.timeTableDialogHeading);
        dialogHeading.setText("Edit Lecture");
        Button saveButton = dialog.findViewById(R.id.timeTableDialogSave);
        Button deleteButton = dialog.findViewById(R.id.deleteLectureButton);
        spinner.setAdapter(spinnerAdapter);
        // getPosition looks the name up among the spinner entries, so the lecture's current
        // subject is preselected.
        spinner.setSelection(spinnerAdapter.getPosition(lecture.subjectName));
        Log.d("Spinner", "showDialog: "+spinnerAdapter.getPosition(lecture.subjectName));
        editTextVenue.setText(lecture.venue);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lecture.time);
        // setHour and setMinute need API 23. Below that the picker is not preset here, and the
        // save handler leaves the time unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(calendar.get(Calendar.MINUTE));
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pickedTime starts at the lecture's own time, so the picker changes only its hour
                // and minute and the lecture keeps its date.
                Calendar pickedTime = Calendar.getInstance();
                pickedTime.setTimeInMillis(lecture.time);
                // Finds the lecture's slot with indexOf so the edits land on that list entry.
                int position = lectureArrayList.indexOf(lecture);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    pickedTime.set(Calendar.MINUTE, timePicker.getMinute());
                    pickedTime.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    lectureArrayList.get(position).time = pickedTime.getTimeInMillis();
                    // pull today's lecture back a week if it lies more than a week ahead
                    if(lectureArrayList.get(position).day == Calendar.getInstance().get(Calendar.DAY_OF_WEEK) && lectureArrayList.get(position).time-1000* 3600 * 24* 7 >System.currentTimeMillis())
                        lectureArrayList.get(position).time-= (1000* 3600 * 24* 7);
                }
                // Subject, subject id and trimmed venue are taken from the dialog on every API
                // level. The row is then updated and the alarm rescheduled before the list
                // refreshes.
                Subject subject = subjectArrayList.get(spinner.getSelectedItemPosition());
                lectureArrayList.get(position).subjectName = subject.name;
                lectureArrayList.get(position).subjectId = subject.id;
                lectureArrayList.get(position).venue = editTextVenue.getText().toString().trim();
                updateNewLecture(lectureArrayList.get(position));
                setAlarm(lecture);
                dialog.dismiss();
                recyclerAdapter.notifyDataSetChanged();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteLectureFromDb(lecture);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Adapter callback for a tapped lecture; the Lecture passed in is the one the dialog edits or
     * deletes.
     */
    @Override
    public void lecturesAdapterOnClick(Lecture lecture) {
        Log.d("Fragment", "lecturesAdapterOnClick: "+lecture);
        showDialog(lecture);
    }
    void setAlarm(Lecture lecture){
        // Only lectures starting within the next 24 hours get an alarm. It fires 2 minutes
        // (120,000 ms) before the start.
        if(lecture.time > System.currentTimeMillis() && lecture.time <System.currentTimeMillis()+AlarmManager.INTERVAL_DAY){
            Intent intent = new Intent(getContext(), AlarmReceiver.class);
            intent.putExtra("lectureId",lecture.id);
            intent.putExtra("lectureName",lecture.subjectName);
            intent.putExtra("lectureVenue",lecture.venue);
            intent.putExtra("lectureTime",lecture.time);
            intent.putExtra("subjectId",lecture.subjectId);
            // lecture.id is the request code, so each lecture gets its own PendingIntent.
            // deleteLectureFromDb rebuilds it with the same id to cancel it. FLAG_UPDATE_CURRENT
            // gives an edited lecture's alarm its new extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(),lecture.id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            // Example: a lecture at 10:00 today, set at 08:00, gets an alarm at 09:58, and
            // RTC_WAKEUP wakes the device for it.
            alarmManager.set(AlarmManager.RTC_WAKEUP,lecture.time-1000*2*60,pendingIntent);
            Log.d("LoadAlarmReceiver", "onReceive: "+lecture.toString());

        }
    }
    /**
     * Only appends to the in-memory list and refreshes; it writes nothing to the provider and sets
     * no alarm.
     */
    void addNewLecture(Lecture lecture){
     lectureArrayList.add(lecture);
     recyclerAdapter.notifyDataSetChanged();
 }
    void deleteLectureFromDb(final Lecture lecture){
        String where = "_ID = "+lecture.id;
        // Rebuilt without extras. Intent matching ignores extras, so the same target and request
        // code give the PendingIntent setAlarm registered for this lecture, if any, and cancel
        // stops it from being sent.
        Intent intent = new Intent(getContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(),lecture.id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.cancel();
        // The provider row is deleted by _ID before the lecture leaves the list and the adapter
        // refreshes.
        contentResolver.delete(TimeTableUtil.TIME_TABLE_URI,where,null);
        lectureArrayList.remove(lecture);
        recyclerAdapter.notifyDataSetChanged();
    }
 }
