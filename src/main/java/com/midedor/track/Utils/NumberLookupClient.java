/*
 * Sends the number and country as query parameters of a GET request and passes the reply to the
 * listener. The reply carries the original number, country and type, so the caller can match it to
 * its request. setListener must be called before the reply comes.
 */
package com.midedor.track.Utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midedor.track.R;

import cz.msebera.android.httpclient.Header;

/**
 * Looks a number up on the lookup server (R.string.lookup_server_url). The reply reaches the
 * listener on the calling thread, tagged with the name of the API that answered.
 */
public class NumberLookupClient {
    /**
     * The field is read when the reply arrives, not when the request is sent, so changing it in
     * between changes the tag.
     */
    public String primaryApiName = "our_api_responce";
    private LookupListener listener;

    public void setListener(LookupListener listener) {
        this.listener = listener;
    }

    /**
     * type is not sent to the server; it is only echoed back to the listener.
     */
    public void lookup(Context context, final String countryCode, final String number, final int type) {
        RequestParams params = new RequestParams();
        params.put("number", number);
        params.put("country", countryCode);
        new AsyncHttpClient().get(context, context.getString(R.string.lookup_server_url), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                listener.onResult(statusCode, headers, responseBody, number, countryCode, type, primaryApiName);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // String.valueOf turns a null error into "null" instead of throwing.
                listener.onError(String.valueOf(error), type, number, countryCode);
            }
        });
    }

    public interface LookupListener {
        void onResult(int statusCode, Header[] headers, byte[] response, String number, String countryCode, int type, String apiName);

        void onError(String message, int type, String number, String countryCode);
    }
}
