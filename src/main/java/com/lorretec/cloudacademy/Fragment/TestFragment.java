/*
 * Requests the user's notifications, sending the encrypted email as soon as the fragment is
 * created, and shows each entry's message in a ListView. processFinish receives every reply,
 * decrypts it and passes it to parseResult. parseResult builds a new list of Notify objects and
 * installs a new Adapter for it. Null replies, and replies that arrive after the fragment has
 * detached, are dropped.
 */
package com.lorretec.cloudacademy.Fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lorretec.cloudacademy.Adapter;
import com.lorretec.cloudacademy.Classes.Constant;
import com.lorretec.cloudacademy.Classes.Notify;
import com.lorretec.cloudacademy.Encryption.EncryptDecrypt;
import com.lorretec.cloudacademy.R;
import com.lorretec.cloudacademy.volley.VolleyRequestHandler;
import com.lorretec.cloudacademy.volley.VolleyResponseInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment implements VolleyResponseInterface{
    Cursor cursor;
    SQLiteDatabase SQLITEDATABASE;
    ListView listView;

    /**
     * Replaced by a fresh list on each successful reply, so the ListView shows only the latest
     * response.
     */
    ArrayList<Notify> notifications;

    int flag = 0;
    int mTopValue = 5;

    final String GET_ALL_Notifications = "http://localhost:25756/api/Admin/Notification";

    public TestFragment() {
    }

    public static TestFragment newInstance() {
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Starts the request in onCreate, ahead of the view. The reply arrives through
        // processFinish.
        callWebService();
    }

    private void callWebService(){
        SharedPreferences shrPref = getContext().getSharedPreferences("login_pref", Context.MODE_PRIVATE);
        // Only the encrypted email is sent. Unlike NotificationFragment, no page number goes with
        // it.
        String email = EncryptDecrypt.aesEnc_CBC(shrPref.getString("email", ""));
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        VolleyRequestHandler volleyRequestHandler = new VolleyRequestHandler(getContext());
        volleyRequestHandler.volleyResponseInterface = this;
        // The tag Notification is passed, but processFinish here does not check it.
        volleyRequestHandler.StringRequest(getContext(), Constant.BASE_URL + "/api/Admin/Notification", "Notification", map);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        listView = (ListView)rootView.findViewById(R.id.listView1);
        notifications = new ArrayList<>();

        for (int i = 0; i < notifications.size(); i++){
            callWebService();
        }
        return rootView;
    }

    /**
     * Every request tag is handled here. A null response, or one that arrives after the fragment
     * has left its activity, is ignored without any message.
     */
    public void processFinish(String responseString, String requestTag){
        if(responseString != null && isAdded()) {
            String decResponse = EncryptDecrypt.aesDec_CBC(responseString.replace("\"", ""));
            // Only a JSONException from parsing becomes the error toast. The decrypt call sits
            // before this try.
            try {
                parseResult(decResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.msg_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void parseResult(String result) throws JSONException {
        JSONObject jObject = new JSONObject(result);
        String status = jObject.getString("status");
        if (status.equals("true")) {
            String message = jObject.getString("message");

            JSONArray array = new JSONArray(jObject.getString("data"));
            notifications = new ArrayList<Notify>();
            for (int i = 0; i < array.length(); i++) {
                // Each entry has its own try, so an entry lacking message is logged and skipped
                // while the rest are still listed.
                try {
                    String msg = array.getJSONObject(i).getString("message").toString();
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit();
                    editor.putString("status", status);
                    editor.putString("message", message);
                    editor.apply();

                    Notify notify = new Notify(msg);
                    notify.setMessage(msg);
                    notifications.add(notify);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A new Adapter is built for each reply over the fresh list, instead of notifying an
            // existing one.
            listView.setAdapter(new Adapter(getActivity(), notifications));
        } else {
            // Any status other than "true", including "false", shows a fixed Invalid toast and
            // leaves the list as it was.
            Toast.makeText(getContext(), "Invalid", Toast.LENGTH_SHORT).show();
        }
    }
}
