package com.midedor.track.CallerDialog;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midedor.track.R;

import cz.msebera.android.httpclient.Header;

/**
 * Asks the lookup server (R.string.lookup_server_url) for the name of a number. The reply reaches
 * the callback on the calling thread's looper, together with the name of the API that answered, so
 * the caller can tell the reply shapes apart.
 */
public class LookupApi {

    public String listingApiName = "whosthat";
    public String profileApiName = "showcaller_api_responce";
    // The lookup server answers {"status_code":…, "info":{"name":…, "image":…}}.
    private final String ourApiName = "our_api_responce";
    private LookupCallback callback;

    public interface LookupCallback {
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String number, String result, int jsonLength, String apiName);

        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int jsonLength, String number, String result);
    }

    public void setCallback(LookupCallback callback) {
        this.callback = callback;
    }

    /**
     * The number itself is handed back as the result, the key under which the caller saves the
     * name it finds.
     */
    public void findNumber(Context context, String countryIso, final String phoneNumber, int apiIndex) {
        RequestParams params = new RequestParams();
        params.put("number", phoneNumber);
        params.put("country", countryIso);
        new AsyncHttpClient().get(context.getString(R.string.lookup_server_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                callback.onSuccess(statusCode, headers, responseBody, phoneNumber, phoneNumber, responseBody.length, ourApiName);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onFailure(statusCode, headers, responseBody, error, responseBody == null ? 0 : responseBody.length, phoneNumber, phoneNumber);
            }
        });
    }
}
