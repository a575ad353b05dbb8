/*
 * Walks the app's start-up chain one activity at a time: each intent a screen starts becomes the
 * next screen, for at most ten screens. settle idles the main looper and returns the next started
 * intent, and show then prints and draws the screen just built. An intent without a component ends
 * the walk, since it leaves the app.
 */
package com.bit.mizzimadailynews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not a test): runs the app as Android would, under Robolectric. HostRunner starts the
 * news-server stand-in; this launches Splash, the launcher activity, then each activity that the running
 * one starts. For each screen it prints the texts that show and writes target/screens/NN-Name.png.
 * It presses nothing.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * How long settle waits for a screen to start the next one; a screen that starts nothing
     * within 5000 ms ends the walk.
     */
    private static final long SETTLE_MS = 5000;

    @Test
    public void start() throws Exception {
        Intent next = new Intent(RuntimeEnvironment.getApplication(), Splash.class);
        // The cap of ten stops screens that keep starting one another.
        for (int n = 1; next != null && n <= 10; n++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // The next intent is awaited before drawing, so the picture shows the screen after its
            // posted callbacks have run.
            next = settle();
            show(n, activity);
            if (next != null && next.getComponent() == null) {
                System.out.println("leaves the app: " + next);
                next = null;
            }
        }
    }

    /** Idles the main looper (running callbacks and AsyncTask results) until an activity is started or time is up. */
    private static Intent settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        Intent next = null;
        // Sleeps of 50 ms on the wall clock give background threads real time between idles, so
        // about 100 rounds fit in 5000 ms.
        while (next == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // A last idle runs whatever the final round's callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static void show(int n, Activity activity) throws Exception {
        // %02d keeps the file names in order: screen 3, Home, gives 03-Home.
        String name = String.format("%02d-%s", n, activity.getClass().getSimpleName());
        System.out.println("== screen " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        File dir = new File("target/screens");
        dir.mkdirs();
        // The bitmap takes the decor view's laid-out size; at w360dp-h640dp-xhdpi a full-screen
        // view is 720 x 1280 px, and NATIVE graphics mode makes draw paint real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        // isShown also checks the ancestors, so a hidden view and all its children are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, so empty inputs still show what they ask
            // for.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
