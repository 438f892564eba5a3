/*
 * Drives the app from InitialActivity as a device would, answering whatever the current screen
 * asks for until three seconds pass with nothing new. Each loop round idles the main looper,
 * grants the latest permission request once, creates each started service, and opens each started
 * activity as the new current screen. Any of these actions restarts the quiet timer. After the
 * loop ends, the method prints the screen's class name and draws its decor view into a PNG bitmap.
 */
package com.zalrilio.hquc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zalrilio.hquc.activity.InitialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The start (not a test: surefire's default run skips it): runs the app in its host, Robolectric, from
 * InitialActivity against the backend stand-in, doing the host's part only — permission results, the main
 * looper, opening each activity and service the app starts — until a screen waits for input. Prints that
 * screen's name and saves its screenshot to target/start-screen.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppHost.reset();
        Activity screen = AppHost.open(InitialActivity.class);
        // Holds the last answered request. getLastRequestedPermission keeps returning the same
        // object, so comparing by identity answers each request only once.
        Object answered = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 3000) {
            // Because the condition is always true, waitUntil idles the looper exactly once per
            // round.
            AppHost.waitUntil("the main looper", () -> true);
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(AppHost.app()).grantPermissions(request.requestedPermissions);
                // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every requested
                // permission is reported as granted.
                int[] granted = new int[request.requestedPermissions.length];
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                quietSince = System.currentTimeMillis();
            }
            Intent service = shadowOf(AppHost.app()).getNextStartedService();
            if (service != null) {
                Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service)
                        .create().startCommand(0, 1);
                quietSince = System.currentTimeMillis();
            }
            Intent next = AppHost.nextStarted();
            // Intents without a component are skipped. The opened activity becomes the current
            // screen, so later permission requests are read from it.
            if (next != null && next.getComponent() != null) {
                screen = AppHost.open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                System.out.println("start: opened " + screen.getClass().getSimpleName());
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
        System.out.println("start: waiting for input on " + screen.getClass().getSimpleName());
        View decor = screen.getWindow().getDecorView();
        // The decor view was laid out during setup, so its width and height size the bitmap. The
        // NATIVE graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot " + file.getAbsolutePath() + " " + Arrays.toString(new int[] {bitmap.getWidth(), bitmap.getHeight()}));
    }
}
