/*
 * Login screen flow: a tap trims the email and refuses an empty one; otherwise getLoginData checks
 * the network, shows the blocking dialog and posts the encrypted email under the tag "Login".
 * processFinish dismisses the dialog for that tag, treats a null reply as an error and passes the
 * decrypted text to parseResult. parseResult branches on status. On "true" it writes the returned
 * id and the typed email to login_pref before it starts the next screen and closes this one.
 */
package com.lorretec.cloudacademy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorretec.cloudacademy.Classes.Constant;
import com.lorretec.cloudacademy.Classes.Utilities;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen: it sends the email encrypted to the web API, which mails a one-time code. On
 * success it stores user_id and email in login_pref and opens VerifyOTPActivity.
 */
public class LoginActivity extends Activity implements VolleyResponseInterface {
    EditText edt_email;
    Button btn_login;
    /**
     * Kept from the tap until the reply, so the email stored on success is the same trimmed text
     * that was sent.
     */
    String email;
    Utilities utilities;
    AlertDialog progressDialog;
    public static final String LOGIN_PREF = "login_pref";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // The application context is enough here, because Utilities uses it only to reach the
        // connectivity service.
        utilities = new Utilities(getApplicationContext());
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        edt_email = (EditText) findViewById(R.id.edt_email);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = edt_email.getText().toString().trim();
                if (email.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.email_required), Toast.LENGTH_SHORT).show();
                } else {
                    getLoginData();
                }
            }
        });
    }

    private void getLoginData() {
        // Without a network the dialog is never shown, so no dismiss is needed on this path.
        if (utilities.isNetworkConnectionAvailable()) {
            progressDialog.show();
            Map<String, String> params = new HashMap<String, String>();
            params.put("email", EncryptDecrypt.aesEnc_CBC(email));
            VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(this);
            volleyRequestHandler.volleyResponseInterface = this;
            volleyRequestHandler.StringRequest(this, Constant.BASE_URL + "/api/Admin/Login", "Login", params);
        } else {
            Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void processFinish(String output, String strValue) {
        if (strValue.equalsIgnoreCase("Login")) {
            progressDialog.dismiss();
            // VolleyRequestHandler passes null when the request failed.
            if (output != null) {
                try {
                    // Quote marks are stripped before decryption. If the text isn't valid cipher
                    // text, aesDec_CBC yields "" and new JSONObject throws JSONException, which is
                    // caught here.
                    parseResult(EncryptDecrypt.aesDec_CBC(output.replace("\"", "")));
                } catch (JSONException e) {
                    Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void parseResult(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        String status = jsonObject.getString("status");
        if (status.equals("true")) {
            SharedPreferences.Editor editor = getSharedPreferences(LOGIN_PREF, MODE_PRIVATE).edit();
            // On success, "data" carries the user's id, for example "101", which MenuActivity
            // later reads as user_id.
            editor.putString("user_id", jsonObject.getString("data"));
            editor.putString("email", email);
            // apply writes in the background; the values are already in memory for the next
            // screen.
            editor.apply();
            startActivity(new Intent(this, VerifyOTPActivity.class));
            // Finishing takes the login screen off the back stack, so Back from the next screen
            // doesn't return here.
            finish();
        } else if (status.equals("false")) {
            Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }
    }
}
