/*
 * Base for the Robolectric screen tests, which run the app against a local SimapelServer. Before
 * each test it makes sure one server runs on a free local port, resets it, and points the app at
 * it through the simapel.url system property. The helpers drive the app as a user would: sign in
 * through LoginActivity, build MainActivity from the intent the login starts, then click a button
 * in an event row to open another screen. waitFor idles the main looper in 10 ms steps so that
 * answers from the server reach the screens.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import simapel.SimapelServer;

/** Runs the app against the stand-in server of stubs/, reset before each test; a test may stop it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static SimapelServer server;
    static int port;
    Application app;

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // Binding port 0 makes the system pick a free port. The socket closes at the end of
            // the try, before SimapelServer binds that port.
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
            }
            server = new SimapelServer(port);
            // The property is set only when the server is first made. The assertEquals at the end
            // of this method checks that Config.baseUrl reads this same URL.
            System.setProperty("simapel.url", "http://127.0.0.1:" + port + "/simapel/");
        }
        // A test may have stopped the server. Restarting it rather than making a new one keeps the
        // port, and so the URL the app already holds.
        if (!server.isAlive()) server.start();
        // Runs before every test, including the first, so each test sees the server as reset
        // leaves it and not as an earlier test left it.
        server.reset();
        assertEquals("http://127.0.0.1:" + port + "/simapel/", Config.baseUrl);
    }

    /** Idles the main looper until the condition holds, while the answer is on its way. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms looper time plus a 10 ms sleep, so about 5 seconds before
        // fail. The sleep gives threads off the main looper real time to finish. The condition is
        // checked only after an idle, so a condition that already holds still costs one round.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The intent that the app starts next, once it has started one. */
    Intent nextStarted() throws InterruptedException {
        // Peeking while waiting leaves the intent in place. getNextStartedActivity then removes
        // it, so each started intent is returned only once.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Throws ClassCastException when the id names a view that is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** LoginActivity as the launcher starts it, with the given pair sent. */
    LoginActivity login(String user, String pass) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built from the launcher intent, the same intent the launcher would send.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        type(login, R.id.username, user);
        type(login, R.id.password, pass);
        // The click returns before the server answers. Callers wait for the result through
        // nextStarted or a toast.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** The home screen that signing in opens, with its events listed. */
    MainActivity home() throws InterruptedException {
        // The server signs in this pair, as LoginActivityTest checks.
        login("petugas", "rahasia");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        // Waits for at least one event row, which proves the list has loaded.
        waitFor(() -> rows(main).getAdapter().getItemCount() > 0);
        return main;
    }

    /** The screen that a button of the home screen's first event opens. */
    <T extends Activity> T fromEvent(MainActivity home, Class<T> screen, int button) throws InterruptedException {
        // Row 0 is the first event. The button id chooses which screen opens.
        row(rows(home), 0).findViewById(button).performClick();
        return Robolectric.buildActivity(screen, nextStarted()).setup().get();
    }

    static RecyclerView rows(Activity activity) {
        return activity.findViewById(R.id.data);
    }

    static View row(RecyclerView rows, int position) {
        // Measuring and laying out the list at 1080 by 4000 pixels binds its rows, so
        // findViewHolderForAdapterPosition has a holder to return. For a position that was not
        // laid out it returns null, and reading itemView then throws.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A JPEG photo of the given size. */
    File photo(String name, int width, int height) throws IOException {
        // Uses the app's external files folder. FileOutputStream truncates a file that already
        // exists under that name.
        File file = new File(app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            jpeg(out, width, height);
        }
        return file;
    }

    static void jpeg(OutputStream out, int width, int height) {
        // The bitmap is blank, so only the size matters. It is written as a JPEG at quality 90.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
}
