/*
 * Sends POST requests through one app-wide Volley queue and hands each answer to the caller's
 * listener as a UTF-8 string. getInstance builds the queue on first use. The add methods differ
 * only in body and headers: form parameters, a JSON object, or a JSON object plus the cookie and
 * token headers built by loginHeaders. Utf8Request turns caching off and decodes the answer.
 * JsonBodyRequest extends it and supplies the JSON body, its content type and the headers.
 */
package com.fpt.tabletennis.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One Volley queue for the whole app. Every request is a POST and every answer reaches the
 * listener as the body decoded as UTF-8.
 */
public class VolleyUtils {
    /**
     * Created on first use by getInstance, which is synchronized so concurrent first calls still
     * build a single queue.
     */
    private static VolleyUtils instance;
    private final RequestQueue requestQueue;

    private VolleyUtils(Context context) {
        // The application context is used instead of the caller's, so the long-lived queue does
        // not keep an activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleyUtils getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyUtils(context);
        }
        return instance;
    }

    /** POST with a form-encoded body (params null: empty body). */
    public void addPostRequest(String url, final Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The anonymous subclass hands params to Volley, which form-encodes them as the body; null
        // or empty params give no body at all.
        Utf8Request request = new Utf8Request(url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        requestQueue.add(request);
    }

    /** POST with a JSON object body built from params (null: {}). */
    public void addPostRequestJsonBody(String url, Map<String, String> params,
                                       Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // Passing null headers makes JsonBodyRequest fall back to Volley's default headers.
        requestQueue.add(new JsonBodyRequest(url, toJson(params), null, listener, errorListener));
    }

    /** The same JSON body, plus the session cookie and CSRF token of the logged-in user. */
    public void addPostRequestJsonBodyWithLoginInfo(String url, String sessId, String sessName, String token,
                                                    Map<String, String> params,
                                                    Response.Listener<String> listener,
                                                    Response.ErrorListener errorListener) {
        requestQueue.add(new JsonBodyRequest(url, toJson(params), loginHeaders(sessId, sessName, token),
                listener, errorListener));
    }

    /** Like addPostRequestJsonBodyWithLoginInfo; nested maps become nested JSON objects. */
    public void addPostRequestJsonBodyWithLoginInfo1(String url, String sessId, String sessName, String token,
                                                     Map<String, Object> params,
                                                     Response.Listener<String> listener,
                                                     Response.ErrorListener errorListener) {
        requestQueue.add(new JsonBodyRequest(url, toJson(params), loginHeaders(sessId, sessName, token),
                listener, errorListener));
    }

    /**
     * Example: a map {name=Tom} gives {"name":"Tom"}, and a map under key "a" gives {"a":{...}}.
     */
    private static String toJson(Map<String, ?> params) {
        // JSONObject(Map) wraps nested maps as nested JSONObjects.
        return params == null ? "{}" : new JSONObject(params).toString();
    }

    private static Map<String, String> loginHeaders(String sessId, String sessName, String token) {
        Map<String, String> headers = new HashMap<String, String>();
        // The cookie goes out only when both id and name are present, as name=id. With all three
        // values empty the map is empty, and an empty map still replaces Volley's default headers.
        if (!TextUtils.isEmpty(sessId) && !TextUtils.isEmpty(sessName)) {
            headers.put("Cookie", sessName + "=" + sessId);
        }
        if (!TextUtils.isEmpty(token)) {
            headers.put("X-CSRF-Token", token);
        }
        return headers;
    }

    /** A POST StringRequest whose answer is always decoded as UTF-8. */
    private static class Utf8Request extends StringRequest {
        Utf8Request(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Request.Method.POST, url, listener, errorListener);
            // The answers are neither stored in nor served from Volley's cache.
            setShouldCache(false);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Decodes as UTF-8 whatever charset the response headers name, unlike StringRequest's
            // own parsing.
            String parsed = new String(response.data, StandardCharsets.UTF_8);
            // Cache headers are still parsed into the response entry, even though this request
            // does not cache.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    private static class JsonBodyRequest extends Utf8Request {
        private final String body;
        private final Map<String, String> headers;

        JsonBodyRequest(String url, String body, Map<String, String> headers,
                        Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // The JSON text from toJson is encoded as UTF-8, matching the charset declared in
            // getBodyContentType.
            return body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Requests built without login info keep Volley's default headers.
            return headers == null ? super.getHeaders() : headers;
        }
    }
}
