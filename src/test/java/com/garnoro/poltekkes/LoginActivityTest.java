/*
 * Covers LoginActivity. An accepted pair stores the session in Preferences, opens MainActivity and
 * finishes the login screen. A stored session skips straight to MainActivity. A refused pair,
 * empty fields and a server that cannot be reached each end in their own toast, and the user is
 * not signed in.
 */
package com.garnoro.poltekkes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    @Test
    public void signInStoresTheSessionAndOpensHome() throws Exception {
        LoginActivity login = login("petugas", "rahasia");
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        Preferences pref = new Preferences(app);
        assertTrue(pref.isLogin());
        assertEquals("Budi Santoso", pref.getNama());
        assertEquals("1", pref.getIdDept());
        assertEquals("Jurusan Keperawatan", pref.getDepartemen());
        // The session token that the server issues is 36 characters long.
        assertEquals(36, pref.getSession().length());
    }

    @Test
    public void storedSessionSkipsToHome() {
        new Preferences(app).setLogin(true, "1", "Budi Santoso", "token", "Jurusan Keperawatan");
        // Read right after setup with no waitFor, so the handover to MainActivity already happens
        // while the activity is created.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void refusedEmptyAndUnreachableEachShowTheirToast() throws Exception {
        LoginActivity login = login("petugas", "salah");
        waitFor(() -> "Username/ password salah, silahkan coba kembali".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        login("", "");
        // Checked with no wait: empty fields are turned down before any request is made.
        assertEquals("Masukkan username dan password anda", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the next sign-in request fails to connect.
        server.stop();
        login("petugas", "rahasia");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Maaf! anda sedang tidak terhubung"));
        // Nothing was started and no session was stored.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(new Preferences(app).isLogin());
    }
}
