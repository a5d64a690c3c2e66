package com.zalnenor.app.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network checks and blocking HTTP calls. The download and GET calls must run off the main thread;
 * they declare no checked exceptions and report failure with an empty string instead.
 */
public class InternetHelper {

    private static final String TAG = "InternetHelper";

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /**
     * True when there is an active network that is connected. A null context, for example from a
     * cleared WeakReference, counts as no connection.
     */
    public static boolean checkInternetConnection(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        // Null when there is no active network.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Downloads url to dirPath/fileName, creating dirPath when it is missing, and returns the
     * absolute path of the saved file. Returns "" on any failure, and a partly written file is
     * deleted, so callers can treat an empty result as "not saved".
     */
    public static String downloadFileFromUrl(String url, String dirPath, String fileName) {
        if (url == null || dirPath == null || fileName == null) {
            return "";
        }

        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "downloadFileFromUrl: cannot create " + dirPath);
            return "";
        }

        File file = new File(dir, fileName);
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean saved = false;

        try {
            connection = openConnection(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "downloadFileFromUrl: " + url + " answered " + connection.getResponseCode());
                return "";
            }

            in = connection.getInputStream();
            out = new FileOutputStream(file);
            copy(in, out);
            saved = true;
        } catch (IOException e) {
            Log.w(TAG, "downloadFileFromUrl: " + url + " failed: " + e.toString());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            if (!saved && file.exists()) {
                file.delete();
            }
        }

        return saved ? file.getAbsolutePath() : "";
    }

    /**
     * Plain GET that returns the response body as UTF-8 text. Returns "" on a non-200 answer or
     * any failure.
     */
    public static String httpGetRequest(String url) {
        if (url == null) {
            return "";
        }

        HttpURLConnection connection = null;
        InputStream in = null;

        try {
            connection = openConnection(url);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "httpGetRequest: " + url + " answered " + connection.getResponseCode());
                return "";
            }

            in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            copy(in, body);
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.w(TAG, "httpGetRequest: " + url + " failed: " + e.toString());
            return "";
        } finally {
            closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        return connection;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        out.flush();
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Nothing left to do with a stream that cannot be closed.
            }
        }
    }
}
