/*
 * Shows an animated splash screen and then, after 1.5 seconds, opens one of four screens based on
 * setup flags stored in the "data" shared preferences. The flags are read once in onCreate. When
 * the delayed message 101 arrives, the handler goes to the first unfinished step: name entry while
 * firstRun is true, then percentage entry, then subject entry, and HomeActivity once all are done.
 * Each branch finishes the splash activity, so Back does not return to it.
 */
package solvotia.attendance;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import solvotia.attendance.LectureManager.AddSubjectsActivity;
import solvotia.attendance.LectureManager.EnterNameActivity;
import solvotia.attendance.LectureManager.EnterPercentageActivity;
import solvotia.attendance.LectureManager.HomeActivity;

public class SplashActivity extends AppCompatActivity {

    TextView splashTextView;
    LinearLayout splashLinearLayout;
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    Boolean firstRun;
    Boolean percentEntered;
    Boolean subjectsAdded;

    /**
     * A Handler built without a Looper binds to the creating thread's looper, here the main
     * thread, so handleMessage runs on the UI thread and can start activities.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 101) {
                // firstRun defaults to true and the other two to false, so a fresh install with
                // nothing stored goes to EnterNameActivity. The checks run in order, so
                // percentEntered is only consulted once firstRun is false.
                if (firstRun) {
                    Intent mainIntent = new Intent(SplashActivity.this, EnterNameActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else if (!percentEntered) {
                    Intent mainIntent = new Intent(SplashActivity.this, EnterPercentageActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else if (!subjectsAdded) {
                    Intent mainIntent = new Intent(SplashActivity.this, AddSubjectsActivity.class);
                    startActivity(mainIntent);
                    finish();
                } else {
                    Intent mainIntent = new Intent(SplashActivity.this, HomeActivity.class);
                    startActivity(mainIntent);
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        splashTextView = findViewById(R.id.splashTextView);
        splashLinearLayout = findViewById(R.id.splashLinearLayout);
        // The same animation is applied to both the text and its layout.
        Animation animFromRight = AnimationUtils.loadAnimation(this, R.anim.splash_screen_animation);
        splashTextView.setAnimation(animFromRight);
        splashLinearLayout.setAnimation(animFromRight);

        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        editor = preferences.edit();

        // getBoolean returns primitives that are boxed into these fields before the message fires,
        // so the handler never unboxes a null.
        firstRun = preferences.getBoolean("firstRun", true);
        percentEntered = preferences.getBoolean("percentEntered", false);
        subjectsAdded = preferences.getBoolean("subjectsAdded", false);

        // The 1500 ms delay lets the animation play first, and the what value 101 lets
        // handleMessage and onDestroy recognise this message.
        handler.sendEmptyMessageDelayed(101, 1500);
    }

    /**
     * A splash screen left by Back or rotation opens no screen: a rotated one queues its own message.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(101);
        super.onDestroy();
    }
}
