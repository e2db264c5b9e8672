/*
 * Exercises the weekly time table screen and its seven tabs from Monday to Sunday. The add and
 * edit dialogs write lecture rows, which the Helpers read back as strings, and each saved future
 * lecture schedules an AlarmReceiver reminder. Tests also fire that reminder and check the
 * notification, the notification data row and the lecture's move to the next week. Each test
 * starts from setUp, which calls Helpers.noon and stores Maths and Physics. The spinner therefore
 * lists the placeholder at index 0, Maths at 1 and Physics at 2 when adding. The helpers open a
 * given tab, find its page fragment, list its rows and fill a dialog.
 */
package solvotia.attendance;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import solvotia.attendance.LectureManager.TimeTableActivity;
import solvotia.attendance.receiver.AlarmReceiver;
import solvotia.attendance.receiver.LoadAlarmReceiver;
import solvotia.attendance.util.NotificationUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvotia.attendance.Helpers.alarms;
import static solvotia.attendance.Helpers.click;
import static solvotia.attendance.Helpers.dialog;
import static solvotia.attendance.Helpers.lectures;
import static solvotia.attendance.Helpers.row;

/** The week's time table, its lectures and their reminder alarms. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTest {

    /**
     * One hour in milliseconds (3,600,000), used to build the one-week offset of 7 * 24 * HOUR =
     * 604,800,000 ms.
     */
    static final long HOUR = 60 * 60 * 1000;
    /**
     * Subject ids returned when the subjects are stored, compared against the SUBJECT_ID field of
     * lecture rows.
     */
    int maths, physics;

    @Before
    public void setUp() {
        Helpers.noon();
        maths = Helpers.addSubject("Maths", 10, 9);
        physics = Helpers.addSubject("Physics", 4, 4);
    }

    /** The pager position of a Calendar day: Monday is the first tab, Sunday the last. */
    static int tab(int dayOfWeek) {
        // Maps Calendar's Sunday=1 to Saturday=7 onto tabs: MONDAY 2 gives (2+5)%7 = 0, SATURDAY 7
        // gives 12%7 = 5 and SUNDAY 1 gives 6.
        return (dayOfWeek + 5) % 7;
    }

    static FragmentActivity open(int position) {
        FragmentActivity activity = Robolectric.setupActivity(TimeTableActivity.class);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling after the tab is selected lets the selected page and its fragment be built before
        // the caller looks it up.
        Helpers.idle();
        return activity;
    }

    static RecyclerView day(FragmentActivity activity, int position) {
        // Page fragments are found by the tag that FragmentPagerAdapter gives them,
        // "android:switcher:" plus the container id and the position, so only pages already
        // created can be found.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + position)
                .getView().findViewById(R.id.recyclerViewTimeTable);
    }

    /**
     * Renders each row as "name time venue", for example "Physics 13:00 Lab 2", so a whole day can
     * be compared as one list.
     */
    static List<String> listed(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            rows.add(((TextView) row.findViewById(R.id.subjectNameTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.timeTextView)).getText() + " "
                    + ((TextView) row.findViewById(R.id.venueTextView)).getText());
        }
        return rows;
    }

    /**
     * Only the hour and minute are copied from the Calendar into the picker, so which day a
     * lecture falls on comes from the shown tab, not from the date of the Calendar passed in.
     */
    static void fill(Dialog dialog, int subject, Calendar at, String venue) {
        ((Spinner) dialog.findViewById(R.id.selectSubjectSpinner)).setSelection(subject);
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        picker.setHour(at.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(at.get(Calendar.MINUTE));
        ((EditText) dialog.findViewById(R.id.venueEditText)).setText(venue);
    }

    /**
     * Formats a 24-hour, zero-padded time such as 9:05 as "09:05", matching how rows display the
     * time.
     */
    static String hhmm(Calendar at) {
        return String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
    }

    @Test
    public void addingALectureStoresItUnderTheShownDayWithItsReminder() {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 1);
        // The tab is taken from the day one hour ahead, so the lecture lands on the right page
        // even if that hour falls on the next day.
        int position = tab(soon.get(Calendar.DAY_OF_WEEK));
        FragmentActivity activity = open(position);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(7, tabs.getTabCount());
        assertEquals("Monday", tabs.getTabAt(0).getText());
        assertEquals("Sunday", tabs.getTabAt(6).getText());
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = dialog();
        Spinner spinner = dialog.findViewById(R.id.selectSubjectSpinner);
        // Three entries: the placeholder plus the two subjects from setUp.
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("--Select Subject--", spinner.getAdapter().getItem(0));
        // Saving with the placeholder still selected shows "Select subject" and keeps the dialog
        // open.
        click(dialog, R.id.timeTableDialogSave);
        assertEquals("Select subject", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Index 2 is Physics.
        fill(dialog, 2, soon, "Lab 2");
        click(dialog, R.id.timeTableDialogSave);
        assertEquals(Collections.singletonList("Physics " + hhmm(soon) + " Lab 2"), listed(day(activity, position)));
        String stored = lectures().get(0);
        assertTrue(stored, stored.startsWith("SUBJECT_ID=" + physics + " NAME=Physics VENUE=Lab 2 TIME="));
        assertTrue(stored, stored.endsWith(" DAY=" + soon.get(Calendar.DAY_OF_WEEK)));
        // Pulls the digits after "TIME=" out of the stored row string.
        long time = Long.parseLong(stored.replaceAll(".*TIME=(\\d+).*", "$1"));
        // The picker only carries minutes, so the stored time only has to fall within one minute
        // of the intended instant.
        assertTrue(Math.abs(time - soon.getTimeInMillis()) < 60 * 1000);
        List<ScheduledAlarm> reminders = alarms(AlarmReceiver.class);
        assertEquals(1, reminders.size());
        // The reminder fires two minutes (120,000 ms) before the stored lecture time.
        assertEquals(time - 2 * 60 * 1000, reminders.get(0).triggerAtTime);
    }

    @Test
    public void aLectureTimePassedTodayGoesAWeekAheadWithNoReminder() {
        Calendar earlier = Calendar.getInstance();
        // A time two minutes ago on today's tab has already passed.
        earlier.add(Calendar.MINUTE, -2);
        FragmentActivity activity = open(tab(earlier.get(Calendar.DAY_OF_WEEK)));
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = dialog();
        fill(dialog, 1, earlier, "Room 1");
        click(dialog, R.id.timeTableDialogSave);
        long time = Long.parseLong(lectures().get(0).replaceAll(".*TIME=(\\d+).*", "$1"));
        // The stored time is pushed one week (604,800,000 ms) ahead of the picked time, and no
        // reminder is scheduled for it.
        assertTrue(Math.abs(time - earlier.getTimeInMillis() - 7 * 24 * HOUR) < 60 * 1000);
        assertEquals(Collections.emptyList(), alarms(AlarmReceiver.class));
    }

    @Test
    public void reopeningListsEachLectureUnderItsDay() {
        // Both lectures are stored with time 0, so the page they appear on depends only on their
        // DAY value.
        Helpers.addLecture(maths, "Maths", "Room 1", 0, Calendar.MONDAY);
        Helpers.addLecture(physics, "Physics", "Lab", 0, Calendar.SUNDAY);
        // The Sunday tab is 6 and lists only the Physics lecture.
        FragmentActivity activity = open(6);
        assertEquals(1, listed(day(activity, 6)).size());
        assertTrue(listed(day(activity, 6)).get(0).startsWith("Physics "));
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(0).select();
        Helpers.idle();
        // After switching to the Monday tab, its single row is the Maths lecture in Room 1.
        assertTrue(listed(day(activity, 0)).get(0).endsWith(" Room 1"));
    }

    @Test
    public void aTimeTableRestoredFromAParcelStillOffersTheSubjects() {
        Helpers.addLecture(maths, "Maths", "Room 1", 0, Calendar.MONDAY);
        ActivityController<TimeTableActivity> first = Robolectric.buildActivity(TimeTableActivity.class).setup();
        Bundle state = new Bundle();
        first.saveInstanceState(state).pause().stop().destroy();
        // Writing the saved Bundle to a Parcel and reading it back forces its contents through
        // serialisation, as happens when the system restores a killed activity.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class loader of TimeTableActivity is passed in so that any of the app's own classes
        // in the state can be read back.
        Bundle restored = parcel.readBundle(TimeTableActivity.class.getClassLoader());
        FragmentActivity activity = Robolectric.buildActivity(TimeTableActivity.class).setup(restored).get();
        Helpers.idle();
        // The restored activity shows tab 0 (Monday), so the lecture added here is filed under
        // Monday after the stored Maths lecture.
        activity.findViewById(R.id.fab).performClick();
        Dialog added = dialog();
        fill(added, 2, Calendar.getInstance(), "Lab 2");
        click(added, R.id.timeTableDialogSave);
        assertTrue(listed(day(activity, 0)).get(1).startsWith("Physics "));
        row(day(activity, 0), 0).performClick();
        // Tapping an existing lecture opens a dialog whose spinner has two entries with no
        // placeholder, so Physics is at index 1 rather than 2.
        Spinner spinner = dialog().findViewById(R.id.selectSubjectSpinner);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Physics", spinner.getAdapter().getItem(1));
    }

    static PendingIntent reminder(int lecture) {
        // FLAG_NO_CREATE makes this return null when no matching broadcast PendingIntent exists,
        // and the lecture id is used as the request code. The caller can therefore test whether
        // that lecture's reminder is still registered.
        return PendingIntent.getBroadcast(Helpers.app(), lecture, new Intent(Helpers.app(), AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
    }

    @Test
    public void aTappedLectureIsEditedOrDeleted() {
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 2);
        int day = soon.get(Calendar.DAY_OF_WEEK);
        int lecture = Helpers.addLecture(maths, "Maths", "Room 1", soon.getTimeInMillis(), day);
        // The receiver is called directly so that reminders for already-stored lectures are
        // scheduled before the edit, and the edit then has an existing alarm to replace.
        new LoadAlarmReceiver().onReceive(Helpers.app(), new Intent());
        FragmentActivity activity = open(tab(day));
        RecyclerView list = day(activity, tab(day));
        row(list, 0).performClick();
        Dialog dialog = dialog();
        // Tapping a row opens the dialog as "Edit Lecture", prefilled with the lecture's subject
        // and venue.
        assertEquals("Edit Lecture", ((TextView) dialog.findViewById(R.id.timeTableDialogHeading)).getText());
        assertEquals("Maths", ((Spinner) dialog.findViewById(R.id.selectSubjectSpinner)).getSelectedItem());
        assertEquals("Room 1", ((EditText) dialog.findViewById(R.id.venueEditText)).getText().toString());
        Calendar later = (Calendar) soon.clone();
        later.add(Calendar.HOUR_OF_DAY, 1);
        // The edit changes the subject to Maths at index 1… no, to Physics via index 1 of this
        // two-entry list, moves the time one hour later and changes the venue to Lab 3.
        fill(dialog, 1, later, "Lab 3");
        click(dialog, R.id.timeTableDialogSave);
        assertEquals(Collections.singletonList("Physics " + hhmm(later) + " Lab 3"), listed(list));
        // After the edit the stored time equals later's milliseconds exactly, and the day is
        // unchanged.
        assertEquals(Collections.singletonList("SUBJECT_ID=" + physics + " NAME=Physics VENUE=Lab 3 TIME="
                + later.getTimeInMillis() + " DAY=" + day), lectures());
        List<ScheduledAlarm> reminders = alarms(AlarmReceiver.class);
        // Still only one reminder exists, now two minutes before the new time.
        assertEquals(1, reminders.size());
        assertEquals(later.getTimeInMillis() - 2 * 60 * 1000, reminders.get(0).triggerAtTime);
        // Firing the reminder posts a notification titled with the subject, with the text "Venue "
        // plus the venue.
        Helpers.fire(reminders.get(0));
        Notification notification = shadowOf((NotificationManager) Helpers.app()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Physics", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Venue Lab 3", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The fired reminder also records the subject id and lecture time in the notification
        // data.
        assertEquals(Collections.singletonList("SUBJECT_ID=" + physics + " TIME=" + later.getTimeInMillis()),
                Helpers.rows(NotificationUtil.NOTIFICATION_DATA_URI, "SUBJECT_ID", "TIME"));
        // After firing, the stored lecture time has moved exactly one week forward.
        assertTrue(lectures().get(0).contains(" TIME=" + (later.getTimeInMillis() + 7 * 24 * HOUR) + " "));
        // The lecture's reminder PendingIntent still exists after firing.
        assertNotNull(reminder(lecture));
        row(list, 0).performClick();
        // Deleting from the edit dialog removes the row and the stored lecture, and cancels the
        // reminder PendingIntent.
        click(dialog(), R.id.deleteLectureButton);
        assertEquals(Collections.emptyList(), listed(list));
        assertEquals(Collections.emptyList(), lectures());
        assertNull(reminder(lecture));
    }

    @Test
    public void editingALectureOnAnotherDayKeepsItsDayAndTime() {
        Calendar later = Calendar.getInstance();
        // Two days ahead puts the lecture on a tab other than today's.
        later.add(Calendar.DAY_OF_MONTH, 2);
        int day = later.get(Calendar.DAY_OF_WEEK);
        Helpers.addLecture(maths, "Maths", "Room 1", later.getTimeInMillis(), day);
        FragmentActivity activity = open(tab(day));
        row(day(activity, tab(day)), 0).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.venueEditText)).setText("Hall B");
        // Only the venue changes, and the stored TIME and DAY are expected to stay exactly as they
        // were.
        click(dialog, R.id.timeTableDialogSave);
        assertEquals(Collections.singletonList("SUBJECT_ID=" + maths + " NAME=Maths VENUE=Hall B TIME="
                + later.getTimeInMillis() + " DAY=" + day), lectures());
    }
}
