/*
 * Gives the tests one shared way to drive the app under Robolectric. reset must run before each
 * scenario: it destroys services started earlier, starts and resets BackendServer, and uses
 * reflection to null or zero static fields of app classes. Screens are opened through open or
 * follow, which hand over a parcelled copy of the intent. waitUntil polls a condition while idling
 * the main looper, and loginToMain combines these steps to reach MainActivity with its started
 * services running.
 */
package com.zalrilio.hquc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import com.zalrilio.hquc.activity.LoginActivity;
import com.zalrilio.hquc.activity.MainActivity;

import com.zalrilio.hquc.backend.BackendServer;
import com.zalrilio.hquc.utils.ClickThrottle;
import com.zalrilio.hquc.utils.Preferences;
import com.zalrilio.hquc.utils.TtsSpeaker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * Plays the host's part for the app under Robolectric: a fresh app state against the backend stand-in,
 * the main looper run while the app's requests come back, and the activities the app starts opened.
 * Used by the tests and by the start (AppStart).
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Holds the services created by runStartedServices, so that the next reset can destroy them.
     */
    private static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Starts the backend stand-in with its data file's state and forgets what a previous app left in statics. */
    public static void reset() throws Exception {
        // Destroyed first, so that no service from the previous scenario keeps running against the
        // fresh backend state.
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        services.clear();
        BackendServer.start();
        BackendServer.reset();
        // If a class renames or removes one of these fields, getDeclaredField throws
        // NoSuchFieldException and the whole reset fails.
        setStatic(Preferences.class, "instance", null);
        setStatic(TtsSpeaker.class, "instance", null);
        setStatic(SpeechPrintHelper.class, "speaker", null);
        setStatic(EventBus.class, "defaultInstance", null);
        // The value must be a boxed long (0L) to match the field's type; an Integer would make
        // field.set throw.
        setStatic(ClickThrottle.class, "lastClickTime", 0L);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the app's requests go to the stand-in on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // Uses a fifteen-second deadline. Each round idles the looper, checks the condition, then
        // sleeps 20 ms so background threads can answer. A condition that is already true still
        // gets exactly one idle first.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app(), type));
    }

    /** Opens the screen with its own parcelled copy of the intent, as Android hands it over. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The Parcel round trip means the activity never shares the caller's Intent object, and
        // extras that cannot be parcelled fail here as they would on a device.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // setup takes the activity through create, start, post-create and resume, and makes it
        // visible, before it is returned.
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /** The intent of the next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity of the given type and opens it. */
    public static <T extends Activity> T follow(Class<T> type) {
        // A one-element array lets the lambda pass the found intent out, since a lambda can only
        // capture effectively final locals.
        final Intent[] started = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            Intent intent = nextStarted();
            // Intents for other activities, or without a component, are consumed and skipped, so a
            // later follow or nextStarted never sees them.
            while (intent != null && (intent.getComponent() == null
                    || !type.getName().equals(intent.getComponent().getClassName()))) {
                intent = nextStarted();
            }
            started[0] = intent;
            return intent != null;
        });
        return open(type, started[0]);
    }

    /** Creates and starts each service the app asked to start (HeartService). */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // The component's class name chooses the service class. create followed by
            // startCommand with flags 0 and start id 1 runs it the way a start request would.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
        }
    }

    /** Logs in through the login screen and opens the board the app starts, with its heartbeat running. */
    public static MainActivity loginToMain(String user, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_name)).setText(user);
        ((EditText) login.findViewById(R.id.login_pswd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        MainActivity main = follow(MainActivity.class);
        runStartedServices();
        return main;
    }

    /**
     * setAccessible allows private fields to be written, and passing null as the target works only
     * because these fields are static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
