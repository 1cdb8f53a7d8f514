/*
 * Tells whether the device has a connected network, so that screens can check before sending a
 * request.
 */
package com.lorretec.cloudacademy.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utilities {
    Context context;

    /**
     * The context is used only to reach the connectivity service; LoginActivity passes the
     * application context.
     */
    public Utilities(Context context) {
        this.context = context;
    }

    /**
     * True when the ConnectivityManager reports an active, connected network.
     */
    public boolean isNetworkConnectionAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo can return null, so the null check must come first.
        return networkInfo != null && networkInfo.isConnected();
    }
}
