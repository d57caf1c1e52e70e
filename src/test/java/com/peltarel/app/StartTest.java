/*
 * launch() builds SplashActivity from the manifest's launcher intent after checking that the
 * intent names it. nextScreen() polls an activity's shadow until that activity has started
 * something. The first test follows Splash to MainActivity and waits for the home grid to fill
 * from the stub server. The second records a crash through CrashReporter before launching, so
 * Splash shows it in an AlertDialog, and pressing the negative button then leads on to Home.
 */
package com.peltarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.CrashReporter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher intent leads through Splash to Home; a crash of the last run is reported first. */
public class StartTest extends AppTest {

    /**
     * getNextStartedActivity removes the intent it returns, so the lambda keeps it in the one-slot
     * array instead of asking twice.
     */
    private static Intent nextScreen(Activity from) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static SplashActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checking the target here makes a manifest change fail at the launch step rather than
        // later.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    @Test
    public void launcherReachesHomeWithTheStubsItems() {
        Intent home = nextScreen(launch());
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        waitUntil(() -> main.gridAdapter.items.size() == 30);
        assertEquals("雪山童谣", main.gridAdapter.items.get(0).optString("title"));
    }

    @Test
    public void crashOfTheLastRunIsShownBeforeHome() {
        Application app = RuntimeEnvironment.getApplication();
        // uncaughtException is called directly with a do-nothing second handler, so no thread
        // dies; this has to come before launch() for Splash to find the report.
        new CrashReporter((App) app, (thread, error) -> { }).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        SplashActivity splash = launch();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("boom"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }
}
