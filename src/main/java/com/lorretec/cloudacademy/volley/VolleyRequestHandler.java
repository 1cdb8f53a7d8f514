package com.lorretec.cloudacademy.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Posts a form to the web API and hands the reply body, or null on failure, to
 * volleyResponseInterface together with the caller's own tag object. Each request has its own
 * queue, stopped once the reply is handed on.
 */
public class VolleyRequestHandler {
    public VolleyResponseInterface volleyResponseInterface;
    RequestQueue requestQueue;

    public VolleyRequestHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public void StringRequest(Context context, String url, final String tag, final Map<String, String> params) {
        StringRequest volleyStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String response) {
                requestQueue.stop();
                volleyResponseInterface.processFinish(response, tag);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                requestQueue.stop();
                volleyResponseInterface.processFinish(null, tag);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        volleyStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        requestQueue.add(volleyStringRequest);
    }
}
