package com.peltarel.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.ui.ApiClient;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.ApiServer;

/** Starts the stub API server once and points the app's base-URL setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static ApiServer server;

    @Before
    public void pointAtServer() {
        if (server == null) server = ApiServer.start(0);
        Context app = RuntimeEnvironment.getApplication();
        ApiClient.prefs = app.getSharedPreferences("esel_app", Context.MODE_PRIVATE);
        ApiClient.prefs.edit().putString("base_url", server.baseUrl()).commit();
        // FileProvider caches its roots per authority; each test has new app folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Logs in as a seeded account the way the login screen stores its reply. */
    protected static void login(String qq) {
        ApiClient.setToken(server.tokenFor(qq));
    }

    /** Runs the main looper until the condition holds (replies arrive from worker threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000; // CastTest's search alone takes 8 s; CI machines may be slow
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
