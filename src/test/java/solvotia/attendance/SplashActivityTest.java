/*
 * Checks the app's entry point. launch() resolves the manifest's single launcher activity, starts
 * it, advances the main looper by 1500 ms and returns the intent it started. Each test seeds the
 * "data" preferences differently and checks where the splash screen routes. A further test checks
 * that destroying the splash screen during its delay starts nothing.
 */
package solvotia.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import solvotia.attendance.LectureManager.EnterNameActivity;
import solvotia.attendance.LectureManager.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher intent opens the splash screen, which routes to the first unfinished step. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the activity that the manifest's launcher intent resolves to and lets its delay pass. */
    static Intent launch() throws Exception {
        // The launcher intent is limited to this package, so only this app's manifest is searched.
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity may declare the launcher category.
        assertEquals(1, found.size());
        Class<? extends Activity> launched = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launched, launcher).setup().get();
        // The activity must still be open before the delay passes, which shows that routing waits
        // for the timer rather than happening in onCreate.
        assertFalse(activity.isFinishing());
        // Moving the main-looper clock 1500 ms forward runs the delayed routing step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("Launched " + launched.getSimpleName() + ", which opened " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void freshInstallOpensEnterName() throws Exception {
        // With no stored flags, as on a fresh install, the first step is entering the name.
        assertEquals(EnterNameActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void leavingDuringTheDelayOpensNothing() {
        // The splash screen is destroyed before the looper is advanced, so its pending step has to
        // be dropped on the way out.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // The application-level check covers any activity start, not just one made through the
        // destroyed activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void finishedSetupOpensHome() throws Exception {
        // All three setup flags are written to the "data" file before launch, and together they
        // make the splash screen skip setup and open the home screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
                .putBoolean("firstRun", false).putBoolean("percentEntered", true).putBoolean("subjectsAdded", true).apply();
        assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
