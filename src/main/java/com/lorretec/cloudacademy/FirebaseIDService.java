/*
 * Sends a refreshed Firebase instance token to the app's server. When the token changes,
 * onTokenRefresh loads the saved user ID from the login_pref preferences into the static
 * MenuActivity.userID. UpdateGCMID then AES-encrypts that ID and the token and posts them to the
 * ChangeFcmId endpoint through VolleyRequestHandler. The server's reply reaches processFinish,
 * which ignores it.
 */
package com.lorretec.cloudacademy;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.lorretec.cloudacademy.Classes.Constant;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.util.HashMap;

public class FirebaseIDService extends FirebaseInstanceIdService implements VolleyResponseInterface {

    GoogleCloudMessaging gcm;
    String regId;

    String pid = "YOUR_GCM_SENDER_ID";

    String deviceid;


    String msg;

    String sender = "YOUR_GCM_SENDER_ID";

    String refreshedToken;
    RequestQueue requestQueue;

    @Override
    public void onTokenRefresh() {

        // Get updated InstanceID token.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("TOKEN: ", refreshedToken);

        // The upload reads MenuActivity.userID, so it is loaded from login_pref first.
        SharedPreferences pref = getSharedPreferences("login_pref", MODE_PRIVATE);
        // With "" as the default, a device with no saved user still gets a non-null ID, so the
        // upload below still runs with an encrypted empty ID.
        MenuActivity.userID = pref.getString("user_id", "");

        UpdateGCMID();

    }


    private void UpdateGCMID() {


        try {

            HashMap<String, String> hashMap = new HashMap<>();
            // The check matters when the static field was set elsewhere; after onTokenRefresh
            // assigns it from preferences it is non-null.
            if (MenuActivity.userID != null) {
                hashMap.put("user_id", EncryptDecrypt.aesEnc_CBC(MenuActivity.userID));
                hashMap.put("gcmid", EncryptDecrypt.aesEnc_CBC(refreshedToken));

                VolleyRequestHandler requestHandler = new VolleyRequestHandler(FirebaseIDService.this);
                // Registering this service as the listener routes the reply to processFinish with
                // the flag "ChangeFcmId".
                requestHandler.volleyResponseInterface = this;
                requestHandler.StringRequest(getApplicationContext(), Constant.BASE_URL + "/api/Admin/ChangeFcmId", "ChangeFcmId", hashMap);
            }

        } catch (Exception ex) {
            // A failure while encrypting or queuing the request is only logged, and no retry is
            // made.
            ex.printStackTrace();
        }

    }

    /**
     * Replies are ignored, so a failed upload is not detected here.
     */
    @Override
    public void processFinish(String result, String flag) {


    }
}
