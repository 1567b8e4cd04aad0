package com.midedor.track.Utils;

import android.os.AsyncTask;
import android.util.Log;

import com.midedor.track.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts a push message to the push server (R.string.push_server_url). Arguments: type, "accept" or
 * "decline", the addressee's id, then for an accept the latitude and longitude. The message carries
 * this user's name and id, so that the addressee can answer.
 */
public class NotificationSender extends AsyncTask<String, Void, Integer> {

    @Override
    protected Integer doInBackground(String... params) {
        try {
            JSONObject data = new JSONObject();
            data.put("type", params[0]);
            data.put("name", PreferenceManager.getDisplayName());
            data.put("oneSignalId", PreferenceManager.getOneSignalUid());
            data.put("flag", params[1].equals("accept"));
            if (params.length > 4) {
                data.put("latitude", params[3]);
                data.put("longitude", params[4]);
            }
            JSONObject message = new JSONObject();
            message.put("include_player_ids", new JSONArray().put(params[2]));
            message.put("data", data);

            HttpURLConnection connection = (HttpURLConnection) new URL(PreferenceManager.appContext.getString(R.string.push_server_url)).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(message.toString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            connection.disconnect();
            return code;
        } catch (Exception e) {
            Log.d("NotificationSender", "Push not sent: " + e);
            return -1;
        }
    }
}
