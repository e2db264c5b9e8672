/*
 * Shows a weekly timetable as seven swipeable day tabs, Monday through Sunday, each a DayFragment
 * given that day's stored lectures and the full subject list. onCreate builds the pager and tabs,
 * then initViews creates the fragments, loads lectures from the timetable content provider into
 * per-day lists, attaches them as fragment arguments, and loads subjects into the shared list and
 * the dialog's spinner adapter. The floating button opens a dialog whose save handler builds a
 * Lecture and computes its next start time. It then inserts the lecture through the provider,
 * schedules an alarm when it starts within a day, and hands it to that day's fragment. Day numbers
 * follow Calendar.DAY_OF_WEEK, Sunday 1 to Saturday 7, while pager positions run Monday 0 to
 * Sunday 6.
 */
package solvotia.attendance.LectureManager;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

import solvotia.attendance.R;
import solvotia.attendance.model.Lecture;
import solvotia.attendance.model.Subject;
import solvotia.attendance.receiver.AlarmReceiver;
import solvotia.attendance.util.SubjectsUtil;
import solvotia.attendance.util.TimeTableUtil;

public class TimeTableActivity extends AppCompatActivity {
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    ContentResolver contentResolver;
    ArrayList<Subject> subjects;
    /**
     * One fragment per day; getItem returns these fields and instantiateItem may replace them with
     * the fragments the pager actually shows.
     */
    DayFragment mondayFragment,tuesdayFragment,wednesdayFragment,thursdayFragment,
                           fridayFragment,saturdayFragment,sundayFragment;
    /**
     * Lectures split by their day number, filled by queryLecturesFromDB and placed in the matching
     * fragment's arguments.
     */
    ArrayList<Lecture> lecturesMon,lecturesTues,lecturesWed,lecturesThur,lecturesFriday,
                       lecturesSat,lecturesSun;
    /**
     * Entry 0 is a placeholder, so spinner position i corresponds to subjects.get(i - 1).
     */
    ArrayAdapter<String> spinnerAdapter;
    SharedPreferences sharedPreferences;

    static final String TAG="TimeTableActivity";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_table);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout=findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        FloatingActionButton floatingActionButton=findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        // getItem returns the day fields, so initViews must have assigned them by the time the
        // pager asks for its pages.
        initViews();
    }

    void initViews(){
        mondayFragment=new DayFragment();
        tuesdayFragment=new DayFragment();
        wednesdayFragment=new DayFragment();
        thursdayFragment=new DayFragment();
        fridayFragment=new DayFragment();
        saturdayFragment=new DayFragment();
        sundayFragment=new DayFragment();
        contentResolver=getContentResolver();
        subjects=new ArrayList<>();
        lecturesMon=new ArrayList<>();
        lecturesTues=new ArrayList<>();
        lecturesWed=new ArrayList<>();
        lecturesThur=new ArrayList<>();
        lecturesFriday=new ArrayList<>();
        lecturesSat=new ArrayList<>();
        lecturesSun=new ArrayList<>();
        // Lectures are loaded before the arguments are built so each bundle gets a filled list;
        // sharedPreferences is set and the placeholder added before querySubjectsFromDB, which
        // reads "percent" and appends after entry 0.
        queryLecturesFromDB();
        putArgumentsInFragment();
        sharedPreferences=getSharedPreferences("data", Context.MODE_PRIVATE);
        spinnerAdapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.add("--Select Subject--");
        querySubjectsFromDB();
    }

    /**
     * Every fragment gets the same two keys, "lecturesData" for its own day and "subjectsData" for
     * the shared subject list; setArguments must be called before the fragments are added.
     */
    void putArgumentsInFragment(){
        Bundle monBundle=new Bundle();
        monBundle.putParcelableArrayList("lecturesData",lecturesMon);
        monBundle.putParcelableArrayList("subjectsData",subjects);
        mondayFragment.setArguments(monBundle);
        Bundle TuesBundle=new Bundle();
        TuesBundle.putParcelableArrayList("lecturesData",lecturesTues);
        TuesBundle.putParcelableArrayList("subjectsData",subjects);
        tuesdayFragment.setArguments(TuesBundle);
        Bundle WedBundle=new Bundle();
        WedBundle.putParcelableArrayList("lecturesData",lecturesWed);
        WedBundle.putParcelableArrayList("subjectsData",subjects);
        wednesdayFragment.setArguments(WedBundle);
        Bundle ThurBundle=new Bundle();
        ThurBundle.putParcelableArrayList("lecturesData",lecturesThur);
        ThurBundle.putParcelableArrayList("subjectsData",subjects);
        thursdayFragment.setArguments(ThurBundle);
        Bundle FriBundle=new Bundle();
        FriBundle.putParcelableArrayList("lecturesData",lecturesFriday);
        FriBundle.putParcelableArrayList("subjectsData",subjects);
        fridayFragment.setArguments(FriBundle);
        Bundle SatBundle=new Bundle();
        SatBundle.putParcelableArrayList("lecturesData",lecturesSat);
        SatBundle.putParcelableArrayList("subjectsData",subjects);
        saturdayFragment.setArguments(SatBundle);
        Bundle SunBundle=new Bundle();
        SunBundle.putParcelableArrayList("lecturesData",lecturesSun);
        SunBundle.putParcelableArrayList("subjectsData",subjects);
        sundayFragment.setArguments(SunBundle);
    }

    /**
     * Builds the add-lecture dialog; the delete button is hidden because this path only creates
     * lectures.
     */
    void showDialog(){
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.time_table_dialog);
        final Spinner spinner=dialog.findViewById(R.id.selectSubjectSpinner);
        final TimePicker timePicker=dialog.findViewById(R.id.timePicker);
        final EditText editTextVenue=dialog.findViewById(R.id.venueEditText);
        Button button=dialog.findViewById(R.id.timeTableDialogSave);
        Button deleteLectureButton=dialog.findViewById(R.id.deleteLectureButton);
        deleteLectureButton.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the "--Select Subject--" placeholder, so saving is refused until a
                // real subject is chosen.
                if(spinner.getSelectedItemPosition()==0){
                    Toast.makeText(TimeTableActivity.this,"Select subject",Toast.LENGTH_SHORT).show();
                }else {
                    Lecture lecture=new Lecture();
                    // Shifts by one to skip the placeholder; spinner entries and subjects were
                    // added in the same order.
                    Subject subject=subjects.get(spinner.getSelectedItemPosition()-1);
                    lecture.subjectName=subject.name;
                    lecture.subjectId=subject.id;
                    lecture.venue=editTextVenue.getText().toString().trim();
                    // Pager tabs start at Monday; Calendar days start at Sunday (1)
                    int selectedDay=mViewPager.getCurrentItem()+2;
                    // Example: the Sunday tab, position 6, gives 8, which wraps to 1; the Monday
                    // tab, position 0, gives 2, which is Calendar.MONDAY.
                    if (selectedDay>7){
                        selectedDay-=7;
                    }
                    lecture.day=selectedDay;
                    Calendar currentCal=Calendar.getInstance();
                    // Only hour and minute are replaced. The current seconds and milliseconds
                    // stay in the result. Below API 23 the picker has only the older getters.
                    if(Build.VERSION.SDK_INT>=23) {
                        currentCal.set(Calendar.MINUTE, timePicker.getMinute());
                        currentCal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                    } else {
                        currentCal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        currentCal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                    }
                    // This is today's date at the picked hour and minute; the day offset is added
                    // below.
                    long time=currentCal.getTimeInMillis();
                    int currentDay=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
                    // Example: today is Wednesday (4) and Monday (2) is picked, so diff is -2 and
                    // becomes 5, which is next Monday.
                    int diff=selectedDay-currentDay;
                    // Schedule the next occurrence; a time already passed today moves a week ahead
                    if(diff<0){
                        diff+=7;
                    }else if(diff==0&&time<System.currentTimeMillis()){
                        diff=7;
                    }
                    // The product stays in int range: at most 7 * 86,400,000 = 604,800,000 ms.
                    // Example: diff 5 adds 432,000,000 ms.
                    lecture.time=(diff*24*60*60*1000)+time;

                    Log.d("Lecture  inserted", "onClick: "+lecture.toString());
                    // Inserted first so the provider-assigned id is on the lecture before it
                    // reaches the fragment and the alarm request code.
                    insertLectureInDB(lecture);
                    updateNewLectureToAdapter(lecture);
                    dialog.dismiss();

                }
            }
        });
        spinner.setAdapter(spinnerAdapter);
        dialog.show();
    }

    /**
     * Maps a Calendar day number to its fragment; a value outside 1 to 7 matches no case and the
     * lecture is not shown.
     */
    void updateNewLectureToAdapter(Lecture lecture){
        switch (lecture.day){
            case 1: sundayFragment.addNewLecture(lecture);break;
            case 2: mondayFragment.addNewLecture(lecture);break;
            case 3: tuesdayFragment.addNewLecture(lecture);break;
            case 4: wednesdayFragment.addNewLecture(lecture);break;
            case 5: thursdayFragment.addNewLecture(lecture);break;
            case 6: fridayFragment.addNewLecture(lecture);break;
            case 7: saturdayFragment.addNewLecture(lecture);break;
        }
    }

    void insertLectureInDB(Lecture lecture){
        ContentValues contentValues=new ContentValues();
        contentValues.put("SUBJECT_ID",lecture.subjectId);
        contentValues.put("DAY",lecture.day);
        contentValues.put("TIME",lecture.time);
        contentValues.put("VENUE",lecture.venue);
        contentValues.put("NAME",lecture.subjectName);
        // The provider returns the new row's URI, and its last segment is parsed as the id; a
        // non-numeric segment makes parseInt throw NumberFormatException.
        Uri uri=contentResolver.insert(TimeTableUtil.TIME_TABLE_URI,contentValues);
        Log.d(TAG, "insertLectureInDB: "+uri.getLastPathSegment());
        lecture.id=Integer.parseInt(uri.getLastPathSegment());
        Log.d("Lecture insertion", "Lecture id"+lecture.id);
        // Only lectures within the next 24 hours get an alarm right away
        if(lecture.time>System.currentTimeMillis()&&lecture.time<(System.currentTimeMillis()+24*60*60*1000)){
            setAlarm(lecture);
        }
    }

    void setAlarm(Lecture lecture){
        Intent alarmIntent=new Intent(this,AlarmReceiver.class);

        alarmIntent.putExtra("lectureId",lecture.id);
        alarmIntent.putExtra("lectureName",lecture.subjectName);
        alarmIntent.putExtra("lectureVenue",lecture.venue);
        alarmIntent.putExtra("lectureTime",lecture.time);
        alarmIntent.putExtra("subjectId",lecture.subjectId);

        // Using the lecture id as request code keeps each lecture's PendingIntent distinct;
        // intents that differ only in their extras would otherwise match one another.
        PendingIntent alarmActual=PendingIntent.getBroadcast(this,lecture.id,alarmIntent,0);
        AlarmManager alarmManager=(AlarmManager)getSystemService(Context.ALARM_SERVICE);
        // Fire two minutes before the lecture starts
        alarmManager.set(AlarmManager.RTC_WAKEUP,lecture.time-2*60*1000,alarmActual);
    }

    /**
     * Each subject is appended to the spinner adapter and to subjects in the same step, keeping
     * the position offset of one. With a null cursor only the placeholder remains.
     */
    void querySubjectsFromDB(){
        String projections[]={"_ID","NAME","HELD","ATTENDED"};
        Cursor cursor=contentResolver.query(SubjectsUtil.USER_URI,projections,null,null,null);
        if(cursor!=null){
            while(cursor.moveToNext()){
                Subject subject=new Subject();
                subject.name=cursor.getString(cursor.getColumnIndex("NAME"));
                subject.id=cursor.getInt(cursor.getColumnIndex("_ID"));
                subject.lecturesHeld=cursor.getInt(cursor.getColumnIndex("HELD"));
                subject.lecturesAttended=cursor.getInt(cursor.getColumnIndex("ATTENDED"));
                // Every subject gets the stored "percent" preference, or 75 when none is saved.
                subject.requiredPercentage=sharedPreferences.getInt("percent",75);
                spinnerAdapter.add(subject.name);
                subjects.add(subject);
            }
            cursor.close();
        }
    }

    void queryLecturesFromDB(){
        String projections[]={"_ID","DAY","TIME","VENUE",
                "SUBJECT_ID","NAME"};
        // The provider must return a cursor here, since it is used without a null check.
        Cursor cursor=contentResolver.query(TimeTableUtil.TIME_TABLE_URI,projections,null,
                null,null,null);
        while (cursor.moveToNext()){
            Lecture lecture=new Lecture();
            lecture.id=cursor.getInt(cursor.getColumnIndex("_ID"));
            lecture.day=cursor.getInt(cursor.getColumnIndex("DAY"));
            lecture.venue=cursor.getString(cursor.getColumnIndex("VENUE"));
            lecture.subjectId=cursor.getInt(cursor.getColumnIndex("SUBJECT_ID"));
            lecture.subjectName=cursor.getString(cursor.getColumnIndex("NAME"));
            lecture.time=cursor.getLong(cursor.getColumnIndex("TIME"));
            // Rows whose day is outside 1 to 7 are read but added to no list.
            switch (lecture.day){
                case 1: lecturesSun.add(lecture);break;
                case 2: lecturesMon.add(lecture);break;
                case 3: lecturesTues.add(lecture);break;
                case 4: lecturesWed.add(lecture);break;
                case 5: lecturesThur.add(lecture);break;
                case 6: lecturesFriday.add(lecture);break;
                case 7: lecturesSat.add(lecture);break;
            }
        }
        cursor.close();
    }

    /**
     * Serves the seven day fragments by pager position, Monday first.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:return mondayFragment;
                case 1:return tuesdayFragment;
                case 2:return wednesdayFragment;
                case 3:return thursdayFragment;
                case 4:return fridayFragment;
                case 5:return saturdayFragment;
                case 6:return sundayFragment;
            }

            // Fallback for positions outside 0 to 6, which getCount never produces.
            return mondayFragment;
        }

        /**
         * After a restore the pager reuses the saved fragments instead of calling getItem, so the
         * day fields are pointed at the fragments it shows.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast holds because getItem only ever returns DayFragment instances.
            DayFragment fragment=(DayFragment)super.instantiateItem(container,position);
            switch (position){
                case 0:mondayFragment=fragment;break;
                case 1:tuesdayFragment=fragment;break;
                case 2:wednesdayFragment=fragment;break;
                case 3:thursdayFragment=fragment;break;
                case 4:fridayFragment=fragment;break;
                case 5:saturdayFragment=fragment;break;
                case 6:sundayFragment=fragment;break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Seven pages, one per day field and per position 0 to 6 handled in getItem and
            // instantiateItem.
            return 7;
        }
    }

}
