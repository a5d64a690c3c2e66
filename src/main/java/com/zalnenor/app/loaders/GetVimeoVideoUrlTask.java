/*
 * Downloads the page at the given address, cuts a JSON object out of its text and hands the url of
 * the first "progressive" entry to the listener. The listener is called from doInBackground, so on
 * the worker thread, and only when a url was found; download, split or JSON failures end the task
 * with no callback.
 */
package com.zalnenor.app.loaders;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVimeoVideoUrlTask extends AsyncTask<Void, Void, Void> {
    private GetVideoUrlListener listener;
    private String url;

    public GetVimeoVideoUrlTask(String url, GetVideoUrlListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Stays empty if the request fails, so the split below finds no "files" marker.
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            DefaultHttpClient httpclient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(url);

            HttpResponse response = httpclient.execute(httpGet);


            HttpEntity entity = response.getEntity();


            BufferedHttpEntity buf = new BufferedHttpEntity(entity);


            InputStream is = buf.getContent();


            BufferedReader r = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = r.readLine()) != null) {
                // readLine strips line endings, so each line gets "\n" back.
                stringBuilder.append(line + "\n");
            }
            httpclient.getConnectionManager().shutdown();

        } catch (ClientProtocolException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        String htmlResponse = stringBuilder.toString();

        // Cut the "files" JSON object out of the page; a page without one (or none at all) gives
        // no URL.
        String[] firstSplit = htmlResponse.split("\"files\":");
        if (firstSplit.length < 2) {
            return null;
        }
        // Example: text ..."files":{"progressive":[{"url":"A"}],"hls":{... gives firstSplit[1]
        // starting {"progressive":[{"url":"A"}],"hls":, this split keeps
        // {"progressive":[{"url":"A"}], and the "}" below closes it into valid JSON.
        String[] secondSplit = firstSplit[1].split(",\"hls\":");

        String result = secondSplit[0] + "}";

        Log.d("RssAdapter", "result: " + result);

        try {
            JSONObject json = new JSONObject(result);

            JSONArray jsonProgressive = json.getJSONArray("progressive");
            Log.d("RssAdapter", "jsonProgressive: " + jsonProgressive);
            JSONObject jsonProgressiveFirst = jsonProgressive.getJSONObject(0);
            Log.d("RssAdapter", "jsonProgressiveFirst: " + jsonProgressiveFirst);
            String url = jsonProgressiveFirst.getString("url");
            Log.d("RssAdapter", "url: " + url);

            // The same url is passed for all three listener arguments.
            listener.onSuccess(url, url, url);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RssAdapter", "JSONException: " + e.toString());
        }
        return null;
    }
}
