package com.mobile.astrotel.telemoney.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * A request whose answer is read as text. Its body is the form of params (Volley's default), or
 * what a caller's getBody override gives; the JSONObject is not sent.
 */
public class CustomRequest extends Request<String> {

    private final Map<String, String> params;
    private final Response.Listener<String> listener;

    public CustomRequest(Map<String, String> params, int method, String url, JSONObject jsonRequest,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text = new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)));
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
