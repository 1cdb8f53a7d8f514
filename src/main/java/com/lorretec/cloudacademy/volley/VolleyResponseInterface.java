package com.lorretec.cloudacademy.volley;

public interface VolleyResponseInterface {
    /**
     * Gets the reply body, or null when the request failed, with the tag given to the request.
     */
    void processFinish(String response, String tag);
}
