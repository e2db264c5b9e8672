/*
 * Checks moving between HomeActivity's screens: the drawer items, the toolbar's notifications
 * action, Back with and without the open drawer, a recreate, and the calculator's four steps.
 * Screens are told apart by the class of the fragment in recordFrameLayout. That class is read
 * after the main looper idles, so queued transactions have committed. The calculator's arithmetic
 * is also checked apart from the UI, by writing its static inputs and calling each target's method
 * directly.
 */
package solvotia.attendance;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import solvotia.attendance.LectureCalculator.Calculator;
import solvotia.attendance.LectureCalculator.LecturesAttendedFragment;
import solvotia.attendance.LectureCalculator.LecturesHeldFragment;
import solvotia.attendance.LectureCalculator.ResultFragment;
import solvotia.attendance.LectureCalculator.SelectPercentageFragment;
import solvotia.attendance.LectureManager.EditSubjectFragment;
import solvotia.attendance.LectureManager.HomeActivity;
import solvotia.attendance.LectureManager.HomeFragment;
import solvotia.attendance.LectureManager.NotificationActivity;
import solvotia.attendance.LectureManager.SettingsFragment;
import solvotia.attendance.LectureManager.TimeTableActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer, the toolbar's action, Back, and the lecture calculator. */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    HomeActivity activity;

    @Before
    public void setUp() {
        // One stored subject gives the home screen data to show; none of these tests read it.
        Helpers.addSubject("Maths", 10, 9);
        activity = Robolectric.setupActivity(HomeActivity.class);
        Helpers.idle();
    }

    /**
     * Idles first so a transaction queued by the last tap has committed. Some tests call it only
     * for that side effect and ignore the class it returns.
     */
    Class<?> shown() {
        Helpers.idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.recordFrameLayout);
        return fragment.getClass();
    }

    /**
     * Invokes the menu item as a tap would, without idling; shown() does the idle before anything
     * is read.
     */
    void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    void back(Class<?> expected) {
        activity.onBackPressed();
        assertEquals(expected, shown());
    }

    void type(int field, String text, int next) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(next).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensEachScreenAndBackReturnsHome() {
        assertEquals(HomeFragment.class, shown());
        drawer(R.id.nav_settings);
        assertEquals(SettingsFragment.class, shown());
        back(HomeFragment.class);
        drawer(R.id.nav_edit_subject);
        assertEquals(EditSubjectFragment.class, shown());
        drawer(R.id.nav_home);
        assertEquals(HomeFragment.class, shown());
        // The time table opens as its own activity rather than as a fragment, and HomeActivity
        // keeps running behind it.
        drawer(R.id.nav_time_table);
        assertEquals(TimeTableActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // Back on the home fragment finishes the activity instead of changing screens.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotatingShowsOneScreen() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // After a recreate the frame must hold a single child, so the restored fragment is not
        // joined by a second one.
        controller.recreate();
        Helpers.idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.recordFrameLayout)).getChildCount());
    }

    @Test
    public void backWithTheDrawerOpenLeavesTheAppOpen() {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // With the drawer open, Back is expected to leave the activity running and the home
        // fragment in place.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(HomeFragment.class, shown());
    }

    @Test
    public void notificationsActionOpensNotificationsScreen() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_notifications));
        assertEquals(NotificationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the notifications screen from the toolbar also finishes HomeActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calculatorStepsToItsResultAndBackThroughTheSteps() {
        drawer(R.id.nav_calculator);
        assertEquals(LecturesHeldFragment.class, shown());
        type(R.id.fragment_lectures_held_edit_text, "10", R.id.fragment_lectures_next);
        assertEquals(LecturesAttendedFragment.class, shown());
        type(R.id.fragment_lectures_attended_edit_text, "5", R.id.fragment_lectures_attended_next);
        assertEquals(SelectPercentageFragment.class, shown());
        // Next with no percentage chosen stays on the percentage step.
        activity.findViewById(R.id.fragment_select_percentage_next).performClick();
        assertEquals(SelectPercentageFragment.class, shown());
        activity.findViewById(R.id.fragment_select_percent_60).performClick();
        activity.findViewById(R.id.fragment_select_percentage_next).performClick();
        assertEquals(ResultFragment.class, shown());
        assertEquals("Lectures Required", text(R.id.fragment_result_message_text_view));
        // With 10 held, 5 attended and a 60% target, the smallest whole x with (5 + x) / (10 + x)
        // ≥ 0.6 is 3, since 0.4x ≥ 1 gives x ≥ 2.5. The current percentage is 5 / 10, so 50.
        assertEquals("3", text(R.id.fragment_result_text_view));
        assertEquals("Current percentage : 50", text(R.id.fragment_current_percent_text_view));
        // Back undoes one step at a time down to home, and one more Back finishes the activity.
        back(SelectPercentageFragment.class);
        back(LecturesAttendedFragment.class);
        back(LecturesHeldFragment.class);
        back(HomeFragment.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultOffersCalculateAgainAndChangePercentage() {
        drawer(R.id.nav_calculator);
        shown();
        type(R.id.fragment_lectures_held_edit_text, "10", R.id.fragment_lectures_next);
        shown();
        // 11 attended out of 10 held is refused with a toast, and the attended step stays shown.
        type(R.id.fragment_lectures_attended_edit_text, "11", R.id.fragment_lectures_attended_next);
        assertEquals("Lectures attended should be less than lectures held", ShadowToast.getTextOfLatestToast());
        assertEquals(LecturesAttendedFragment.class, shown());
        type(R.id.fragment_lectures_attended_edit_text, "10", R.id.fragment_lectures_attended_next);
        shown();
        activity.findViewById(R.id.fragment_select_percent_75).performClick();
        activity.findViewById(R.id.fragment_select_percentage_next).performClick();
        shown();
        assertEquals("Lectures you can miss", text(R.id.fragment_result_message_text_view));
        // For 10 of 10 at 75%, 10 / (10 + x) ≥ 0.75 allows x up to 3.33, so 3 lectures can be
        // missed. At 90% the limit is 1.11, which gives the 1 checked below.
        assertEquals("3", text(R.id.fragment_result_text_view));
        activity.findViewById(R.id.fragment_change_percent).performClick();
        assertEquals(SelectPercentageFragment.class, shown());
        activity.findViewById(R.id.fragment_select_percent_90).performClick();
        activity.findViewById(R.id.fragment_select_percentage_next).performClick();
        shown();
        assertEquals("1", text(R.id.fragment_result_text_view));
        // Calculate again returns to the first step, and Back from there reaches home directly.
        activity.findViewById(R.id.fragment_calculate_again).performClick();
        assertEquals(LecturesHeldFragment.class, shown());
        back(HomeFragment.class);
    }

    /**
     * Sets Calculator's static inputs and resets result to -1, so a target that leaves it alone
     * shows as -1. It then runs the target and returns its message joined to the result.
     */
    static String solve(int held, int attended, Runnable target) {
        Calculator.lecturesHeld = held;
        Calculator.lecturesAttended = attended;
        Calculator.result = -1;
        target.run();
        return Calculator.resultMessage + " " + Calculator.result;
    }

    @Test
    public void eachTargetGivesLecturesToMissOrRequiredAndRefusesInvalidCounts() {
        // Each expected count is the whole-number bound on x from (attended + x) / (held + x) for
        // required, or attended / (held + x) for missable, against the target. For example, 9 /
        // (10 + 5) is exactly 0.6, and (6 + 6) / (10 + 6) is exactly 0.75.
        assertEquals("Lectures you can miss 5", solve(10, 9, Calculator::result60));
        assertEquals("Lectures Required 6", solve(10, 6, Calculator::result75));
        assertEquals("Lectures you can miss 1", solve(10, 9, Calculator::result80));
        assertEquals("Lectures required 5", solve(10, 7, Calculator::result80));
        assertEquals("Lectures you can miss 1", solve(10, 10, Calculator::result90));
        assertEquals("Lectures Required 10", solve(10, 8, Calculator::result90));
        // No held lectures, or more attended than held, leave result at -1 with an invalid entry
        // message.
        assertEquals("Invalid entry -1", solve(0, 0, Calculator::result75));
        assertEquals("Invalid entry -1", solve(5, 6, Calculator::result60));
    }
}
