/*
 * Drives MenuActivity's bottom bar against the test server. open stores a login, builds the
 * activity and selects a tab. Tests then wait for the fragment to appear or for replies to fill
 * its lists. Separate cases cover the homework image with and without a network, notification rows
 * and the empty message, the Messages list, and a reply that arrives after its tab has been left.
 */
package com.lorretec.cloudacademy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretec.cloudacademy.Fragment.ItemThreeFragment;
import com.lorretec.cloudacademy.Fragment.NotificationFragment;
import com.lorretec.cloudacademy.Fragment.TestFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J4, J5, J12 and J13: the menu's tabs.
 */
public class MenuActivityTest extends AppTest {
    MenuActivity activity;

    /**
     * Returns whatever fragment sits in frame_layout once the tab's transaction has run.
     */
    Fragment open(String email, String userId, int tab) throws InterruptedException {
        login(email, userId);
        activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(tab);
        // The fragment transaction commits asynchronously, so the looper must run before the
        // fragment can be found.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    @Test
    public void tabsShowTheirFragments() throws Exception {
        assertTrue(open("teacher@school.test", "101", R.id.navigation_notifications) instanceof NotificationFragment);
        // The static id comes from login_pref, which open wrote before building the activity.
        assertEquals("101", MenuActivity.userID);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_messages);
        // Each tab switch commits a new transaction, so the test waits for it rather than checking
        // at once.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof TestFragment);
        navigation.setSelectedItemId(R.id.navigation_home);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof ItemThreeFragment);
    }

    @Test
    public void homeworkImageOpensTheHomeworkListWhenOnline() throws Exception {
        View image = open("teacher@school.test", "101", R.id.navigation_home).getView().findViewById(R.id.img_homework);
        tap(image);
        assertEquals(ViewHomeworkActivity.class.getName(), startedClass());

        // With no active network, Utilities reports offline, so the tap must show a toast and
        // start nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(image);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, startedClass());
    }

    @Test
    public void notificationsListTheAccountsNotifications() throws Exception {
        // The registration id goes to ChangeFcmId with the stored device id as user_id, even when
        // the registration ends after the notifications have come.
        RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("IMEINO", "101").commit();
        List<Runnable> registration = new ArrayList<>();
        // AsyncTasks are collected instead of run, so the registration finishes only after the
        // notifications are listed.
        ShadowPausedAsyncTask.overrideExecutor(registration::add);
        RecyclerView list = open("teacher@school.test", "101", R.id.navigation_notifications).getView().findViewById(R.id.recyclerView);
        // The adapter count comes from the reply, and the rows are laid out later, so the test
        // waits for each in turn.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2);
        // Each row reads title, message and date, joined by texts.
        assertEquals("Holiday | The school is closed on Friday | 01/12/2026", texts(list.getChildAt(0)));
        assertEquals("Meeting | Teachers meet at 4 pm on Monday | 14/12/2026", texts(list.getChildAt(1)));
        // Lets every pending reply land before the held registration tasks run.
        settle();
        registration.forEach(Runnable::run);
        // Passes only when the registration's id has been stored as user 101's gcmid.
        waitFor(() -> user("101").get("gcmid").getAsString().startsWith("YOUR_GCM_SENDER_ID:"));
    }

    @Test
    public void noNotificationsShowTheServersMessage() throws Exception {
        // User 103 has no notifications, so the fragment shows the server's message instead of
        // rows.
        View view = open("newcomer@school.test", "103", R.id.navigation_notifications).getView();
        TextView empty = view.findViewById(R.id.textViewEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No record found", empty.getText().toString());
    }

    @Test
    public void messagesListTheNotificationsMessages() throws Exception {
        // This ListView uses the framework ListAdapter, not the project's RecyclerView adapter.
        ListView list = open("assistant@school.test", "102", R.id.navigation_messages).getView().findViewById(R.id.listView1);
        // The adapter is set only once the reply has arrived.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("The exam timetable is out", texts(adapter.getView(0, null, list)));
    }

    @Test
    public void messagesReplyAfterLeavingTheTabIsDropped() throws Exception {
        // Leaving the Messages tab before its reply arrives must not lead to any toast once the
        // reply lands.
        open("newcomer@school.test", "103", R.id.navigation_home);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_messages);
        navigation.setSelectedItemId(R.id.navigation_home);
        // Gives the pending reply time to arrive and be handled.
        settle();
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }
}
