/*
 * Drives the app from its launcher entry under Robolectric for a fixed five seconds, switching to
 * each activity that the current screen starts. It then lays out the last screen at 720 by 1280,
 * prints its class and visible texts, and saves it as a PNG. Servers.start() is called first,
 * before any activity is built. The start method owns the whole flow, and collect only walks the
 * view tree it is handed.
 */
package com.almetor.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almetor.platform.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (mvn -q -Pstart test): starts the stand-in servers, launches the
 * launcher activity under Robolectric, follows the screens it opens, prints the one it reaches and
 * writes a screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        Servers.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        // Polls for the whole five seconds instead of stopping at the first new screen, so a chain
        // of screens opened one after another is followed. Each 100 ms sleep gives other threads
        // time to post to the main looper before idle() runs its queued tasks.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the recorded intent, so each started activity is
            // built only once.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // Needs an explicit intent, because the target class is loaded by name from the
                // intent's component.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        View root = screen.getWindow().getDecorView();
        // Measured and laid out by hand with EXACTLY specs, so the collected texts and the drawing
        // use the same 720x1280 size as the bitmap below.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("Screen reached: " + screen.getClass().getName());
        System.out.println("Shown: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk that appends the text of each non-empty TextView as "[text] ". Buttons and
     * EditTexts count too, since they extend TextView. An INVISIBLE or GONE view is skipped with
     * its whole subtree. Example: a visible layout holding "Login" and an empty field yields
     * "[Login] ".
     */
    private static void collect(View v, StringBuilder texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.append('[').append(((TextView) v).getText()).append("] ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
