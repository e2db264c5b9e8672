/*
 * Checks the reminder chain. HomeActivity schedules a daily loader alarm, and the loader schedules
 * a reminder alarm for each lecture due within the next day. Each reminder records its lecture as
 * pending, moves it a week on and posts a notification, whose actions run through
 * NotificationService. The notifications screen that lists pending lectures is checked as well.
 * Alarms are fired and notifications read through Robolectric's shadows, and every stored effect
 * is checked by querying the app's provider. Times are built from a now taken after the default
 * time zone is shifted so that it is about noon.
 */
package solvotia.attendance;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import solvotia.attendance.LectureManager.HomeActivity;
import solvotia.attendance.LectureManager.NotificationActivity;
import solvotia.attendance.receiver.AlarmReceiver;
import solvotia.attendance.receiver.LoadAlarmReceiver;
import solvotia.attendance.receiver.NotificationService;
import solvotia.attendance.util.NotificationUtil;
import solvotia.attendance.util.SubjectsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static solvotia.attendance.Helpers.alarms;
import static solvotia.attendance.Helpers.fire;
import static solvotia.attendance.Helpers.lectures;
import static solvotia.attendance.Helpers.prefs;
import static solvotia.attendance.Helpers.row;
import static solvotia.attendance.Helpers.subjects;

/** The daily loader, the lecture reminder, its notification's actions and the notifications screen. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    static final long HOUR = 60 * 60 * 1000;
    ShadowNotificationManager notifications;
    int maths;
    long now;

    @Before
    public void setUp() {
        // Must run before now is read and before any Calendar is built, so all times in a test use
        // the shifted zone.
        Helpers.noon();
        notifications = shadowOf((NotificationManager) Helpers.app().getSystemService(Context.NOTIFICATION_SERVICE));
        maths = Helpers.addSubject("Maths", 10, 9);
        // now is read once, so expected times can be compared exactly with the stored ones.
        now = System.currentTimeMillis();
    }

    /** Lets the daily loader run, as HomeActivity's first start schedules it. */
    void load() {
        Robolectric.setupActivity(HomeActivity.class);
        // Takes the first loader alarm; the loader test checks that there is only one.
        fire(alarms(LoadAlarmReceiver.class).get(0));
    }

    /** A lecture of Maths an hour from now whose reminder fires; returns its notification's id. */
    int remind(String venue) {
        // A lecture an hour ahead falls inside the loader's next day, so it gets a reminder alarm.
        Helpers.addLecture(maths, "Maths", venue, now + HOUR, 0);
        load();
        List<ScheduledAlarm> reminders = alarms(AlarmReceiver.class);
        // Fires the last reminder alarm in the list. The pending row read after it is also taken
        // from the end of the provider's list.
        fire(reminders.get(reminders.size() - 1));
        List<String> pending = Helpers.rows(NotificationUtil.NOTIFICATION_DATA_URI, "_ID");
        // Each pending row comes back as "_ID=n", so dropping the four characters of "_ID=" leaves
        // the id, which is used as the notification's id.
        return Integer.parseInt(pending.get(pending.size() - 1).substring(4));
    }

    @Test
    public void homeSchedulesTheDailyLoaderOnceAndItSetsRemindersForTheNext24Hours() {
        int soon = Helpers.addLecture(maths, "Maths", "Room 1", now + 3 * HOUR, 0);
        Helpers.addLecture(maths, "Maths", "Room 2", now + 30 * HOUR, 0);
        // Only the lecture three hours ahead is inside the next 24 hours and not yet past, so it
        // alone should get a reminder.
        Helpers.addLecture(maths, "Maths", "Room 3", now - HOUR, 0);
        Robolectric.setupActivity(HomeActivity.class);
        // A second start must not add another loader alarm.
        Robolectric.setupActivity(HomeActivity.class);
        List<ScheduledAlarm> loader = alarms(LoadAlarmReceiver.class);
        assertEquals(1, loader.size());
        assertEquals(AlarmManager.INTERVAL_DAY, loader.get(0).interval);
        fire(loader.get(0));
        List<ScheduledAlarm> reminders = alarms(AlarmReceiver.class);
        assertEquals(1, reminders.size());
        // The reminder fires two minutes before the lecture, and its intent carries the lecture's
        // id and venue.
        assertEquals(now + 3 * HOUR - 2 * 60 * 1000, reminders.get(0).triggerAtTime);
        Intent reminder = shadowOf(reminders.get(0).operation).getSavedIntent();
        assertEquals(soon, reminder.getIntExtra("lectureId", 0));
        assertEquals("Room 1", reminder.getStringExtra("lectureVenue"));
    }

    @Test
    public void theReminderRecordsTheLectureMovesItAWeekAndPostsANotification() {
        int id = remind("Room 1");
        // The pending row keeps the lecture's original time, while the time table row is moved on
        // by 7 × 24 hours to next week.
        assertEquals(Collections.singletonList("NAME=Maths SUBJECT_ID=" + maths + " TIME=" + (now + HOUR)),
                Helpers.rows(NotificationUtil.NOTIFICATION_DATA_URI, "NAME", "SUBJECT_ID", "TIME"));
        assertTrue(lectures().get(0).contains(" TIME=" + (now + HOUR + 7 * 24 * HOUR) + " "));
        Notification notification = notifications.getNotification(id);
        assertEquals("Maths", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Venue Room 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Actions 0, 1 and 2 are Present, Absent and Lecture Cancelled, and the tap tests below
        // index them in that order.
        assertEquals(3, notification.actions.length);
        assertEquals("Present Absent Lecture Cancelled", notification.actions[0].title + " "
                + notification.actions[1].title + " " + notification.actions[2].title);
    }

    @Test
    public void withNotificationsOffNeitherLoaderNorReminderActs() {
        Helpers.addLecture(maths, "Maths", "Room 1", now + HOUR, 0);
        // With the flag off, the loader schedules no reminder. A reminder broadcast sent directly
        // records nothing, posts nothing and leaves the lecture's time unmoved.
        prefs().edit().putBoolean("notifications", false).apply();
        load();
        assertEquals(Collections.emptyList(), alarms(AlarmReceiver.class));
        Intent reminder = new Intent(Helpers.app(), AlarmReceiver.class).putExtra("lectureName", "Maths");
        Helpers.app().sendBroadcast(reminder);
        Helpers.idle();
        assertEquals(Collections.emptyList(), Helpers.rows(NotificationUtil.NOTIFICATION_DATA_URI, "_ID"));
        assertEquals(0, notifications.size());
        assertTrue(lectures().get(0).contains(" TIME=" + (now + HOUR) + " "));
    }

    /** Taps a notification action: its intent starts NotificationService, which runs it; returns the restart mode. */
    int tap(int id, int action) throws Exception {
        notifications.getNotification(id).actions[action].actionIntent.send();
        Helpers.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        // The service is built and started by hand with the intent the action started, and
        // onStartCommand's return value is handed back to the test.
        return Robolectric.buildService(NotificationService.class, started).create().get().onStartCommand(started, 0, 1);
    }

    @Test
    public void notificationActionsCountPresentOrAbsentAndClearTheNotification() throws Exception {
        int first = remind("Room 1");
        // Present adds to held and attended (10 of 11) and removes the notification and its
        // pending row. Absent then adds only to held (10 of 12), and Lecture Cancelled changes no
        // count.
        tap(first, 0);
        assertEquals(Collections.singletonList("NAME=Maths HELD=11 ATTENDED=10"), subjects());
        assertNull(notifications.getNotification(first));
        assertEquals(Collections.emptyList(), Helpers.rows(NotificationUtil.NOTIFICATION_DATA_URI, "_ID"));
        int second = remind("Room 2");
        tap(second, 1);
        assertEquals(Collections.singletonList("NAME=Maths HELD=12 ATTENDED=10"), subjects());
        int third = remind("Room 3");
        tap(third, 2);
        assertEquals(Collections.singletonList("NAME=Maths HELD=12 ATTENDED=10"), subjects());
        assertEquals(0, notifications.size());
        assertEquals(Collections.emptyList(), Helpers.rows(NotificationUtil.NOTIFICATION_DATA_URI, "_ID"));
    }

    @Test
    public void anActionForADeletedSubjectCountsNoOtherAndIsNotRestarted() throws Exception {
        Helpers.addSubject("Physics", 4, 4);
        int id = remind("Room 1");
        Helpers.app().getContentResolver().delete(SubjectsUtil.USER_URI, "_ID = " + maths, null);
        // With its subject deleted, Present counts nothing and Physics is left untouched. The
        // notification is still cleared, and the service asks not to be restarted.
        assertEquals(Service.START_NOT_STICKY, tap(id, 0));
        assertEquals(Collections.singletonList("NAME=Physics HELD=4 ATTENDED=4"), subjects());
        assertNull(notifications.getNotification(id));
    }

    @Test
    public void eachPendingNotificationKeepsItsOwnActions() throws Exception {
        int first = remind("Room 1");
        int second = remind("Room 2");
        // Cancelling the first notification must leave the second one, with its venue, in place.
        tap(first, 2);
        assertEquals(Collections.singletonList("NAME=Maths HELD=10 ATTENDED=9"), subjects());
        assertNull(notifications.getNotification(first));
        assertEquals("Venue Room 2", notifications.getNotification(second).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    static String listed(View row) {
        return ((TextView) row.findViewById(R.id.notificationNameTextView)).getText() + " "
                + ((TextView) row.findViewById(R.id.notificationTimeTextView)).getText();
    }

    static void addPending(String name, int subject, long time) {
        ContentValues values = new ContentValues();
        values.put("NAME", name);
        values.put("SUBJECT_ID", subject);
        values.put("TIME", time);
        Helpers.app().getContentResolver().insert(NotificationUtil.NOTIFICATION_DATA_URI, values);
    }

    @Test
    public void notificationsScreenListsNewestFirstAndActsOnEachRow() {
        int physics = Helpers.addSubject("Physics", 4, 4);
        Calendar nine = Calendar.getInstance();
        nine.set(Calendar.HOUR_OF_DAY, 9);
        nine.set(Calendar.MINUTE, 30);
        addPending("Maths", maths, nine.getTimeInMillis());
        addPending("Physics", physics, nine.getTimeInMillis() + HOUR);
        // Three pending rows: Maths at 9:30, Physics at 10:30 and Maths at 11:30 of the current
        // day.
        addPending("Maths", maths, nine.getTimeInMillis() + 2 * HOUR);
        Activity activity = Robolectric.setupActivity(NotificationActivity.class);
        RecyclerView list = activity.findViewById(R.id.notificationRecyclerView);
        View empty = activity.findViewById(R.id.noNotificationTextView);
        assertEquals(View.GONE, empty.getVisibility());
        // The list shows the latest time first, in 24-hour form.
        assertEquals("Maths Lecture Time - 11:30", listed(row(list, 0)));
        assertEquals("Physics Lecture Time - 10:30", listed(row(list, 1)));
        View present = row(list, 0).findViewById(R.id.notificationPresentButton);
        // The second tap lands on a row already removed by the first, and it must count nothing:
        // Maths ends at 11 held and 10 attended, not 12 and 11.
        present.performClick();
        present.performClick();
        // Position 0 is now the Physics row, so Absent moves Physics from 4 of 4 to 4 of 5.
        row(list, 0).findViewById(R.id.notificationAbsentButton).performClick();
        assertEquals("Maths Lecture Time - 09:30", listed(row(list, 0)));
        row(list, 0).findViewById(R.id.notificationCancelledButton).performClick();
        // Lecture Cancelled on the last row empties the list and shows the empty message, without
        // changing any count.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(Arrays.asList("NAME=Maths HELD=11 ATTENDED=10", "NAME=Physics HELD=5 ATTENDED=4"), subjects());
        assertEquals(Collections.emptyList(), Helpers.rows(NotificationUtil.NOTIFICATION_DATA_URI, "_ID"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back from the notifications screen finishes it and starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingTheScreenFromTheNotificationClearsIt() throws Exception {
        int id = remind("Room 1");
        PendingIntent open = notifications.getNotification(id).contentIntent;
        Intent intent = shadowOf(open).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), intent.getComponent().getClassName());
        // Starting the screen with the notification's own content intent clears that notification,
        // and the list shows the lecture.
        Activity activity = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertNull(notifications.getNotification(id));
        assertEquals("Maths", ((TextView) row((RecyclerView) activity.findViewById(R.id.notificationRecyclerView), 0)
                .findViewById(R.id.notificationNameTextView)).getText().toString());
    }
}
