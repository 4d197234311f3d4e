package com.tms.sdk.api;

import org.json.JSONObject;

/**
 * Stand-in for the push SDK (a push-server client that can't be had): holds the callback type its
 * requests answer through.
 */
public class APIManager {

    /** The push server's answer: a result code ("000" is success) and the response body. */
    public interface APICallback {
        void response(String code, JSONObject json);
    }
}
