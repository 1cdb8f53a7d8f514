/*
 * Takes an OTP from the text box, either when the button is tapped or when the keyboard's Done
 * action is used. otpVerification checks the length, and getOTPData posts the code while showing a
 * blocking progress dialog. processFinish decrypts the reply and passes it to parseResult, which
 * on success saves the reply fields and the login flag, calls UpdateGCMID and opens MenuActivity.
 * Both submit paths set the verifyotp and tkn fields before validation, because the request
 * methods read those fields later instead of taking parameters.
 */
package com.lorretec.cloudacademy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorretec.cloudacademy.Classes.Constant;
import com.lorretec.cloudacademy.Classes.Utilities;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.utilities.StringContainer;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP screen: it checks that the code has exactly 4 characters and sends it encrypted along with
 * the stored user_id. On success it marks the user as logged in, sends the token and opens
 * MenuActivity.
 */
public class VerifyOTPActivity extends Activity implements VolleyResponseInterface, StringContainer {
    EditText edt_otp;
    Button btn_next;
    /**
     * verifyotp and tkn are refreshed on each submit. userID is read once in onCreate and is an
     * empty string when login_pref has no user_id.
     */
    String verifyotp, tkn, userID;
    Utilities utilities;
    /**
     * Holds a non-cancelable ProgressDialog, so the user cannot dismiss it while the request is
     * pending; processFinish dismisses it when the "Verifyotp" reply arrives.
     */
    AlertDialog progressDialog;
    public static final String LOGIN_PREF = "login_pref";
    /**
     * Used only by the button listener: a tap within 1000 ms of the last accepted tap is ignored.
     * For example, taps at 2000 and 2600 ms let only the first through. The keyboard Done path has
     * no such guard.
     */
    public long bLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);
        utilities = new Utilities(getApplicationContext());
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        edt_otp = (EditText) findViewById(R.id.edt_otp);
        btn_next = (Button) findViewById(R.id.btn_next);
        SharedPreferences sharedPreferences = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE);
        userID = sharedPreferences.getString("user_id", "");
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                verifyotp = edt_otp.getText().toString().trim();
                // The token is captured at submit time and is sent later by UpdateGCMID after a
                // successful verification.
                tkn = FirebaseInstanceId.getInstance().getToken();
                if (otpVerification()) {
                    getOTPData();
                }
            }
        });
        edt_otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is consumed by returning true; any other action returns
                // false so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    verifyotp = edt_otp.getText().toString().trim();
                    tkn = FirebaseInstanceId.getInstance().getToken();
                    if (otpVerification()) {
                        getOTPData();
                    }
                    return true;
                }
                return false;

            }
        });
    }

    /**
     * The OTP and userID are encrypted separately. With no network only a toast is shown, and the
     * progress dialog is never opened.
     */
    private void getOTPData() {
        try {
            if (utilities.isNetworkConnectionAvailable()) {
                progressDialog.show();
                Map<String, String> params = new HashMap<String, String>();
                params.put("otp", EncryptDecrypt.aesEnc_CBC(verifyotp));
                params.put("user_id", EncryptDecrypt.aesEnc_CBC(userID));
                VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(this);
                volleyRequestHandler.volleyResponseInterface = this;
                // The reply arrives in processFinish with the tag "Verifyotp".
                volleyRequestHandler.StringRequest(this, Constant.BASE_URL + "/api/Admin/Verifyotp", "Verifyotp", params);
            } else {
                Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void processFinish(String output, String strValue) {
        // Only "Verifyotp" replies are handled, so the "ChangeFcmId" reply to UpdateGCMID's
        // request is ignored here.
        if (strValue.equalsIgnoreCase("Verifyotp")) {
            progressDialog.dismiss();

            if (output != null) {
                // Quotes are stripped before decryption so that a ciphertext delivered as a JSON
                // string literal decrypts correctly.
                output = output.replace("\"", "");
                String decResponse = EncryptDecrypt.aesDec_CBC(output);
                try {
                    // A JSON parse failure closes the dialog with the error toast.
                    parseResult(decResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * status is compared exactly and case-sensitively: "true" logs the user in, "false" shows the
     * server's message, and any other value shows "Invalid OTP". A missing status key throws
     * JSONException, which processFinish turns into the error toast.
     */
    private void parseResult(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        String status = jsonObject.getString("status");
        if (status.equals("true")) {
            // optString returns an empty string for a missing key, so message and data are stored
            // as "" rather than failing.
            String message = jsonObject.optString("message");
            String data = jsonObject.optString("data");
            SharedPreferences sharedPreferences = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("status", status);
            editor.putString("message", message);
            editor.putString("data", data);
            // SplashActivity reads this flag on the next launch to skip LoginActivity.
            editor.putBoolean("isUserLogedIn", true);
            editor.apply();
            // The token update request is sent before navigating away; nothing waits for its
            // reply.
            UpdateGCMID();
            Intent verify = new Intent(this, MenuActivity.class);
            // NEW_TASK together with CLEAR_TOP, followed by finish(), keeps the OTP screen from
            // staying on the back stack under MenuActivity.
            verify.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            verify.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(verify);
            finish();
        } else if (status.equals("false")) {
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Invalid OTP", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the encrypted userID and the token captured at submit; with no network it shows a
     * toast and does not retry.
     */
    private void UpdateGCMID() {
        try {
            if (utilities.isNetworkConnectionAvailable()) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", EncryptDecrypt.aesEnc_CBC(userID));
                params.put("gcmid", EncryptDecrypt.aesEnc_CBC(tkn));
                VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(this);
                volleyRequestHandler.volleyResponseInterface = this;
                volleyRequestHandler.StringRequest(this, Constant.BASE_URL + "/api/Admin/ChangeFcmId", "ChangeFcmId", params);
            } else {
                Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts LoginActivity before super finishes this activity, so Back returns to the login
        // screen.
        Intent b = new Intent(this, LoginActivity.class);
        startActivity(b);
        super.onBackPressed();
    }


    /* Otp Validation*/
    public boolean otpVerification() {
        // The input is checked after trimming and must be exactly 4 characters: "12345" fails the
        // length check, and " 1234 " passes as "1234".
        if (this.verifyotp.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.otp_required), Toast.LENGTH_SHORT).show();
            return false;
        } else if (this.verifyotp.length() != 4) {
            Toast.makeText(getApplicationContext(), getString(R.string.otplengthvalidate), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }
}
