/*
 * Fetches a path with an HTTP GET on a background AsyncTask and hands the result back through a
 * listener. download starts a task, and doInBackground calls sendRequest, which prefixes the
 * static server string, connects and attaches the response stream to the passed DownloadContent.
 * onPostExecute then passes that object, or null after an IOException, to the listener on the main
 * thread. setServer must be called before any download, since every instance shares that one
 * prefix.
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.R;
import android.os.AsyncTask;

import com.eldarix.happypingpang.oldandroid.utils.LocalLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPDownloader {
    /**
     * If this is never set, the URL begins with "null" and URL construction throws
     * MalformedURLException. That is an IOException, so the listener receives null.
     */
    private static String mServer;
    
    private class DownloadTask extends AsyncTask<DownloadContent, R.integer, DownloadContent> {

        @Override
        protected DownloadContent doInBackground(DownloadContent... params) {
            try {
                return sendRequest(params[0]);
            } catch (IOException e) {
                LocalLog.e("HTTPDownloader", e.getMessage(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(DownloadContent result) {
            LocalLog.d("HTTPDownloader", "onPostExecute");
            if (null != mResultReceivedListener) {
                mResultReceivedListener.onResultReceived(result);
            }
        }
    }

    private OnResultReceivedListener mResultReceivedListener = null;

    public interface OnResultReceivedListener {
        public void onResultReceived(DownloadContent downloadContent);
    }

    public void setOnResultReceivedListener(OnResultReceivedListener listener) {
        mResultReceivedListener = listener;
    }

    public static void setServer(String server) {
        mServer = server;
    }

    public void download(DownloadContent downloadContent) {
        LocalLog.d("HTTPDownloader", "Download: " + downloadContent.url);
        new DownloadTask().execute(downloadContent);
    }

    /**
     * The response code is only logged. For error codes getInputStream throws, and doInBackground
     * turns that into a null result. The stream is left open for the receiver of the
     * DownloadContent to read and close.
     */
    private DownloadContent sendRequest(DownloadContent content) throws IOException {
        URL url = new URL(mServer + content.url);
        LocalLog.d("HTTPDownloader", "Request path: " + url.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();   // Starts the query
        int response = conn.getResponseCode();
        LocalLog.d("HTTPDownloader", "The response code is: " + response);

        content.is = conn.getInputStream();       

        return content;
    }
}
