/*
 * Loads the signed-in user's notifications from the server into a RecyclerView, and also registers
 * the device with GCM and reports the registration id. onCreateView stores the device id in the
 * login preferences, starts GCM registration on a background task, and posts the encrypted email
 * to the notification endpoint while a modal progress dialog shows. VolleyRequestHandler calls
 * processFinish back, which dismisses the dialog, strips quotes, decrypts the body and hands it to
 * parseResult. parseResult fills the notifications list the adapter already holds. When
 * registration succeeds, UpdateGCMID posts the encrypted id and the stored device id on its own
 * request queue.
 */
package com.lorretec.cloudacademy.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.lorretec.cloudacademy.Classes.Constant;
import com.lorretec.cloudacademy.Classes.Notify;
import com.lorretec.cloudacademy.Classes.Utilities;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.Notification.GcmMessageHandler;
import com.lorretec.cloudacademy.R;
import com.lorretec.cloudacademy.utilities.StringContainer;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends Fragment implements VolleyResponseInterface, StringContainer {
    Context context;
    AlertDialog progressDialog;
    Utilities utilities;
    /**
     * Backing list shared with mListadapter. parseResult appends to it in place and then notifies
     * the adapter, so the list object must stay the same once the adapter is built.
     */
    ArrayList<Notify> notifications;
    RequestQueue requestQueue;
    private RecyclerView mRecyclerView;
    private TextView mTextViewEmpty;
    private ProgressBar mProgressBarLoading;
    LinearLayoutManager linearLayoutManager;
    private ListAdapter mListadapter;
    /**
     * The login_pref store. It holds the email sent with each request, and IMEINO, the device id
     * that getIMEI writes and that is read when the GCM id is posted.
     */
    SharedPreferences shrPref;

    GoogleCloudMessaging gcm;
    /**
     * Set by the background task: regId only on a successful registration, and msg to the id or,
     * on failure, to the error text. UpdateGCMID sends msg, which equals the id whenever regId is
     * set.
     */
    String regId;
    String msg;
    String sender = "YOUR_GCM_SENDER_ID";

    public NotificationFragment() {
    }

    public static NotificationFragment newInstance() {
        NotificationFragment fragment = new NotificationFragment();
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        utilities = new Utilities(getContext());
        notifications = new ArrayList<>();
        shrPref = getContext().getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mTextViewEmpty = (TextView) view.findViewById(R.id.textViewEmpty);
        // Not cancelable, so it stays up until processFinish dismisses it for the Notification
        // tag.
        progressDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        // The registration id is sent to ChangeFcmId once getRegId has it.
        getRegId();

        // Runs on the main thread before any onPostExecute of getRegId can run there, so IMEINO is
        // already in the preferences when UpdateGCMID reads it.
        try {
            getIMEI(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GcmMessageHandler mGcmMessageHandler = new GcmMessageHandler();

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Built before callWebService, so the adapter already holds the list that the reply fills.
        mListadapter = new ListAdapter(getContext(), notifications);
        mRecyclerView.setAdapter(mListadapter);

        callWebService();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void getRegId(){
        // Registers with GCM off the main thread
        try {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // The GoogleCloudMessaging instance is created once and reused by later
                        // registrations on this fragment.
                        if (gcm == null) {
                            gcm = GoogleCloudMessaging.getInstance(getContext());
                        }
                        regId = gcm.register(sender);
                        msg = regId;

                        Log.i("GCM", msg);
                    } catch (IOException ex) {
                        // On failure, msg carries this error text instead of an id, and nothing
                        // is sent.
                        msg = "Error :" + ex.getMessage();
                    }
                    return msg;
                }

                @Override
                protected void onPostExecute(String msg) {
                    // getString needs the fragment attached, so a registration that finishes after
                    // the fragment leaves its activity posts nothing. After a failure regId stays
                    // null, which also skips the post.
                    if (regId != null && isAdded()) {
                        UpdateGCMID(getString(R.string.ws_ulr_ChangeFcmId));
                    }
                }
            }.execute(null, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getIMEI(NotificationFragment resultListener) {
        try {
            TelephonyManager mgr = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE nothing is stored, and the id sent later falls back to any
            // earlier IMEINO or to the default given at the read.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                SharedPreferences.Editor editor = shrPref.edit();
                editor.putString("IMEINO", mgr.getDeviceId());
                // apply updates the in-memory preferences at once and writes to disk later, so the
                // read in getParams sees the value.
                editor.apply();
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void UpdateGCMID(String URL){
        if(this.utilities.isNetworkConnectionAvailable()) {
            // Each call makes its own queue. Both listeners stop it after the single reply or
            // error, which ends its dispatcher threads. The response body is not used.
            this.requestQueue = Volley.newRequestQueue(getContext());
            StringRequest volleyStringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                public void onResponse(String response) {
                    requestQueue.stop();
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    requestQueue.stop();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("gcmid", EncryptDecrypt.aesEnc_CBC(msg));
                    params.put("user_id", EncryptDecrypt.aesEnc_CBC(shrPref.getString("IMEINO", "")));
                    return params;
                }
            };
            // 50000 ms timeout with Volley's default retry count. Volley grows the timeout by
            // timeout times the multiplier, so with 1.0 a retry waits 100000 ms.
            volleyStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
            requestQueue.add(volleyStringRequest);
        }else {
            Toast.makeText(getContext(), getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show();
        }
    }
    private void callWebService(){
        if(this.utilities.isNetworkConnectionAvailable()){
            // Shown before the request and blocks the screen until processFinish dismisses it.
            // Without a network no dialog appears and only the toast shows.
            progressDialog.show();
            SharedPreferences shrPref = getContext().getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            String email = EncryptDecrypt.aesEnc_CBC(shrPref.getString("email", ""));
            Map<String, String> map = new HashMap<>();
            map.put("email", email);
            // Only the first page is requested (pageNo 0, encrypted like the email).
            map.put("pageNo", EncryptDecrypt.aesEnc_CBC("0"));
            System.out.println("I/P Notification=" + new Gson().toJson(map));
            VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(getContext());
            volleyRequestHandler.volleyResponseInterface = this;
            // The tag Notification routes the reply back to the matching branch of processFinish.
            volleyRequestHandler.StringRequest(getContext(), Constant.BASE_URL + "/api/Admin/Notification", "Notification", map);
        }else{
            Toast.makeText(getContext(), getString(R.string.msg_no_internet),
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void processFinish(String responseString, String requestTag){
        // Replies with any other tag are ignored.
        if(requestTag.equalsIgnoreCase("Notification")){
            progressDialog.dismiss();
            try {
                System.out.println("O/P Notification=" + responseString);
                if (responseString != null) {
                    // Every double quote is stripped first, so a body like "abc" reaches
                    // aesDec_CBC as abc. The decrypted text is the JSON that parseResult reads.
                    String decResponse = EncryptDecrypt.aesDec_CBC(responseString.replace("\"", ""));
                    System.out.println("O/P Notification responseString=" + decResponse);
                    parseResult(decResponse);
                } else {
                    Toast.makeText(getContext(), getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex ){
                // A reply that fails to decrypt or parse shows the error toast, unless the
                // fragment has left its activity.
                if (isAdded()) {
                    Toast.makeText(getContext(), getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the decrypted JSON, which has status, message and data. Status "true" appends one
     * Notify per data entry and refreshes the list. "false" shows the server's message in the
     * empty view, and any other value shows the error toast. A JSONException from a missing key
     * propagates to processFinish.
     */
    private void parseResult(String result) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        String status = jObject.getString("status");
        if (status.equals("true")) {
            String message = jObject.getString("message");

            // data is read as a string and then parsed, so the array is accepted whether it is
            // sent as a JSON array or as a string holding one.
            JSONArray array = new JSONArray(jObject.getString("data"));
            for (int i = 0; i < array.length(); i++) {
                String msg = array.getJSONObject(i).getString("message").toString();
                // The top-level status and message are saved to login_pref. Each entry repeats the
                // write with the same values.
                SharedPreferences.Editor editor = getContext().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit();
                editor.putString("status", status);
                editor.putString("message", message);
                editor.apply();

                Notify notify = new Notify(msg);
                notify.setMessage(msg);
                String createdDate = array.getJSONObject(i).getString("created_date");
                try
                {
                    // Example: "03/14/2020" becomes "14/03/2020". A date that does not parse
                    // leaves created_date unset, and the entry is still added.
                    SimpleDateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy");
                    SimpleDateFormat targetFormat   = new SimpleDateFormat("dd/MM/yyyy");
                    notify.setCreated_date(targetFormat.format(originalFormat.parse(createdDate)));
                }catch (Exception ex){}
                // getString throws when a key is missing. That ends the loop, and the exception is
                // caught in processFinish, which shows the error toast.
                notify.setTitle(array.getJSONObject(i).getString("title").toString());
                notify.setCategory(array.getJSONObject(i).getString("category").toString());
                notify.setImagepath(array.getJSONObject(i).getString("imagepath").toString());
                notifications.add(notify);
            }
            refreshAdapter();
        }else if(status.equals("false")){
            mTextViewEmpty.setVisibility(View.VISIBLE);
            mTextViewEmpty.setText(jObject.getString("message"));
        } else {
            Toast.makeText(getActivity(), getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
        }
    }

    public void refreshAdapter()
    {
        // The adapter already references notifications, so a notify is enough and no new adapter
        // is needed.
        mListadapter.notifyDataSetChanged();
    }
}
