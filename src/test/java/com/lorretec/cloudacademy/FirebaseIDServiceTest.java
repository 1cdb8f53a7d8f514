/*
 * Checks that a token refresh sends the current token for the user stored in login_pref, by
 * waiting until the test server records it as user 102's gcmid.
 */
package com.lorretec.cloudacademy;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * J14: a new token reaches the server for the stored user.
 */
public class FirebaseIDServiceTest extends AppTest {
    @Test
    public void tokenRefreshSendsTheTokenForTheStoredUser() throws Exception {
        login("assistant@school.test", "102");
        // Cleared so that the id can't come from a MenuActivity opened in an earlier test.
        MenuActivity.userID = null;
        Robolectric.setupService(FirebaseIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> user("102").get("gcmid").getAsString().equals(token));
    }
}
