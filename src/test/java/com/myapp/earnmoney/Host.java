package com.myapp.earnmoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.function.BooleanSupplier;

import rewardsserver.RewardsServer;

// Test helper: a fresh rewards server stand-in on this machine, the app's https addresses sent to it with
// their paths unchanged, and a wait for Volley's answers on Robolectric's paused main looper.
class Host {

    /**
     * Port 0 lets the system pick a free port, so every call gets a new server with no accounts
     * yet.
     */
    static RewardsServer serve() throws IOException {
        RewardsServer server = new RewardsServer(0);
        // the setting that points the app's hosts at this machine; read at each connection
        System.setProperty("rewards.server", "http://127.0.0.1:" + server.port());
        map();
        return server;
    }

    // sends the app's https addresses, once for the whole run, to the address in rewards.server
    private static void map() {
        // The JDK lets the stream handler factory be set only once per JVM, and a second call
        // throws, so a JVM-wide property marks that it is set.
        if (System.getProperty("rewards.mapped") == null) {
            System.setProperty("rewards.mapped", "yes");
            // Null for every other protocol keeps the JDK's own handler, so the http address built
            // below is not routed back here.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // getFile is the path plus query; the https host and port are dropped, so the
                    // server's host and port come from the property on each connection.
                    return new URL(System.getProperty("rewards.server") + url.getFile()).openConnection();
                }
            });
        }
    }

    // points the app's hosts at a port of this machine that nothing listens on, so that each request fails
    static void down() throws IOException {
        map();
        // The socket is closed on leaving the try, so nothing listens on that port afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("rewards.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 × 20 ms, about 10 s. The sleep gives Volley's threads time, and idling runs
        // the answers they posted to the paused main looper.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // Checks again after the loop, since the last idle may have delivered the answer.
        if (!done.getAsBoolean()) {
            throw new AssertionError("no answer from the rewards server");
        }
    }

    static MainActivity home() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen counts as ready once the coin text is not empty.
        waitFor(() -> text(home, R.id.tv_coin).length() > 0);
        return home;
    }

    // taps a button of the home screen that opens another screen, and opens that screen as the app asks
    static <T extends Activity> T open(int button, Class<T> screen) throws InterruptedException {
        MainActivity home = home();
        home.findViewById(button).performClick();
        // Starts the screen with the very intent the home screen sent, so its extras carry over.
        return Robolectric.buildActivity(screen, assertStarted(home, screen)).setup().get();
    }

    static Intent assertStarted(Activity from, Class<?> screen) {
        // Runs what the click posted before reading the started activity.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return started;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // waits for the dialog that shows the server's short message
    static AlertDialog alert(String message) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        return alert;
    }
}
