/*
 * Sends JSON requests to a server chosen once at class load and hands each reply back as a string
 * through a listener. sendRequest and sendLocalRequest each start a new AsyncTask. Its background
 * step calls either sendJSONQuery, which returns a text reply, falls back to a one-day cache file
 * when offline and copies replies under netlog, or sendLocalJSONQuery, which saves a binary body
 * to a file and reports progress. onPostExecute then passes the string to the matching listener on
 * the UI thread. Failures come back as the ERROR_* JSON strings rather than as exceptions. The
 * HTTP method and timeouts are instance fields read during the background step. mTask, mCancel and
 * mIsConnecting are shared between the task and cancel()/isCanceled().
 */
package com.eldarix.happypingpang.oldandroid.business;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.eldarix.happypingpang.android.libcom.Domains;
import com.eldarix.happypingpang.oldandroid.SportsApp;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.NetworkHelper;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Each instance keeps only its latest task in mTask, so cancel() and isCanceled() act on the most
 * recent sendRequest or sendLocalRequest call.
 */
public class JSONInterface {

    /**
     * Set once in the static block from Domains; it picks the inner or outer address set and also
     * turns on extra request logging in sendLocalJSONQuery.
     */
    public static final boolean IS_ININER;
    /**
     * 外网域名
     */
    public static String mServer = "http://www.paddleclub.example";
    public static String mUpuloadServer = "http://upfile01.internal.example";
    public static String mWebServer = "http://www.paddleclub.example";

    /**
     * Failure results use the same JSON shape as a server reply, with result false and a message,
     * so listeners parse success and failure the same way.
     */
    public static final String ERROR_RESULT = "{\"result\":false,\"message\":\"数据出错！\"}";
    public static final String ERROR_SOCKET_TIMEOUT = "{\"result\":false,\"message\":\"连接超时！\"}";

    public static final String ERROR_NET = "{\"result\":false,\"message\":\"没有网络连接！\"}";
    /**
     * Milliseconds, for example 30 * 1000 = 30,000 ms; only the default values are used unless
     * setTimeOut changes them.
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;
    public static final int CONNECT_TIMEOUT_LONG = 90 * 1000;
    public static final int READ_TIME_OUT = 30 * 1000;
    public static final int READ_TIME_OUT_LONG = 60 * 1000;

    public static final String HTTP_POST = "POST";
    public static final String HTTP_GET = "GET";
    public static String shareGame = "";
    public static String avaterPre = "";
    public static String wapHome = "";
    public static String forumUrl = "";
    public static String newsUrl = "";
    public static String videoUrl = "";
    public static String CookieDomain = "";

    static {
        // The inner/outer branch runs first and the local check runs after it, so a local domain
        // overrides every address either branch set.
        IS_ININER = Domains.getInstance().isInner();
        if (!IS_ININER) {
            mWebServer = "http://www.paddleclub.example";
            mServer = Domains.getInstance().getMainDomain();
            shareGame = "http://wap.paddleclub.example";
            mUpuloadServer = "http://upfile.paddleclub.example";
            avaterPre = "http://www.paddleclub.example/img/";
            wapHome = "http://wap.paddleclub.example";
            forumUrl = "http://wap.paddleclub.example/talk/index/m";
            newsUrl = "http://wap.paddleclub.example/news/index/m";
            videoUrl = "http://wap.paddleclub.example/media/index/m";
            CookieDomain = ".paddleclub.example";
        } else {
            mWebServer = "http://wwwmobile03.internal.example";
            mServer = "http://wwwmobile03.internal.example";
            shareGame = "http://wapmobile03.internal.example";
            mUpuloadServer = "http://upfilemobile03.internal.example";
            avaterPre = "http://wwwmobile03.internal.example/";
            forumUrl = "http://wapmobile03.internal.example/talk/index/m";
            wapHome = "http://wapmobile03.internal.example";
            newsUrl = "http://wapmobile03.internal.example/news/index/m";
            videoUrl = "http://wap.paddleclub.example/media/index/m";
            CookieDomain = ".internal.example";
        }
        if (Domains.getInstance().isLocal()) {
            String local = Domains.getInstance().getMainDomain();
            // Every base address becomes the same local domain, and the fixed path suffixes are
            // appended to it below.
            mWebServer = mServer = shareGame = mUpuloadServer = wapHome = local;
            avaterPre = local + "/img/";
            forumUrl = local + "/talk/index/m";
            newsUrl = local + "/news/index/m";
            videoUrl = local + "/media/index/m";
            // The cookie domain is taken as the bare host of the local address, without scheme or
            // port.
            CookieDomain = android.net.Uri.parse(local).getHost();
        }
    }


    /**
     * Read on each request in the background step, so setHttpMethod only affects requests whose
     * task has not yet opened its connection.
     */
    private String mHttpMethod = HTTP_POST;

    private int mConnectTimeOut = CONNECT_TIMEOUT;

    private int mReadTimeOut = READ_TIME_OUT;

    /**
     * mServer is read again each time a request is built, so changing it here redirects every
     * later request from any instance.
     */
    public static void setServer(String server) {
        mServer = server;
    }

    private DownloadTask mTask;

    private static final String TAG = "JSONInterface";

    public interface OnResultReceivedListener {
        public void onResultReceived(String result);
    }


    public interface OnLocalResultReceivedListener {
        public void onLocalResultReceived(String result);
    }

    public interface OnLocalProgressListener {
        public void onProgress(int progress);
    }

    /**
     * In the shown code this flag is only ever set to true, so once cancel() runs this instance
     * delivers no further results, even for new requests.
     */
    private boolean mCancel = false;

    /**
     * Set true when a background query starts and cleared in onPostExecute or cancel().
     */
    private boolean mIsConnecting = false;

    /**
     * Each call replaces mTask, so an earlier running task can no longer be cancelled through this
     * instance.
     */
    public void sendRequest(JSONRequest request, OnResultReceivedListener l) {
        mTask = new DownloadTask(l);
        mTask.execute(request);
    }

    public void sendLocalRequest(JSONRequest request, OnLocalResultReceivedListener l, OnLocalProgressListener progressListener) {
        mTask = new DownloadTask(l, progressListener);
        mTask.execute(request);
    }

    /**
     * Builds the same cache file name as sendJSONQuery: "11" followed by the hash of the request
     * path and the hash of the request data text. For example, hashes -5 and 42 give "11-542".
     */
    public static boolean hasCache(JSONRequest request) {
        File fileCache = new File(SportsApp.mApplicatonContext.getCacheDir(), "11" + request.getmRequestPath().hashCode() + request.requestData().toString().hashCode());
        return fileCache.exists();
    }


    /**
     * Carries one request. The constructor that is used decides whether the text path or the
     * file-download path runs and which listener receives the result.
     */
    private class DownloadTask extends AsyncTask<JSONRequest, Integer, String> {

        private boolean isLocal = false;
        private OnResultReceivedListener mResultReceivedListener = null;
        private OnLocalResultReceivedListener mLocalResultReceivedListener = null;
        private OnLocalProgressListener mLocalProgressListener = null;

        DownloadTask(OnLocalResultReceivedListener l, OnLocalProgressListener progressListener) {
            mLocalResultReceivedListener = l;
            mLocalProgressListener = progressListener;
            isLocal = true;
        }

        DownloadTask(OnResultReceivedListener l) {
            mResultReceivedListener = l;
            isLocal = false;
        }

        @Override
        protected String doInBackground(JSONRequest... params) {
            String temp = "";
            if (isLocal) {
                // The anonymous listener forwards progress through publishProgress, so the
                // caller's progress listener runs on the UI thread via onProgressUpdate instead of
                // on the worker thread.
                temp = sendLocalJSONQuery(params[0], new OnLocalProgressListener() {

                    @Override
                    public void onProgress(int progress) {
                        publishProgress(progress);
                    }
                });
            } else {
                temp = sendJSONQuery(params[0]);
            }
            Log.d("ddd", "---"
                    + temp);
            return temp;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mLocalProgressListener != null) {
                mLocalProgressListener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before the cancel check, so a cancelled task still marks the instance as no
            // longer connecting.
            mIsConnecting = false;
            if (mCancel) {
                return;
            }
            // Exceptions thrown by listener code are caught and printed here, so a faulty callback
            // does not break the task.
            try {
                if (isLocal) {
                    if (mLocalResultReceivedListener != null) {
                        mLocalResultReceivedListener.onLocalResultReceived(result);
                    }
                } else {
                    if (mResultReceivedListener != null) {
                        mResultReceivedListener.onResultReceived(result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads the response body into a file and returns that file's absolute path. It returns
     * ERROR_NET, ERROR_RESULT or ERROR_SOCKET_TIMEOUT on failure, and null when there is no
     * external storage directory.
     */
    private String sendLocalJSONQuery(JSONRequest request, OnLocalProgressListener listener) {
        mIsConnecting = true;
        if (!NetworkHelper.isNetworkConnected(SportsApp.mApplicatonContext)) {
            return ERROR_NET;
        }
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        OutputStream fileOutputStream = null;
        try {
            String requestPath = mServer + request.requestPath();
            // Logs the full request only when the inner address set is active.
            if (IS_ININER) {
                Log.i("ddd", requestPath + " : " + request.requestData().toString());
            }
            // For GET, the "value" field of the request data is appended as a path segment. For
            // example, a path "/user/info" and value "42" give mServer + "/user/info/42". All
            // other fields are not sent.
            if (mHttpMethod.equals(HTTP_GET) && !TextUtils.isEmpty(request.requestData().optString("value"))) {
                requestPath += "/" + request.requestData().optString("value");
            }
            URL url = new URL(requestPath);
            LocalLog.d(TAG, "Request path: " + url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(mReadTimeOut);
            conn.setConnectTimeout(mConnectTimeOut);
            conn.setRequestMethod(mHttpMethod);
            // Asks the server for an uncompressed body, so the Content-Length read below matches
            // the bytes actually streamed.
            conn.setRequestProperty("Accept-Encoding", "identity");
            if (mHttpMethod.equals(HTTP_POST)) {
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
            }

            conn.setRequestProperty("H-Version", "2.6");
            conn.setRequestProperty("H-Region", "320000");
            conn.setRequestProperty("H-Device-family", "Android");
            conn.setDoInput(true);
            // On API levels above 13, the request also sends Connection: close to stop keep-alive
            // on this connection.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                Log.i(TAG, "***  close connection");
                conn.setRequestProperty("Connection", "close");
            }

            // Sets a process-wide system property, so it also affects every other
            // HttpURLConnection in the app.
            disableConnectionReuseIfNecessary();
            // The body is the request data's JSON text in UTF-8. The fixed-length mode uses its
            // byte count, and it must be set before connect() and before the output stream is
            // opened.
            if (mHttpMethod.equals(HTTP_POST)) {
                byte[] b = request.requestData().toString().getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(b.length);
                conn.setDoOutput(true);
                conn.connect();

                os = conn.getOutputStream();
                os.write(b);
            }
            int responseCode = conn.getResponseCode();
            LocalLog.d(TAG, "The response is: " + responseCode);
            // Any non-200 status becomes ERROR_RESULT without reading the body.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LocalLog.e(TAG, "response code error, code = " + responseCode);
                return ERROR_RESULT;
            }
            is = conn.getInputStream();
            int contentLength = conn.getContentLength();
            // Requires a known positive length; an unknown length (-1) or 0 falls to ERROR_RESULT
            // because the percentage below divides by it.
            if (contentLength > 0) {
                if (Environment.getExternalStorageDirectory() != null && Environment.getExternalStorageDirectory().getAbsoluteFile() != null) {
                    // The file is written as "hpp.apk" in the external storage root, and any
                    // earlier file with that name is overwritten because append is false.
                    File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "hpp" + ".apk");
                    fileOutputStream = new FileOutputStream(apkFile, false);
                    byte[] temp = new byte[1024];
                    int i = 0;
                    int len = 0;
                    // Progress is the cumulative byte count as a share of the total. For example,
                    // with contentLength 2048 and 1024-byte reads, the callbacks get 50 and then
                    // 100.
                    while ((len = is.read(temp)) != -1) {
                        fileOutputStream.write(temp, 0, len);
                        i += len;
                        // 计算已读取的数据长度占总长度的百分比
                        int percent = i * 100 / contentLength;
                        // 把当前百分比作为参数进行回调
                        if (listener != null) {
                            listener.onProgress(percent);
                        }
                    }
                    return apkFile.getAbsolutePath();
                }
                // Reached only when the external storage directory is unavailable; the listener
                // then receives null rather than an error JSON.
                return null;
            } else {
                LocalLog.e(TAG, "content length is 0");
                return ERROR_RESULT;
            }

        } catch (EOFException e) {
            // An EOFException or any other non-timeout exception is logged only, and the method
            // then falls through to the ERROR_RESULT return at the end.
            LocalLog.e(TAG, "eof", e);
        } catch (SocketTimeoutException e) {
            LocalLog.e(TAG, "SocketTimeOut", e);
            return ERROR_SOCKET_TIMEOUT;
        } catch (Exception e) {
            LocalLog.e(TAG, e.getMessage(), e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // The file stream is flushed and closed last, after the connection is torn down; the
            // data was already written during the read loop.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ERROR_RESULT;
    }


    /**
     * Returns the server's reply as one string with line breaks removed. When offline it tries a
     * cache file first, and when online it deletes cache files for this request path before
     * contacting the server.
     */
    private String sendJSONQuery(JSONRequest request) {
        mIsConnecting = true;
        Log.i("ddd", "params === " + request.requestData().toString());

        // Offline path: a cache file named as in hasCache is served if it is under one day old;
        // otherwise the result is ERROR_NET.
        if (!NetworkHelper.isNetworkConnected(SportsApp.mApplicatonContext)) {
            String params = request.requestData().toString();
            File fileCache = new File(SportsApp.mApplicatonContext.getCacheDir(), "11" + request.getmRequestPath().hashCode() + params.hashCode());
            if (fileCache.exists()) {
                long time = fileCache.lastModified();
                long curTime = System.currentTimeMillis();
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. An older file is deleted and not
                // used.
                if (curTime - time > 24 * 60 * 60 * 1000) {
                    fileCache.delete();
                    return ERROR_NET;
                } else {
                    StringBuffer sb = new StringBuffer();
                    BufferedReader bfr = null;
                    try {
                        bfr = new BufferedReader(new InputStreamReader(new FileInputStream(fileCache)));
                        String tempStr = "";
                        while ((tempStr = bfr.readLine()) != null) {
                            sb.append(tempStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (bfr != null) {
                            try {
                                bfr.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An empty or unreadable cache file is not returned; control continues to the
                    // network attempt below.
                    if (sb.length() > 0) {
                        Log.e("ddd", "user cache");
                        return sb.toString();
                    }
                }

            } else {//没有缓存
                // With no cache file, this check runs again, and ERROR_NET is returned if the
                // device is still offline.
                if (!NetworkHelper.isNetworkConnected(SportsApp.mApplicatonContext)) {
                    return ERROR_NET;
                }
            }

        } else {
            // Online path: every cache file whose name starts with "11" plus this request path's
            // hash is removed, whatever its data hash.
            File[] files = SportsApp.mApplicatonContext.getCacheDir().listFiles();
            for (File file : files) {
                if (file.getName().startsWith("11" + request.getmRequestPath().hashCode())) {
                    file.delete();
                }
            }
        }

        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            String requestPath = mServer + request.requestPath();
            // GET requests append the "value" field as in sendLocalJSONQuery.
            if (mHttpMethod.equals(HTTP_GET) && !TextUtils.isEmpty(request.requestData().optString("value"))) {
                requestPath += "/" + request.requestData().optString("value");
            }
            Log.i("ddd", requestPath + " : " + request.requestData().toString());
            URL url = new URL(requestPath);
            LocalLog.d(TAG, "Request path: " + url.toString());
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(mReadTimeOut);
            conn.setConnectTimeout(mConnectTimeOut);
            conn.setRequestMethod(mHttpMethod);
            conn.setRequestProperty("Accept-Encoding", "identity");

            if (mHttpMethod.equals(HTTP_POST)) {
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");
            }

            conn.setRequestProperty("H-Version", "2.6");
            conn.setRequestProperty("H-Region", "320000");
            conn.setRequestProperty("H-Device-family", "Android");
            conn.setDoInput(true);
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > 13) {
                Log.i(TAG, "***  close connection");
                conn.setRequestProperty("Connection", "close");
            }

            disableConnectionReuseIfNecessary();
            if (mHttpMethod.equals(HTTP_POST)) {
                byte[] b = request.requestData().toString().getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(b.length);
                conn.setDoOutput(true);
                conn.connect();

                os = conn.getOutputStream();
                os.write(b);
            }
            int responseCode = conn.getResponseCode();
            LocalLog.d(TAG, "The response is: " + responseCode);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                LocalLog.e(TAG, "response code error, code = " + responseCode);
                return ERROR_RESULT;
            }
            is = conn.getInputStream();

            // The reply is decoded as UTF-8, and readLine drops line breaks, so a multi-line body
            // arrives joined into one line.
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = "";
            int contentLength = conn.getContentLength();
            // Only an explicit length of 0 is treated as empty; an unknown length (-1) is still
            // read.
            if (contentLength != 0) {
                StringBuffer sb = new StringBuffer();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String temp = sb.toString();
                if (!TextUtils.isEmpty(temp)) {
                    String filePath = Environment.getExternalStorageDirectory().getPath();
                    // The copy is written only when external storage is mounted, although the copy
                    // itself goes to the app's internal files directory under netlog.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && filePath != null && !filePath.isEmpty()) {
                        String netFileDir = SportsApp.mApplicatonContext.getFilesDir().getPath() + "/netlog";
                        File file = new File(netFileDir);
                        file.mkdirs();
                        // A null request path skips the log copy and returns the reply at once.
                        if (request.getmRequestPath() == null) {
                            return temp;
                        }
                        String[] path = request.getmRequestPath().toString().split("/");
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String fileStrtime = formatter.format(curDate);
                        // The file name is the last path segment plus the time with ':', ' ' and
                        // '-' removed. For example, path "api/user/list" gives "list" followed by
                        // the 14 digits of yyyyMMddHHmmss.
                        String netFileName = path[path.length - 1] + fileStrtime;
                        netFileName = netFileName.replace(":", "").replace(" ", "").replace("-", "");
                        File netFilePath = new File(netFileDir, netFileName);
                        OutputStream fio = null;
                        try {
                            if (!netFilePath.exists()) {
                                Log.d(TAG, "create net file path:" + netFilePath.getAbsolutePath());
                                netFilePath.createNewFile();
                            }
                            fio = new FileOutputStream(netFilePath);
                            fio.write(temp.getBytes());
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        } finally {
                            if (fio != null) {
                                try {
                                    fio.close();
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage());

                                }
                            }
                        }
                    }

                }

                // A non-empty reply is returned whether or not the copy was written.
                return temp;
            } else {
                LocalLog.e(TAG, "content length is 0");
                return ERROR_RESULT;
            }
        } catch (EOFException e) {
            LocalLog.e(TAG, "eof", e);
        } catch (SocketTimeoutException e) {
            LocalLog.e(TAG, "SocketTimeOut", e);
            return ERROR_SOCKET_TIMEOUT;
        } catch (Exception e) {
            LocalLog.e(TAG, e.getMessage(), e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ERROR_RESULT;
    }


    /**
     * Turns off HTTP keep-alive for the whole JVM each time a request is prepared.
     */
    private void disableConnectionReuseIfNecessary() {
        System.setProperty("http.keepAlive", "false");
    }


    /**
     * Refreshes mCancel from the task's own cancelled state before returning it, so a task
     * cancelled directly through AsyncTask also shows up here.
     */
    public boolean isCanceled() {
        if (mTask != null) {
            mCancel = mTask.isCancelled();
        }
        return mCancel;
    }

    /**
     * Interrupts the latest task and sets mCancel, which makes onPostExecute drop its result. A
     * task that has already finished or was already cancelled is left alone.
     */
    public void cancel() {
        if (mTask != null && !mTask.isCancelled()) {
            mTask.cancel(true);
            mCancel = true;
            mIsConnecting = false;
        }
    }

    /**
     * Expects HTTP_POST or HTTP_GET. The request code compares against those two constants when
     * deciding on the body, the JSON headers and the "value" path segment.
     */
    public void setHttpMethod(String httpMethod) {
        mHttpMethod = httpMethod;
    }

    /**
     * 设置超时
     *
     * @param readTimeOut 读取超时
     * @param connTimeOut 连接超时
     */
    public void setTimeOut(int readTimeOut, int connTimeOut) {
        // Both values are in milliseconds and are applied when the next background query opens its
        // connection.
        mReadTimeOut = readTimeOut;
        mConnectTimeOut = connTimeOut;

    }


    /**
     * Logs the string one character per log line.
     */
    public void printf(String str) {
        for (int i = 0; i < str.length(); i++) {
            LocalLog.i(TAG, "c = " + str.charAt(i));
        }
    }

    /**
     * 格式化返回的JSON
     *
     * @param json JSON
     * @return json
     */
    private String forJson(String json) {
        // indexOf with an int looks for that character code, here '{' (123) and '[' (91).
        int idx1 = json.indexOf(123);
        int idx2 = json.indexOf(91);
        int idx = 0;
        // Leading text is cut only when exactly one of the two brackets appears. When both appear,
        // idx stays 0, and when neither appears, the input is returned unchanged.
        if (idx1 == -1 && idx2 != -1)
            idx = idx2;
        else if (idx1 != -1 && idx2 != -1)
            idx = 0;
        else if (idx1 != -1 && idx2 == -1) {
            idx = idx1;
        }
        // For example, "ok{...}" gives idx1 = 2 and idx2 = -1, so the result starts at '{'. An
        // index of 0 needs no cut.
        if (idx > 0)
            json = json.substring(idx);
        return json;
    }
}
