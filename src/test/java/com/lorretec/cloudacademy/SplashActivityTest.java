/*
 * Exercises SplashActivity's version check against the test server. setVersions changes the
 * server's current and lowest versions, and load restores them before each test. Up to date opens
 * login or menu according to a stored flag. (3, 1) brings an optional update dialog and (3, 3) a
 * mandatory one. (1, 1) brings the server's failure message, and no network or no server brings a
 * toast.
 */
package com.lorretec.cloudacademy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: the version check of the splash screen.
 */
public class SplashActivityTest extends AppTest {
    SplashActivity splash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Waits for the dialog, because it appears only after the server's reply.
     */
    AlertDialog dialog() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    void setVersions(int current, int lowest) {
        server.data.addProperty("currentVersion", current);
        server.data.addProperty("lowestVersion", lowest);
    }

    @Test
    public void upToDateOpensLoginOrMenu() throws Exception {
        SplashActivity activity = splash();
        // The splash layout shows only the app name.
        assertEquals("Cloud Academy", texts(activity.findViewById(android.R.id.content)));
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), startedClass());

        // With this flag set, a second splash must open the menu instead of login.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("isUserLogedIn", true).commit();
        waitFor(splash()::isFinishing);
        assertEquals(MenuActivity.class.getName(), startedClass());
    }

    @Test
    public void optionalUpdateOpensTheLinkOrGoesOn() throws Exception {
        setVersions(3, 1);
        SplashActivity activity = splash();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.update_available_msg), shadowOf(dialog).getMessage());
        // The positive button must open the app's store page.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent link = started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.lorretec.cloudacademy", link.getDataString());

        // A second check is started, and the old dialog is cleared before its reply can land, so
        // dialog() waits for the new one.
        activity.checkVersion();
        ShadowAlertDialog.reset();
        // Declining an optional update continues to login.
        tap(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        waitFor(activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void mandatoryUpdateNoClosesTheApp() throws Exception {
        setVersions(3, 3);
        SplashActivity activity = splash();
        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.compulsary_update_available_msg), shadowOf(dialog).getMessage());
        // Declining a mandatory update must close the splash without starting anything.
        tap(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.isFinishing());
        assertEquals(null, started());
    }

    @Test
    public void failShowsTheServerMessage() throws Exception {
        setVersions(1, 1);
        splash();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Version 2 is not known", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noNetworkOrNoReplyShowsAToast() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed before setup, so the first check fails at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity activity = splash();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        // The server is stopped so the request fails; finally restarts it for later tests.
        server.stop();
        try {
            activity.checkVersion();
            // The flag is cleared when the call ends, whether it succeeded or failed.
            waitFor(() -> !activity.flagWSCallStatus);
            assertEquals(activity.getString(R.string.msg_error), ShadowToast.getTextOfLatestToast());
        } finally {
            server.start();
        }
    }
}
