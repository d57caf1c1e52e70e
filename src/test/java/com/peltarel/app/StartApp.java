/*
 * start() starts the stub ApiServer, stores its base URL in the SharedPreferences that ApiClient's
 * static prefs field points at, and then walks the app screen by screen from the launcher intent.
 * For each intent it builds the named activity through full setup and lets settle() pump the main
 * looper. It then passes the activity to show(), which prints the visible texts through the
 * recursive printTexts() and renders the decor view to a PNG. The next intent is whatever the app
 * started in the meantime; the walk ends when nothing was started or after the fourth screen.
 */
package com.peltarel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stub.ApiServer;

/**
 * The start: runs the app in Robolectric (the host) from the manifest's launcher intent against the
 * stub API server, follows the screens it opens, prints the texts on each and saves it as a PNG under
 * target/. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The port comes from the stub.port system property; without it, 0 is passed.
        ApiServer server = ApiServer.start(Integer.getInteger("stub.port", 0));
        Application app = RuntimeEnvironment.getApplication();
        ApiClient.prefs = app.getSharedPreferences("esel_app", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the URL is stored before the first activity is built.
        ApiClient.prefs.edit().putString("base_url", server.baseUrl()).commit();
        // This is null when the manifest has no launcher activity, and then the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= 4; screen++) {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            show(activity, screen);
            // Reading the next started intent consumes it; null ends the walk, and the cap of 4
            // stops a chain of screens that never ends.
            intent = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    /** Lets replies arrive and timers run for a few seconds of the app's clock. */
    private static void settle() throws InterruptedException {
        // The 60 rounds advance the looper by 3 s in all (60 × 50 ms), while about 1.2 s of real
        // time (60 × 20 ms) passes for work on other threads.
        for (int i = 0; i < 60; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + screen + ": " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The qualifiers give 400 × 780 dp at xhdpi, so the decor view spans 800 × 1560 px; NATIVE
        // graphics mode is what makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, for example
        // target/start-1-SplashActivity.png.
        File png = new File("target", "start-" + screen + "-" + name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png);
    }

    /**
     * Depth-first; an INVISIBLE or GONE view hides its whole subtree. Buttons and input fields
     * print too, because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println("   " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
