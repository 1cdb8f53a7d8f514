/*
 * Robolectric tests of the one-time-code screen. The send helper logs in as user 101 and builds
 * the activity on its first use only, so all sends in a test go to one screen instance. The tests
 * check four things: a right code opens the menu, stores the login flag and sends the Firebase
 * token; empty and short codes are refused on the device; a wrong code is refused by the server;
 * and the back button returns to login.
 */
package com.lorretec.cloudacademy;

import android.content.Context;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J3: the check of the one-time code.
 */
public class VerifyOTPActivityTest extends AppTest {
    VerifyOTPActivity activity;

    void send(String otp) {
        if (activity == null) {
            login("teacher@school.test", "101");
            activity = Robolectric.buildActivity(VerifyOTPActivity.class).setup().get();
        }
        ((EditText) activity.findViewById(R.id.edt_otp)).setText(otp);
        tap(activity.findViewById(R.id.btn_next));
    }

    @Test
    public void rightOtpLogsInSendsTheTokenAndOpensTheMenu() throws Exception {
        // This gives user 101 a known code in the server's otps map, so the test knows which code
        // is right.
        server.otps.put("101", "4821");
        send("4821");
        waitFor(activity::isFinishing);
        assertEquals(MenuActivity.class.getName(), startedClass());
        assertTrue(activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getBoolean("isUserLogedIn", false));
        String token = FirebaseInstanceId.getInstance().getToken();
        // The activity sends the token asynchronously, so the test polls the stored gcmid. The
        // token matches because the stub FirebaseInstanceId keeps one token for the whole process.
        waitFor(() -> user("101").get("gcmid").getAsString().equals(token));
    }

    @Test
    public void emptyShortAndWrongOtpsAreRefused() throws Exception {
        server.otps.put("101", "4821");
        send("");
        assertEquals(activity.getString(R.string.otp_required), ShadowToast.getTextOfLatestToast());
        send("482");
        assertEquals(activity.getString(R.string.otplengthvalidate), ShadowToast.getTextOfLatestToast());
        // There are exactly two toasts, one for each refused send, and neither send opened another
        // screen.
        assertEquals(2, ShadowToast.shownToastCount());

        send("1234");
        // A four-digit code passes the device checks and goes to the server, so the test waits for
        // a third toast, this time from the server's reply.
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getBoolean("isUserLogedIn", false));
        assertEquals(null, startedClass());
    }

    @Test
    public void backOpensLogin() {
        // An empty code is refused, so this send only builds the screen and leaves it open.
        send("");
        activity.onBackPressed();
        assertEquals(LoginActivity.class.getName(), startedClass());
    }
}
