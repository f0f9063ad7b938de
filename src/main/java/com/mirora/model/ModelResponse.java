/*
 * Holds the status code and message that every parsed answer shares; subclasses call this
 * constructor first.
 */
package com.mirora.model;

import org.json.JSONObject;

/**
 * A parsed server answer: its code (200 = ok) and optional message.
 */
public class ModelResponse {

    protected final int code;
    protected final String message;

    public ModelResponse(JSONObject json) {
        // A missing code reads as 0, so such an answer never looks like 200.
        code = json.optInt("code", 0);
        message = json.optString("msg", null);
    }

    public final int getCode() {
        return code;
    }

    public final int getResponseCode() {
        return getCode();
    }

    public final String getResponseMessage() {
        return message;
    }
}
