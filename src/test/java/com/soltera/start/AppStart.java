/*
 * The launch intent drives a loop in start(): each pass builds the activity it names, advances the
 * main looper in 50 ms steps while watching for the next started activity, then hands the screen
 * to show(). show() numbers the screen with the shared shown counter, prints its visible texts
 * through the recursive print() and draws its decor view into a PNG. The loop needs no screen
 * list; it follows whatever the app starts and stops when a pass sees none.
 */
package com.soltera.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.soltera.TestServer;
import com.soltera.activity.LogActivity;
import com.soltera.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the replacement server, launches the manifest's launcher
 * intent under Robolectric as a device would and lets the app run its own flow, printing the texts
 * of each screen that opens and saving a PNG of it under target/screens/. It drives no user input
 * and ends when the app is idle on LogActivity or MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * A relative path, so the PNGs land under whatever directory the test runs in.
     */
    private final File screens = new File("target/screens");
    /**
     * show() increments this before use, so the first screen is 1 and file names sort in launch
     * order, e.g. "1-SplashActivity.png".
     */
    private int shown;

    @Test
    public void start() throws Exception {
        System.out.println("replacement server at " + TestServer.get().baseUrl());
        // The guide was seen on an earlier start, as on a device where the app was opened before.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("is_first", "true").commit();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        screens.mkdirs();
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            boolean last = activity instanceof LogActivity || activity instanceof MainActivity;
            // Cleared so that a screen which starts nothing ends the outer loop.
            intent = null;
            // Waits at most 100 steps of 50 ms, about 5 s. Each step sleeps in real time so other
            // threads can finish, then advances looper time by the same amount.
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                intent = shadowOf(activity).getNextStartedActivity();
                // On the two final screens it stops after step 40, about 2 s, even when nothing
                // was started.
                if (last && i >= 40) {
                    break;
                }
            }
            // The screen is captured after the wait, so texts and picture show the state it
            // reached before leaving or going idle.
            show(activity);
        }
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        System.out.println("location stored: " + prefs.getString("lat", "") + "," + prefs.getString("lng", "")
                + " " + prefs.getString("location_address", ""));
    }

    private void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== screen " + (++shown) + ": " + name);
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // setup() has laid the decor out, so its width and height size the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File(screens, shown + "-" + name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
    }

    private void print(View view) {
        // isShown() also checks ancestors, so a hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets, e.g. "[hint]". An empty TextView of
            // any other kind yields "", which the blank check below drops.
            String shown = text.getText().length() > 0 || !(view instanceof EditText)
                    ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.trim().isEmpty()) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order, so printed lines follow the layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
