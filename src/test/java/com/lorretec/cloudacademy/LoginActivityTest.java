/*
 * Drives LoginActivity against the test server: a known email stores the user and opens the code
 * screen, while an empty or unknown email is refused with a toast.
 */
package com.lorretec.cloudacademy;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J2: the login with an email.
 */
public class LoginActivityTest extends AppTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh activity.
     */
    LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    void logIn(String email) {
        ((EditText) activity.findViewById(R.id.edt_email)).setText(email);
        tap(activity.findViewById(R.id.btn_login));
    }

    @Test
    public void knownEmailStoresTheUserAndOpensTheOtpScreen() throws Exception {
        // Leading and trailing spaces must be trimmed, but the mixed case must be stored exactly
        // as typed.
        logIn(" Teacher@School.test ");
        waitFor(activity::isFinishing);
        assertEquals(VerifyOTPActivity.class.getName(), startedClass());
        SharedPreferences pref = activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        assertEquals("101", pref.getString("user_id", null));
        assertEquals("Teacher@School.test", pref.getString("email", null));
        // The server must have issued a four-digit code for user 101.
        assertTrue(server.otps.get("101").matches("\\d{4}"));
    }

    @Test
    public void emptyOrUnknownEmailIsRefused() throws Exception {
        logIn("  ");
        // The empty check runs before any request, so the server has issued no code.
        assertEquals(activity.getString(R.string.email_required), ShadowToast.getTextOfLatestToast());
        assertTrue(server.otps.isEmpty());

        logIn("nobody@school.test");
        // The first toast came from the empty email, so the server's reply is the second.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("This email is not registered", ShadowToast.getTextOfLatestToast());
        assertEquals(null, startedClass());
    }
}
