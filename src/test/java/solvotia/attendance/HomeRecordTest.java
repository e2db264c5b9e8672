/*
 * Checks the home screen's list of subjects and the dialog a tap on a row opens. For each row it
 * checks the counts, percentage, message, lecture count and colour, and the dialog marks the
 * subject present, absent or cancelled. Rows are read as one string joined from their text views,
 * and changes are checked both on screen and in the provider.
 */
package solvotia.attendance;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import solvotia.attendance.LectureManager.HomeActivity;

import static org.junit.Assert.assertEquals;
import static solvotia.attendance.Helpers.click;
import static solvotia.attendance.Helpers.dialog;
import static solvotia.attendance.Helpers.prefs;
import static solvotia.attendance.Helpers.row;
import static solvotia.attendance.Helpers.subjects;

/** The home record of every subject, and Present or Absent on a tap. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecordTest {

    RecyclerView list;

    @Before
    public void setUp() {
        // The stored name is greeted on the home screen, and 75 is the target each row's lecture
        // count is worked out against.
        prefs().edit().putString("name", "Asha").putInt("percent", 75).apply();
        Helpers.addSubject("Maths", 10, 9);
        Helpers.addSubject("Physics", 10, 5);
        Activity activity = Robolectric.setupActivity(HomeActivity.class);
        Helpers.idle();
        assertEquals("Hello Asha", text(activity.findViewById(android.R.id.content), R.id.usernameTextView));
        list = activity.findViewById(R.id.recordRecyclerView);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Joins name, held, attended, percentage, message and lecture count, separated by spaces.
     */
    static String record(View row) {
        return text(row, R.id.nameTextView) + " " + text(row, R.id.lecturesHeldTextView) + " "
                + text(row, R.id.lecturesAttentedTextView) + " " + text(row, R.id.percentageTextView) + " "
                + text(row, R.id.messageTextView) + " " + text(row, R.id.lectureTextView);
    }

    @Test
    public void rowsShowFreeLecturesInGreenAndRequiredInRed() {
        View maths = row(list, 0);
        // Maths has 9 of 10 against 75%, and 9 / (10 + x) ≥ 0.75 allows x up to 2, so there are 2
        // free lectures, shown in green. Physics has 5 of 10 and needs (5 + x) / (10 + x) ≥ 0.75,
        // so x = 10, with the message in red.
        assertEquals("Maths 10 9 90% Free Lectures 2", record(maths));
        assertEquals(Color.parseColor("#008726"), ((TextView) maths.findViewById(R.id.lectureTextView)).getCurrentTextColor());
        View physics = row(list, 1);
        assertEquals("Physics 10 5 50% Lectures Reqd. 10", record(physics));
        assertEquals(Color.parseColor("#CD1900"), ((TextView) physics.findViewById(R.id.messageTextView)).getCurrentTextColor());
    }

    @Test
    public void presentAbsentAndCancelUpdateTheRowAndTheProvider() {
        row(list, 0).performClick();
        assertEquals("Maths", text(dialog().findViewById(android.R.id.content), R.id.nameSubjectTextView));
        click(dialog(), R.id.present_button);
        // Present adds one to both counts: 10 of 11 is 90.91%, and 10 / (11 + x) ≥ 0.75 still
        // allows 2.
        assertEquals("Maths 11 10 90.91% Free Lectures 2", record(row(list, 0)));
        row(list, 1).performClick();
        click(dialog(), R.id.absent_button);
        row(list, 1).performClick();
        click(dialog(), R.id.cancel_button);
        // Absent adds only to held and cancel changes nothing, so Physics is 5 of 11, which is
        // 45.45%. Then (5 + x) / (11 + x) ≥ 0.75 needs x = 13.
        assertEquals("Physics 11 5 45.45% Lectures Reqd. 13", record(row(list, 1)));
        assertEquals(Arrays.asList("NAME=Maths HELD=11 ATTENDED=10", "NAME=Physics HELD=11 ATTENDED=5"), subjects());
    }

    @Test
    public void requiredLecturesRoundUpAtSixtyPercentAndNoHeldLecturesShowNA() {
        prefs().edit().putInt("percent", 60).apply();
        Helpers.addSubject("Chemistry", 0, 0);
        Activity activity = Robolectric.setupActivity(HomeActivity.class);
        Helpers.idle();
        RecyclerView list = activity.findViewById(R.id.recordRecyclerView);
        // At 60%, (5 + x) / (10 + x) ≥ 0.6 gives x ≥ 2.5, which is rounded up to 3.
        assertEquals("Physics 10 5 50% Lectures Reqd. 3", record(row(list, 1)));
        // A subject with no held lectures shows NA for its percentage and message, and an empty
        // lecture count.
        assertEquals("Chemistry 0 0 NA NA ", record(row(list, 2)));
    }
}
