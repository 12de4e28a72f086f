package com.drararex.aayurved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import preferences.PrefsHelper;

import university.ApiServer;

/**
 * Runs the app against the stub API server in stubs/, started once and reloaded from its data file
 * before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    static ApiServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new ApiServer("stubs/data.json", System.getProperty("javax.net.ssl.trustStore"),
                    System.getProperty("javax.net.ssl.trustStorePassword"));
        } else {
            server.load();
        }
    }

    /** Idles the main looper until the condition holds, failing after 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Asserts that from started an activity of the given class, and starts it as the app would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Makes the server answer every request with an error that holds no result. */
    static void failServer() {
        server.data = new JSONObject();
    }

    /** Opens each screen with the intent while the server fails, and waits until its progress closes. */
    @SafeVarargs
    static void assertProgressClosesOnFailure(Intent intent, Class<? extends Activity>... screens)
            throws InterruptedException {
        failServer();
        for (Class<? extends Activity> screen : screens) {
            Robolectric.buildActivity(screen, intent).setup();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
        }
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Stores a login as Login does: the enrollment number and photo, then other keys and values. */
    static void storeLogin(String enrollmentNo, String... keysAndValues) {
        Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.put(app, "Login_Status", "true");
        PrefsHelper.put(app, "enrollmentno", enrollmentNo);
        PrefsHelper.put(app, "PhotoPath", "https://university.example/photos/" + enrollmentNo + ".png");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            PrefsHelper.put(app, keysAndValues[i], keysAndValues[i + 1]);
        }
    }

    /** The screen's list, once its reply has filled it. */
    static ListView loadedList(Activity screen) throws InterruptedException {
        ListView list = screen.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String rowText(ListView list, int position, int id) {
        return text(list.getAdapter().getView(position, null, list), id);
    }
}
