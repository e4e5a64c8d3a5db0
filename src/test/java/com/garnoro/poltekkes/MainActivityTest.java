/*
 * Tests the home screen MainActivity. It shows a greeting that depends on the hour, the signed-in
 * name, and the events of the user's department. It shows the no-item view for an empty list and
 * the failed view when the server is down. Without a session it hands over to LoginActivity, and
 * the menu's logout clears the session.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

public class MainActivityTest extends AppTestBase {

    @Test
    public void homeGreetsAndListsTheEvents() throws Exception {
        MainActivity main = home();
        // The greeting follows the clock. 4 to 11 gives "Selamat Pagi", 12 to 14 "Selamat Siang",
        // 15 to 17 "Selamat Sore", and any other hour "Selamat Malam". For example, hour 14 gives
        // Siang and hour 2 gives Malam.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String greeting = hour >= 4 && hour < 12 ? "Selamat Pagi" : hour >= 12 && hour < 15 ? "Selamat Siang"
                : hour >= 15 && hour < 18 ? "Selamat Sore" : "Selamat Malam";
        assertEquals(greeting, text(main, R.id.welcome));
        assertEquals("Budi Santoso", text(main, R.id.username));
        // The server lists two events for this user's department.
        assertEquals(2, rows(main).getAdapter().getItemCount());
        View first = row(rows(main), 0);
        assertEquals("Apel Pagi Senin", text(first, R.id.nama));
        assertEquals("07:00 - 07:30", text(first, R.id.waktu));
        assertEquals(View.GONE, main.findViewById(R.id.lyt_no_item_home).getVisibility());
    }

    @Test
    public void noEventsShowsTheNoItemViewAndNoServerTheFailedView() throws Exception {
        // This account's list comes back empty, so the no-item view shows and the failed view
        // stays hidden.
        login("umum", "rahasia");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted()).setup().get();
        waitFor(() -> main.findViewById(R.id.lyt_no_item_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.lyt_failed_home).getVisibility());

        server.stop();
        // Built with no intent, but the session from the sign-in above is still stored, so this
        // activity fetches. With the server stopped, only the failed view shows.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> offline.findViewById(R.id.lyt_failed_home).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, offline.findViewById(R.id.lyt_no_item_home).getVisibility());
    }

    @Test
    public void withoutSessionHandsOverToLogin() throws Exception {
        // This test signs in nowhere, so no session is stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The list never got an adapter, because the screen handed over before loading.
        assertNull(rows(main).getAdapter());
    }

    @Test
    public void signOutClearsTheSessionAndOpensLogin() throws Exception {
        MainActivity main = home();
        // Chooses logout in the options menu.
        shadowOf(main).clickMenuItem(R.id.logout);
        assertFalse(new Preferences(app).isLogin());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
