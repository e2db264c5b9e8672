/*
 * Hosts the main screen: a drawer that swaps fragments inside R.id.recordFrameLayout, with boolean
 * flags telling Back where to go. The calculator is a four-step chain of held, attended,
 * percentage and result; the next*OnClick methods move forward and store each fragment, and
 * onBackPressed walks back through those stored fragments. At start it shows home and jumps
 * straight into the calculator when the subjects table has no rows. A daily repeating broadcast is
 * scheduled only once, remembered by the alarmSet preference.
 */
package solvotia.attendance.LectureManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import solvotia.attendance.LectureCalculator.LecturesAttendedFragment;
import solvotia.attendance.LectureCalculator.LecturesHeldFragment;
import solvotia.attendance.LectureCalculator.ResultFragment;
import solvotia.attendance.LectureCalculator.SelectPercentageFragment;
import solvotia.attendance.R;
import solvotia.attendance.receiver.LoadAlarmReceiver;
import solvotia.attendance.util.SubjectsUtil;

public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    public static final String TAG = "Home Activity";

//    Fragments
    HomeFragment homeFragment;


//    Edit Subject Fragment
    EditSubjectFragment editSubjectFragment;

//    Lecture Calculator Fragments Home Fragment is to be re used
    LecturesHeldFragment lecturesHeldFragment;
    LecturesAttendedFragment lecturesAttendedFragment;
    SelectPercentageFragment selectPercentageFragment;
    ResultFragment resultFragment;


//    State for back button navigation
    boolean closeApp = true;
    /**
     * Each forward or back move clears the current step flag and sets the next, so at most one
     * step flag is true; lectureCalculator tells onBackPressed to read them.
     */
    boolean lectureCalculator = false,
            lecturesHeld = false,
            lecturesAttended = false,
            selectPercentage = false,
            result = false;

//    Settings Fragment
    SettingsFragment settingsFragment;

    /**
     * Set in initView and used by every screen change below.
     */
    FragmentManager fragmentManager;
    ContentResolver contentResolver;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Lecture Manager");
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        initView();

    }



    void initView(){

        fragmentManager = getSupportFragmentManager();

        homeFragment = new HomeFragment();

        // Home is shown first, in place of any fragment restored after a rotation, since the
        // Back flags start over too. When there are no subject rows it is replaced right away by
        // the calculator's first step.
        fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, homeFragment).commit();



        contentResolver = getContentResolver();
        String [] projection = new String[]{"_ID"};

        Cursor cursor = contentResolver.query(SubjectsUtil.USER_URI,
                projection,
                null,
                null,
                null);

        // An empty result means no subjects are stored.
        if(!cursor.moveToNext()){
            LecturesHeldFragment hFragment = new LecturesHeldFragment();

            fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, hFragment).commit();
            // Back walks these steps as in a calculator opened from the drawer.
            lecturesHeldFragment = hFragment;
            lectureCalculator = lecturesHeld = true;
            closeApp = false;

        }
        cursor.close();

        sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Alarms are scheduled only while this flag is false.
        Boolean alarmSet = sharedPreferences.getBoolean("alarmSet", false);


        if(!alarmSet){
            setAlarms();
        }


    }

    void setHomeFragment(){

        homeFragment = new HomeFragment();
        fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, homeFragment).commit();
    }

    void setAlarms(){

        Log.d(TAG, "setAlarms: ");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, LoadAlarmReceiver.class);
        intent.putExtra("Test", "Test Intent");
        // Request code 0 and flags 0; the extra only travels with the broadcast.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // The first broadcast is due now and then repeats once a day, waking the device if it is
        // asleep.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), AlarmManager.INTERVAL_DAY,
                pendingIntent);

        // Stored so later launches skip setAlarms; the alarm itself is not registered again.
        editor.putBoolean("alarmSet", true);
        editor.apply();


    }

    @Override
    public void onBackPressed() {
        // Checked in order: an open drawer closes first, then closeApp exits, and only then are
        // the screen flags read.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(closeApp) {
            super.onBackPressed();
        }
        else{
            if(lectureCalculator){
                if(lecturesHeld){
                    // Back from the first calculator step leaves the calculator and shows the
                    // stored homeFragment.
                    lecturesHeld = lectureCalculator = false;
                    closeApp = true;
                    fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, homeFragment).commit();
                }
                else if(lecturesAttended){
                    lecturesAttended = false;
                    lecturesHeld = true;
                    // Reuses the fragment stored when that step was opened, so the previous step
                    // comes back as it was left.
                    fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, lecturesHeldFragment).commit();
                }
                else if(selectPercentage){
                    selectPercentage = false;
                    lecturesAttended = true;
                    fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, lecturesAttendedFragment).commit();
                }
                else if(result){
                    selectPercentage = true;
                    result = false;
                    fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, selectPercentageFragment).commit();

                }


            }
            else{
                closeApp = true;
                fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, homeFragment).commit();
            }
        }
    }

    /**
     * Each forward move builds a new fragment and keeps it in its field, so Back from the
     * following step can return to this one.
     */
    public void nextLecturesHeldOnClick(){
        lecturesHeld = false;
        lecturesAttended = true;
         lecturesAttendedFragment = new LecturesAttendedFragment();
        fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, lecturesAttendedFragment).commit();
    }

    public void nextLecturesAttendedOnClick(){
        lecturesAttended = false;
        selectPercentage = true;
        selectPercentageFragment = new SelectPercentageFragment();
        fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, selectPercentageFragment).commit();
    }

    public void nextSelectPercentageOnClick(){
        selectPercentage = false;
        result = true;
        resultFragment = new ResultFragment();
        fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, resultFragment).commit();
    }

    /**
     * Starts over at the first step with a new fragment; lectureCalculator stays true, so Back
     * keeps working through the steps.
     */
    public void calculateAgainOnClick(){
        result = false;
        lecturesHeld = true;
        lecturesHeldFragment = new LecturesHeldFragment();
        fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, lecturesHeldFragment).commit();
    }

    /**
     * Returns to the stored percentage fragment rather than building a new one.
     */
    public void changePercentageOnClick(){
        result = false;
        selectPercentage = true;
        fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, selectPercentageFragment).commit();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case R.id.action_notifications:
                // This activity finishes when notifications open, so it is not left underneath.
                startActivity(new Intent(HomeActivity.this, NotificationActivity.class));
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        if (id == R.id.nav_calculator) {

            lecturesHeldFragment = new LecturesHeldFragment();

            fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, lecturesHeldFragment).commit();
            lectureCalculator = true;
            closeApp = false;
            lecturesHeld = true;

            // The other step flags are cleared so Back from this first step goes straight home.
            lecturesAttended = selectPercentage = result = false;

        } else if (id == R.id.nav_edit_subject) {

            // closeApp false with lectureCalculator false sends Back to home rather than out of
            // the app.
            closeApp = false;
            lectureCalculator = false;
            editSubjectFragment = new EditSubjectFragment();
            fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, editSubjectFragment).commit();

        } else if (id == R.id.nav_home) {

            // The step flags are left as they are; onBackPressed reads them only while closeApp is
            // false, so Back here exits.
            closeApp = true;
            fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, homeFragment).commit();

        }
        else if (id == R.id.nav_time_table) {

            // Opens a separate activity; the flags and the shown fragment stay as they were.
            startActivity(new Intent(HomeActivity.this, TimeTableActivity.class));

        }else if (id == R.id.nav_settings) {

            closeApp = false;
            lectureCalculator = false;
             settingsFragment = new SettingsFragment();

            fragmentManager.beginTransaction().replace(R.id.recordFrameLayout, settingsFragment).commit();

        }



        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Every drawer choice closes the drawer and is reported as handled.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
