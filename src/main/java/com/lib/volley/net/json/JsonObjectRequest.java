package com.lib.volley.net.json;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json request. will read data as json object
 */
public class JsonObjectRequest extends FormRequest<JSONObject> {

    /**
     * The default body type; a type given to setBodyContentType, such as a task's form type, takes its place.
     */
    private static final String JSON_CONTENT_TYPE = String.format("application/json; charset=%s", "utf-8");

    @Override
    protected JSONObject parseBody(String str) throws JSONException {
        return parseJson(str);
    }

    public JsonObjectRequest(int method, String url, String body, Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
        setBodyContentType(JSON_CONTENT_TYPE);
    }

    protected JSONObject parseJson(String str) throws JSONException {
        // Input that is not a JSON object, such as an array or empty text, throws JSONException
        // and is reported as a ParseError.
        return new JSONObject(str);
    }
}
