/*
 * Fetches a server path with an HTTP GET on an AsyncTask and hands the open response stream to a
 * listener. download starts the task, and doInBackground calls sendRequest, which prefixes the
 * static server to content.url and attaches the input stream to that same DownloadContent.
 * onPostExecute then passes that content, or null after an IOException, to the listener.
 */
package com.eldarix.happypingpang.android.business;

import android.R;
import android.os.AsyncTask;

import com.eldarix.happypingpang.android.utils.LocalLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HTTPDownloader {
	private final static String TAG = "HTTPDownloader";
	
	public static interface OnResultReceivedListener {
		public void onResultReceived(DownloadContent content);
	}
	
	private OnResultReceivedListener mResultReceivedListener = null;
	
	public void setOnResultReceivedListener(OnResultReceivedListener listener){
		mResultReceivedListener = listener;
	}
	
	/**
	 * Shared by every instance and must be set before download: while it is null the URL text
	 * starts with "null", the URL constructor throws MalformedURLException, and the listener gets
	 * null.
	 */
	private static String mServer;
	
	public static void setServer(String server){
		HTTPDownloader.mServer = server;
	}
	
	public void download(DownloadContent content) {
		LocalLog.d(TAG, "Download: " + content.url);
		new DownloadTask().execute(content);
	}
	
	private class DownloadTask extends AsyncTask<DownloadContent , R.integer, DownloadContent>{
		@Override
		protected DownloadContent doInBackground(DownloadContent... params) {
			DownloadContent result = null;
			try {
	            result = sendRequest(params[0]);
	        } catch (IOException e) {
	        	LocalLog.e(TAG, e.getMessage(), e);
	        } 
			return result;
		}
		
		@Override
		protected void onPostExecute(DownloadContent result) {
			LocalLog.d(TAG, "onPostExecute");
			
			// The listener is read when the task finishes, so one set after download still
			// receives the result; with none set, the result is dropped.
			if ( mResultReceivedListener != null )
				mResultReceivedListener.onResultReceived(result);
		}
	}
	
	private DownloadContent sendRequest(DownloadContent content) throws IOException{
		DownloadContent dlContent = content;
		
		URL url = new URL(mServer+content.url);
		LocalLog.d(TAG, "Request path: " + url.toString());
		
    	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(10000 /* milliseconds */);
        conn.setConnectTimeout(15000 /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);

        conn.connect();
        int response = conn.getResponseCode();
        LocalLog.d(TAG, "The response code is: " + response);
        
        // For error statuses getInputStream throws an IOException, which reaches the listener as a
        // null result.
        dlContent.is = conn.getInputStream();
		return dlContent;
	}
}
