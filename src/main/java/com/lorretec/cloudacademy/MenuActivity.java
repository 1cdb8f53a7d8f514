/*
 * Shows the logged-in menu. onCreate copies the stored user id into a static field and wires the
 * bottom bar. Each tab selection replaces whatever fragment is in frame_layout with a new
 * instance. Home is shown at first launch only; after a recreate the fragment manager brings back
 * the fragment that was showing.
 */
package com.lorretec.cloudacademy;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.lorretec.cloudacademy.Fragment.ItemThreeFragment;
import com.lorretec.cloudacademy.Fragment.NotificationFragment;
import com.lorretec.cloudacademy.Fragment.TestFragment;

/**
 * The menu: a bottom bar whose Home, Notifications and Messages tabs show their fragments.
 */
public class MenuActivity extends AppCompatActivity {
    /**
     * The logged-in user's id from login_pref; FirebaseIDService sends it with a new token.
     */
    public static String userID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // Static, so code without a reference to this activity can read the id; it is "" when
        // login_pref has no user_id.
        userID = getSharedPreferences("login_pref", MODE_PRIVATE).getString("user_id", "");
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Returning true marks the tapped item as selected; any other id returns false and
                // leaves the selection as it was.
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        showFragment(ItemThreeFragment.newInstance());
                        return true;
                    case R.id.navigation_notifications:
                        showFragment(NotificationFragment.newInstance());
                        return true;
                    case R.id.navigation_messages:
                        showFragment(TestFragment.newInstance());
                        return true;
                }
                return false;
            }
        });
        // A restored instance already has its fragment back, and replacing it here would discard
        // the one the user was on.
        if (savedInstanceState == null) {
            showFragment(ItemThreeFragment.newInstance());
        }
    }

    private void showFragment(Fragment fragment) {
        // No back stack is kept, so Back leaves the activity rather than stepping through tabs.
        // commit runs later on the main looper, not immediately.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragment).commit();
    }
}
