/*
 * Drives HomeActivity under Robolectric to check the edit subjects screen and the settings screen,
 * both reached through the navigation drawer's menu. Each test starts from two subjects and one
 * lecture per subject, stored through the app's provider. It then taps views and dialog buttons
 * and checks the result in the provider, the preferences, toasts or the scheduled alarms. The
 * helpers here open a drawer item, find the subjects list, fill and save the subject dialog, and
 * fill and save a settings dialog. Each ends by letting the main looper run, so the screen
 * reflects the tap before the next step reads it.
 */
package solvotia.attendance;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import solvotia.attendance.LectureManager.HomeActivity;
import solvotia.attendance.receiver.LoadAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static solvotia.attendance.Helpers.alarms;
import static solvotia.attendance.Helpers.click;
import static solvotia.attendance.Helpers.dialog;
import static solvotia.attendance.Helpers.lectures;
import static solvotia.attendance.Helpers.prefs;
import static solvotia.attendance.Helpers.row;
import static solvotia.attendance.Helpers.subjects;

/** The edit subjects screen and the settings, opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class EditSubjectsAndSettingsTest {

    HomeActivity activity;
    int maths;

    @Before
    public void setUp() {
        // With alarmSet stored as true, the notifications test expects no loader alarm from
        // starting the activity. The name and percent are the values the settings test reads back
        // first.
        prefs().edit().putString("name", "Asha").putInt("percent", 80).putBoolean("alarmSet", true).apply();
        maths = Helpers.addSubject("Maths", 10, 9);
        // The Physics lecture below uses maths + 1 as its subject id, so it relies on the provider
        // giving the next inserted subject the following id.
        Helpers.addSubject("Physics", 4, 4);
        Helpers.addLecture(maths, "Maths", "Room 1", 1000, 2);
        Helpers.addLecture(maths + 1, "Physics", "Lab", 2000, 3);
        activity = Robolectric.setupActivity(HomeActivity.class);
        Helpers.idle();
    }

    /**
     * Runs a drawer menu item as a tap would; the idle lets the fragment change commit before the
     * caller looks for views.
     */
    void open(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Helpers.idle();
    }

    RecyclerView list() {
        return activity.findViewById(R.id.selectEditSubject);
    }

    void save(Dialog dialog, String name, String held, String attended) {
        ((EditText) dialog.findViewById(R.id.editSubjectName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editLecturesHeld)).setText(held);
        ((EditText) dialog.findViewById(R.id.editLecturesAttended)).setText(attended);
        click(dialog, R.id.saveSubjectButton);
    }

    /**
     * Tapping a row of the subjects list opens the edit dialog for that subject, which becomes the
     * latest dialog returned here.
     */
    Dialog edit(int position) {
        row(list(), position).performClick();
        return dialog();
    }

    @Test
    public void editSubjectsAddsEditsAndDeletes() {
        open(R.id.nav_edit_subject);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.recordFrameLayout);
        // Detaching and attaching the shown fragment rebuilds its view, so the count below checks
        // that a rebuilt list still loads both subjects.
        activity.getSupportFragmentManager().beginTransaction().detach(shown).attach(shown).commitNow();
        assertEquals(2, list().getAdapter().getItemCount());
        activity.findViewById(R.id.addNewSubject).performClick();
        save(dialog(), "Chemistry", "5", "4");
        // The new subject is added at the end of the list, at position 2 after Maths and Physics.
        assertEquals("Chemistry", ((TextView) row(list(), 2)).getText().toString());
        save(edit(2), "Organic", "6", "5");
        save(edit(0), "Algebra", "11", "9");
        assertEquals(Arrays.asList("NAME=Algebra HELD=11 ATTENDED=9", "NAME=Physics HELD=4 ATTENDED=4",
                "NAME=Organic HELD=6 ATTENDED=5"), subjects());
        // Renaming Maths to Algebra also changes the name stored on its time table row, which
        // keeps the same subject id.
        assertTrue(lectures().get(0).startsWith("SUBJECT_ID=" + maths + " NAME=Algebra "));
        click(edit(0), R.id.deleteSubjectButton);
        // Deletion waits for a confirm alert, and the subject is removed only through its positive
        // button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Helpers.idle();
        assertEquals(Arrays.asList("NAME=Physics HELD=4 ATTENDED=4", "NAME=Organic HELD=6 ATTENDED=5"), subjects());
        // Deleting Algebra removes its lecture as well, leaving only the Physics lecture.
        assertEquals(Collections.singletonList("SUBJECT_ID=" + (maths + 1) + " NAME=Physics VENUE=Lab TIME=2000 DAY=3"), lectures());
        click(edit(1), R.id.deleteSubjectButton);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Helpers.idle();
        assertEquals(Collections.singletonList("NAME=Physics HELD=4 ATTENDED=4"), subjects());
    }

    @Test
    public void editSubjectDialogRefusesDuplicateNamesAndAttendedAboveHeld() {
        open(R.id.nav_edit_subject);
        activity.findViewById(R.id.addNewSubject).performClick();
        // "physics" matches the stored "Physics" only when case is ignored, so names are compared
        // without case.
        save(dialog(), "physics", "1", "1");
        assertEquals("Subject names cannot be same", ShadowToast.getTextOfLatestToast());
        dialog().dismiss();
        // The duplicate check also applies when editing: Maths at position 0 cannot take another
        // subject's name. The next two saves use this same latest dialog.
        save(edit(0), "PHYSICS", "10", "9");
        assertEquals("Subject names cannot be same", ShadowToast.getTextOfLatestToast());
        save(dialog(), "maths", "3", "4");
        assertEquals("Lectures attended should be less than lectures held", ShadowToast.getTextOfLatestToast());
        // Attended equal to held is accepted, although the toast above speaks of less than. The
        // dialog then closes and Maths is stored as "maths".
        save(dialog(), "maths", "3", "3");
        assertFalse(dialog().isShowing());
        assertEquals(Arrays.asList("NAME=maths HELD=3 ATTENDED=3", "NAME=Physics HELD=4 ATTENDED=4"), subjects());
    }

    String settingsText(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void saveSetting(int field, String text, int button) {
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        click(dialog, button);
    }

    @Test
    public void settingsChangeNameAndPercentageAndRefuseBlankValues() {
        open(R.id.nav_settings);
        assertEquals("Asha", settingsText(R.id.setting_name_text_view));
        assertEquals("80", settingsText(R.id.setting_percentage_text_view));
        activity.findViewById(R.id.name_setting_linear_layout).performClick();
        // A name of only spaces counts as blank: a toast is shown and the dialog stays open.
        saveSetting(R.id.setting_name_edit_text, "  ", R.id.saveNameSettingButton);
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());
        saveSetting(R.id.setting_name_edit_text, "Ravi", R.id.saveNameSettingButton);
        assertFalse(dialog().isShowing());
        assertEquals("Ravi", settingsText(R.id.setting_name_text_view));
        assertEquals("Ravi", prefs().getString("name", null));
        activity.findViewById(R.id.percentage_setting_linear_layout).performClick();
        // Both an empty percentage and zero are refused without closing the dialog, and the stored
        // percent stays at 80.
        saveSetting(R.id.setting_percentage_edit_text, "", R.id.savePercentageSettingButton);
        saveSetting(R.id.setting_percentage_edit_text, "0", R.id.savePercentageSettingButton);
        assertTrue(dialog().isShowing());
        assertEquals(80, prefs().getInt("percent", 0));
        saveSetting(R.id.setting_percentage_edit_text, "65", R.id.savePercentageSettingButton);
        assertFalse(dialog().isShowing());
        assertEquals("65", settingsText(R.id.setting_percentage_text_view));
        assertEquals(65, prefs().getInt("percent", 0));
    }

    @Test
    public void notificationsSwitchStoresTheFlagAndOnSchedulesTheDailyLoader() {
        open(R.id.nav_settings);
        assertEquals(Collections.emptyList(), alarms(LoadAlarmReceiver.class));
        // The first tap turns notifications off, storing false and scheduling nothing. The second
        // turns them on, stores true and schedules the loader to repeat once a day.
        activity.findViewById(R.id.notification_toggle_button).performClick();
        assertFalse(prefs().getBoolean("notifications", true));
        assertEquals(Collections.emptyList(), alarms(LoadAlarmReceiver.class));
        activity.findViewById(R.id.notification_toggle_button).performClick();
        assertTrue(prefs().getBoolean("notifications", false));
        List<ScheduledAlarm> loader = alarms(LoadAlarmReceiver.class);
        assertEquals(1, loader.size());
        assertEquals(AlarmManager.INTERVAL_DAY, loader.get(0).interval);
    }
}
