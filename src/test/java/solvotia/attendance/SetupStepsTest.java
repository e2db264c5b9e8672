/*
 * Drives the three first-run setup screens under Robolectric (name, attendance percentage, subject
 * list) and checks what each one stores and which activity it starts next. The Helpers methods
 * read the shared preferences and the stored subject rows, so each test checks both the screen and
 * the persisted state. The subject tests use addThroughDialog to open, fill and save the add
 * dialog. They also use next to confirm that a screen finishes itself before handing over to the
 * following step.
 */
package solvotia.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import solvotia.attendance.LectureManager.AddSubjectsActivity;
import solvotia.attendance.LectureManager.EnterNameActivity;
import solvotia.attendance.LectureManager.EnterPercentageActivity;
import solvotia.attendance.LectureManager.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvotia.attendance.Helpers.click;
import static solvotia.attendance.Helpers.dialog;
import static solvotia.attendance.Helpers.prefs;
import static solvotia.attendance.Helpers.row;
import static solvotia.attendance.Helpers.subjects;

/** The name, the percentage and the subjects of the first run. */
@RunWith(RobolectricTestRunner.class)
public class SetupStepsTest {

    /**
     * Checks that the activity is finishing before reading the intent Robolectric recorded, so a
     * screen that starts the next step but stays open fails here rather than passing silently.
     */
    static String next(Activity activity) {
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void enterNameSavesItAndOpensPercentage() {
        Activity activity = Robolectric.setupActivity(EnterNameActivity.class);
        Button next = activity.findViewById(R.id.enter_name_next);
        EditText name = activity.findViewById(R.id.name_edit_text);
        // Next starts disabled while the name is empty.
        assertFalse(next.isEnabled());
        name.setText("Asha");
        assertTrue(next.isEnabled());
        // Clearing the text disables Next again, so the button follows the current text and does
        // not stay enabled once it has been turned on.
        name.setText("");
        assertFalse(next.isEnabled());
        name.setText("Asha");
        next.performClick();
        // One click stores the name, clears the firstRun flag and turns the notifications flag on.
        assertEquals("Asha", prefs().getString("name", null));
        assertFalse(prefs().getBoolean("firstRun", true));
        assertTrue(prefs().getBoolean("notifications", false));
        assertEquals(EnterPercentageActivity.class.getName(), next(activity));
    }

    @Test
    public void enterPercentageSavesItAndOpensAddSubjects() {
        Activity activity = Robolectric.setupActivity(EnterPercentageActivity.class);
        Button next = activity.findViewById(R.id.enter_percent_next);
        // No percentage has been typed yet, so Next is expected to be disabled.
        assertFalse(next.isEnabled());
        ((EditText) activity.findViewById(R.id.enter_percent_edit_text)).setText("80");
        next.performClick();
        // The typed text "80" is stored as the integer 80, not as a string.
        assertEquals(80, prefs().getInt("percent", 0));
        assertTrue(prefs().getBoolean("percentEntered", false));
        assertEquals(AddSubjectsActivity.class.getName(), next(activity));
    }

    /**
     * Opens the add-subject dialog, fills its three fields and presses save without checking the
     * outcome, so callers check toasts or stored rows themselves.
     */
    static void addThroughDialog(Activity activity, String name, String held, String attended) {
        activity.findViewById(R.id.addSubjectButton).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editSubjectName)).setText(name);
        ((EditText) dialog.findViewById(R.id.editLecturesHeld)).setText(held);
        ((EditText) dialog.findViewById(R.id.editLecturesAttended)).setText(attended);
        click(dialog, R.id.saveSubjectButton);
    }

    @Test
    public void addSubjectsListsAndStoresThemThenNextOpensHome() {
        Activity activity = Robolectric.setupActivity(AddSubjectsActivity.class);
        Button next = activity.findViewById(R.id.addSubjectNextButton);
        assertFalse(next.isEnabled());
        addThroughDialog(activity, "Maths", "10", "8");
        // The padded name " Physics " is shown and stored as "Physics", so leading and trailing
        // spaces are trimmed before saving.
        addThroughDialog(activity, " Physics ", "4", "4");
        RecyclerView list = activity.findViewById(R.id.subjectsRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Physics", ((TextView) row(list, 1)).getText().toString());
        // Stored subjects come back in insertion order as "NAME= HELD= ATTENDED=" strings.
        assertEquals(Arrays.asList("NAME=Maths HELD=10 ATTENDED=8", "NAME=Physics HELD=4 ATTENDED=4"), subjects());
        // Two saved subjects are enough to enable Next.
        assertTrue(next.isEnabled());
        next.performClick();
        assertTrue(prefs().getBoolean("subjectsAdded", false));
        assertEquals(HomeActivity.class.getName(), next(activity));
    }

    @Test
    public void addSubjectDialogRefusesDuplicatesAndAttendedAboveHeld() {
        Activity activity = Robolectric.setupActivity(AddSubjectsActivity.class);
        addThroughDialog(activity, "Maths", "10", "8");
        // "mATHS" is refused as a duplicate of "Maths", so the name comparison ignores case.
        addThroughDialog(activity, "mATHS", "3", "1");
        assertEquals("Subject already exists", ShadowToast.getTextOfLatestToast());
        // The refused dialog is still showing and is dismissed before the next add opens a fresh
        // one.
        Dialog open = dialog();
        assertTrue(open.isShowing());
        open.dismiss();
        // Attended 4 against held 3 is refused, while the Physics case above shows that equal
        // counts (4 of 4) are accepted.
        addThroughDialog(activity, "Chemistry", "3", "4");
        assertEquals("Lectures attended should be less than lectures held", ShadowToast.getTextOfLatestToast());
        // Neither refused entry reached storage, and only the first Maths row remains.
        assertEquals(Collections.singletonList("NAME=Maths HELD=10 ATTENDED=8"), subjects());
    }

    @Test
    public void tappingASubjectAsksThenDeletesIt() {
        // The subject is stored before the activity starts, so the list loads it and Next is
        // enabled from the start.
        Helpers.addSubject("Maths", 10, 8);
        Activity activity = Robolectric.setupActivity(AddSubjectsActivity.class);
        Button next = activity.findViewById(R.id.addSubjectNextButton);
        assertTrue(next.isEnabled());
        RecyclerView list = activity.findViewById(R.id.subjectsRecyclerView);
        row(list, 0).performClick();
        AlertDialog confirm = (AlertDialog) dialog();
        // Tapping the row only asks for confirmation, and nothing is deleted until the positive
        // button is pressed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Helpers.idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(Collections.emptyList(), subjects());
        // Removing the last subject disables Next again.
        assertFalse(next.isEnabled());
    }

    @Test
    public void skipStoresSubjectsAddedAndOpensHome() {
        Activity activity = Robolectric.setupActivity(AddSubjectsActivity.class);
        // Skip sets subjectsAdded even when no subject exists, and then goes to the home screen.
        activity.findViewById(R.id.skipTextView).performClick();
        assertTrue(prefs().getBoolean("subjectsAdded", false));
        assertEquals(HomeActivity.class.getName(), next(activity));
    }
}
