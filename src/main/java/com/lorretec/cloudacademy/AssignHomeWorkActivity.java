/*
 * Collects a homework title and description and posts them, with the stored email, session and
 * batch, to the AssignHomework endpoint, each value encrypted. A tap checks the title, then the
 * network, and then calls assignHomework. assignHomework shows the blocking dialog and sends the
 * request through VolleyRequestHandler under the tag "AssignHomework". processFinish takes the
 * reply under that tag, closes the dialog and decrypts the JSON. The screen closes only when
 * status is "true"; "false" shows the server's message and leaves the form open for another try.
 */
package com.lorretec.cloudacademy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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

import org.json.JSONObject;

/**
 * Sends a new homework for the session and batch that ViewHomeworkActivity stored in login_pref.
 * On success it closes, and ViewHomeworkActivity reloads its list in onResume.
 */
public class AssignHomeWorkActivity extends AppCompatActivity implements VolleyResponseInterface {
    EditText edt_title, edt_description;
    Button btn_assign;
    Utilities utilities;
    /**
     * Not cancelable, so the button can't be pressed again while a request is out. processFinish
     * dismisses it on every reply that carries this screen's tag.
     */
    AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.assign_homework);
        utilities = new Utilities(this);
        progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_description = (EditText) findViewById(R.id.edt_description);
        btn_assign = (Button) findViewById(R.id.btn_assign);
        btn_assign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required, and a title of spaces alone counts as empty. A blank
                // description is sent as an empty string once trimmed.
                if (edt_title.getText().toString().trim().isEmpty()) {
                    Toast.makeText(AssignHomeWorkActivity.this, getString(R.string.title_required), Toast.LENGTH_SHORT).show();
                } else if (utilities.isNetworkConnectionAvailable()) {
                    assignHomework();
                } else {
                    Toast.makeText(AssignHomeWorkActivity.this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void assignHomework() {
        progressDialog.show();
        // Values missing from login_pref default to "" and are still encrypted and sent; nothing
        // here checks that they are present.
        SharedPreferences shrPref = getSharedPreferences("login_pref", MODE_PRIVATE);
        HashMap<String, String> inputMap = new HashMap<>();
        inputMap.put("email", EncryptDecrypt.aesEnc_CBC(shrPref.getString("email", "")));
        inputMap.put("sessionID", EncryptDecrypt.aesEnc_CBC(shrPref.getString("sessionID", "")));
        inputMap.put("batchID", EncryptDecrypt.aesEnc_CBC(shrPref.getString("batchID", "")));
        inputMap.put("title", EncryptDecrypt.aesEnc_CBC(edt_title.getText().toString().trim()));
        inputMap.put("description", EncryptDecrypt.aesEnc_CBC(edt_description.getText().toString().trim()));
        VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(this);
        // Must be set before StringRequest, because the handler calls back through this field when
        // the reply arrives.
        volleyRequestHandler.volleyResponseInterface = this;
        // The tag must match the one processFinish compares, or the reply is ignored and the
        // dialog stays on screen.
        volleyRequestHandler.StringRequest(this, Constant.BASE_URL + "/api/Admin/AssignHomework", "AssignHomework", inputMap);
    }

    @Override
    public void processFinish(String response, String requestName) {
        if (requestName.equalsIgnoreCase("AssignHomework")) {
            progressDialog.dismiss();
            try {
                // Quote marks are stripped from the reply before it is decrypted. A null reply
                // makes replace throw, and a failed decryption yields "", which new JSONObject
                // rejects; the catch below handles both.
                JSONObject jsonObject = new JSONObject(EncryptDecrypt.aesDec_CBC(response.replace("\"", "")));
                String status = jsonObject.getString("status");
                // status is compared as text, so any value other than "true" or "false", including
                // a missing key, leads to the generic error.
                if (status.equals("true")) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (status.equals("false")) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // A failed request (null), an undecryptable reply or a malformed one lands here.
                Toast.makeText(this, getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
