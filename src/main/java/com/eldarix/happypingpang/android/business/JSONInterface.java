/*
 * Sends JSON requests over HttpURLConnection on an AsyncTask and hands the reply string to a
 * listener on the main thread. sendRequest runs sendJSONQuery: when offline it serves a
 * per-request cache file from the app cache directory for up to 24 hours, and when online it
 * deletes that path's cache files, calls mServer and copies non-empty replies into a netlog file.
 * sendLocalRequest runs sendLocalJSONQuery, which streams the body to hpp.apk on external storage
 * and reports percent progress. Server URLs are static and shared by all instances, while the
 * method, timeouts, current task and cancel flag belong to each instance, so setHttpMethod and
 * setTimeOut must be called before sending.
 */
package com.eldarix.happypingpang.android.business;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.eldarix.happypingpang.android.SportsApp;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.NetworkHelper;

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
 * 针对json做网络请求
 */
public class JSONInterface {
    private static final String TAG = "JSONInterface";

    public static final String HTTP_GET = "GET";
    public static final String HTTP_POST = "POST";

    /**
     * Static and mutable, so a change through setServer or the static block applies to every
     * instance and to every request built after it; each request path is appended directly to this
     * base.
     */
    public static String mServer;
    public static String mUpuloadServer;
    public static String shareGame;

    public static String avaterPre;
    public static String wapHome;
    public static String forumUrl;
    public static String newsUrl;
    public static String videoUrl;
    public static String CookieDomain;

    static {
        // Each URL field is assigned more than once, and the last assignment wins: mServer ends as
        // the second value unless the Domains branch below replaces it.
        mServer = "http://www.rallyclub-cn.example";
        mUpuloadServer = "http://upload-internal.example";

        mServer = "http://api.rallyclub.example";
        shareGame = "http://wap.rallyclub.example";
        mUpuloadServer = "http://upfile.rallyclub.example";

        avaterPre = "http://www.rallyclub.example/img/";
        wapHome = "http://wap.rallyclub.example";
        forumUrl = "http://wap.rallyclub.example/talk/index/m";
        newsUrl = "http://wap.rallyclub.example/news/index/m";
        videoUrl = "http://wap.rallyclub.example/media/index/m";
        CookieDomain = ".rallyclub.example";
        // When Domains reports local mode, every base URL is rebuilt from its main domain, so the
        // page paths keep the same suffixes on the new host.
        if (com.eldarix.happypingpang.android.libcom.Domains.getInstance().isLocal()) {
            String local = com.eldarix.happypingpang.android.libcom.Domains.getInstance().getMainDomain();
            mServer = shareGame = mUpuloadServer = wapHome = local;
            avaterPre = local + "/img/";
            forumUrl = local + "/talk/index/m";
            newsUrl = local + "/news/index/m";
            videoUrl = local + "/media/index/m";
            // Uri.parse(...).getHost() keeps only the host name, with no scheme, port or path, so
            // CookieDomain matches the same form as the leading-dot default above.
            CookieDomain = android.net.Uri.parse(local).getHost();
        }
    }

    /**
     * Failures are returned as JSON strings with result false, the same type as a server reply, so
     * listeners parse the result field instead of checking for null.
     */
    public static final String ERROR_NET = "{\"result\":false,\"message\":\"没有网络连接！\"}";
    public static final String ERROR_RESULT = "{\"result\":false,\"message\":\"数据出错！\"}";
    public static final String ERROR_SOCKET_TIMEOUT = "{\"result\":false,\"message\":\"连接超时！\"}";

    /**
     * 设置服务器地址.
     *
     * @param newServer 新的服务器地址
     */
    public static void setServer(String newServer) {
        // Affects only requests built after this call, because sendJSONQuery and
        // sendLocalJSONQuery read mServer when each request starts.
        mServer = newServer;
    }

    /**
     * Defaults to POST, which sends requestData as a JSON body; with GET, only the "value" field
     * of requestData is appended to the URL as a path segment.
     */
    private String mHttpMethod = HTTP_POST;
    /**
     * The constants are compile-time static finals, so these initializers can read them even
     * though they are declared further down.
     */
    private int mConnectTimeOut = CONNECT_TIMEOUT;
    private int mReadTimeOut = READ_TIME_OUT;

    /**
     * Holds only the most recent task: each send replaces it, so cancel() and isCanceled() act on
     * the last request alone.
     */
    private DownloadTask mTask;

    /**
     * Timeouts are in milliseconds as passed to setConnectTimeout and setReadTimeout, so 30000 is
     * 30 seconds and 90000 is 90 seconds.
     */
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIME_OUT = 30000;
    public static final int CONNECT_TIMEOUT_LONG = 90000;
    public static final int READ_TIME_OUT_LONG = 60000;
    public static final boolean IS_ININER = false;

    /**
     * Read in onPostExecute to drop results. Set by cancel(), and overwritten by isCanceled() with
     * the current task's own cancelled state.
     */
    private boolean mCancel = false;
    private boolean mIsConnecting = false;

    /**
     * 请求结果监听器
     */
    public interface OnResultReceivedListener {
        void onResultReceived(String object);
    }

    /**
     * 提交一个网络请求
     *
     * @param request                 请求对象
     * @param mResultReceivedListener 结果监听器
     */
    public void sendRequest(JSONRequest request,
                            OnResultReceivedListener mResultReceivedListener) {

        // Each call creates a new AsyncTask, because an AsyncTask can execute only once; the
        // previous task keeps running and its result is still delivered unless mCancel is set.
        this.mTask = new DownloadTask(mResultReceivedListener);
        this.mTask.execute(request);
    }

    public interface OnLocalProgressListener {
        void onProgress(int progress);
    }

    public interface OnLocalResultReceivedListener {
        void onLocalResultReceived(String object);
    }

    public void sendLocalRequest(JSONRequest request,
                                 OnLocalResultReceivedListener mLocalResultReceivedListener,
                                 OnLocalProgressListener mLocalProgressListener) {
        // The two-argument DownloadTask constructor sets isLocal, which sends doInBackground to
        // the download path and onPostExecute to the local listener.
        this.mTask = new DownloadTask(mLocalResultReceivedListener,
                mLocalProgressListener);
        this.mTask.execute(request);
    }

    public static boolean hasCache(JSONRequest request) {
        // The cache file name is "11" followed by the hash of the request path and the hash of the
        // request data. For example, path hash 42 and data hash -7 give "1142-7", which
        // sendJSONQuery rebuilds the same way.
        String arg2 = request.requestData().toString();
        File cacheFile = new File(SportsApp.mAppInstance.getCacheDir(), "11"
                + request.getmRequestPath().hashCode() + arg2.hashCode());
        if (cacheFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 执行本地请求任务.
     *
     * @param request 请求对象
     */
    private String sendLocalJSONQuery(JSONRequest request,
                                      OnLocalProgressListener mLocalProgressListener) {

        // 标记开始连接网络
        mIsConnecting = true;

        // Checked before anything is opened, so the offline case returns ERROR_NET without
        // touching the finally block's streams.
        if (!NetworkHelper.isNetworkConnected(SportsApp.mAppInstance)) {
            return ERROR_NET;
        }

        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        FileOutputStream fos = null;
        String appName = null;
        try {

            String path = mServer + request.requestPath();
            // 如果是 GET 方法，直接加在 request URL 后面
            if (mHttpMethod.equals(HTTP_GET)) {
                if (!TextUtils.isEmpty(request.requestData().optString("value"))) {
                    path += ("/" + request.requestData().optString("value"));
                }
            }
            URL url = new URL(path);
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
            // On API levels above HONEYCOMB_MR2 (API 14 and later), each request asks the server
            // to close the connection after the reply.
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                Log.i(TAG, "***  close connection");
                conn.setRequestProperty("Connection", "close");
            }
            // Sets a JVM-wide system property, so keep-alive is turned off for every
            // HttpURLConnection in the process, not just this one.
            disableConnectionReuseIfNecessary();

            if (mHttpMethod.equals(HTTP_POST)) {

                // 准备json数据
                byte[] content = request.requestData().toString()
                        .getBytes("UTF-8");
                // The body length is fixed before connecting, so the body is streamed without
                // buffering; writing a different number of bytes than content.length fails the
                // request.
                conn.setFixedLengthStreamingMode(content.length);
                conn.setDoOutput(true);

                conn.connect();
                os = conn.getOutputStream();
                os.write(content);
            }

            int response = conn.getResponseCode();

            LocalLog.d(TAG, "The response is: " + response);
            if (response != HttpURLConnection.HTTP_OK) {
                LocalLog.e(TAG, "response code error, code = " + response);

                return ERROR_RESULT;
            }

            is = conn.getInputStream();
            int curPos = 0;
            int readLength = 0;
            // getContentLength returns -1 when the server sends no length, so a chunked download
            // is rejected here along with an empty one; a known length is needed to compute
            // percent.
            int fileLength = conn.getContentLength();
            if (fileLength <= 0) {
                LocalLog.e(TAG, "content length is 0");
                return ERROR_RESULT;
            }
            if (Environment.getExternalStorageDirectory() == null
                    || Environment.getExternalStorageDirectory()
                    .getAbsoluteFile() == null) {
                // Returns null, not an error string, when no external storage directory is
                // available, so the local listener must handle null as well as a path or ERROR_*
                // JSON.
                return null;
            }
            File file = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath(), "hpp.apk");

            // Opened with append false, so each download overwrites the previous hpp.apk in the
            // external storage root.
            fos = new FileOutputStream(file, false);
            byte[] data = new byte[1024];

            while ((readLength = is.read(data)) != -1) {

                fos.write(data, 0, readLength);
                curPos += readLength;
                // curPos is widened to long before multiplying so large files do not overflow int.
                // For example, 512 bytes read of 2048 gives 51200 / 2048 = 25 percent.
                int percent = (int) (curPos * 100L / fileLength);
                if (mLocalProgressListener != null) {
                    mLocalProgressListener.onProgress(percent);
                }

            }
            // Set only after the whole body is read; any exception returns an ERROR_* string
            // instead, although a partial file may remain on disk.
            appName = file.getAbsolutePath();

        } catch (EOFException e) {
            LocalLog.e(TAG, "eof", e);

            return ERROR_RESULT;
        } catch (SocketTimeoutException e) {
            LocalLog.e(TAG, "SocketTimeOut", e);

            return ERROR_SOCKET_TIMEOUT;
        } catch (Exception e) {
            LocalLog.e(TAG, e.getMessage(), e);

            return ERROR_RESULT;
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
            // Flushed and closed last, after the connection is released, so the file holds every
            // written byte before the path returned above is used.
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return appName;
    }

    /**
     * 执行网络任务
     *
     * @param request 请求对象
     */
    private String sendJSONQuery(JSONRequest request) {
        // 标记开始连接网络
        mIsConnecting = true;
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        BufferedReader reader2 = null;

        String jsonString = null;

        // Logs the full request body under the tag "ddd" before the network check, for every
        // request.
        Log.i("ddd", "params === " + request.requestData().toString());
        if (!NetworkHelper.isNetworkConnected(SportsApp.mAppInstance)) {
            // 先判断是否有网络连接

            // 先判断一下有没有缓存数据
            String arg2 = request.requestData().toString();

            // Rebuilds the same name as hasCache, so both see the same file for a given path and
            // request data.
            File cacheFile = new File(SportsApp.mAppInstance.getCacheDir(),
                    "11" + request.getmRequestPath().hashCode()
                            + arg2.hashCode());
            if (cacheFile.exists()) {
                FileInputStream fileInputStream;

                // 判断文件时间来决定是否清理
                long cacheSaveTime = cacheFile.lastModified();
                long currTime = System.currentTimeMillis();

                // 86400000 ms is 24 hours. An older file is deleted and ERROR_NET is returned, so
                // stale data is never served.
                if (currTime - cacheSaveTime > 86400000) {
                    // 24小时缓存过期
                    cacheFile.delete();
                    return ERROR_NET;
                } else {
                    // 24小时内，读取缓存数据
                    StringBuffer buff = new StringBuffer();
                    String line;
                    try {
                        fileInputStream = new FileInputStream(cacheFile);
                        reader2 = new BufferedReader(new InputStreamReader(
                                fileInputStream));
                        while ((line = reader2.readLine()) != null) {
                            buff.append(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (reader2 != null) {
                            try {
                                reader2.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // If the cache file is empty or could not be read, nothing is returned here
                    // and execution falls through to the network request below.
                    if (buff.length() > 0) {
                        Log.e("ddd", "user cache");
                        jsonString = buff.toString();
                        return jsonString;
                    }
                }
            } else if (!NetworkHelper.isNetworkConnected(SportsApp.mAppInstance)) {
                // 缓存文件不存在
                return ERROR_NET;
            }
        } else {
            // 有网络连接则删除缓存文件
            File[] files = SportsApp.mAppInstance.getCacheDir().listFiles();
            // Deletes every cache file whose name starts with "11" plus this path's hash, which
            // covers all request-data variants cached for the same path, not just the current one.
            for (File file : files) {
                if (file.getName().startsWith(
                        "11" + request.getmRequestPath().hashCode())) {
                    file.delete();
                }
            }

        }

        try {

            String path = mServer + request.requestPath();
            // 如果是 GET 方法，直接加在 request URL 后面
            if (mHttpMethod.equals(HTTP_GET)) {
                if (!TextUtils.isEmpty(request.requestData().optString("value"))) {
                    path += ("/" + request.requestData().optString("value"));
                }
            }

            // With GET only the "value" field reaches the server; the other requestData fields are
            // logged here but never sent.
            Log.i("ddd", path + " : " + request.requestData().toString());
            URL url = new URL(path);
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
            if (Build.VERSION.SDK != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
            {
                Log.i(TAG, "***  close connection");
                conn.setRequestProperty("Connection", "close");
            }
            disableConnectionReuseIfNecessary();

            if (mHttpMethod.equals(HTTP_POST)) {

                // 准备json数据
                byte[] content = request.requestData().toString()
                        .getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(content.length);
                conn.setDoOutput(true);

                conn.connect();
                os = conn.getOutputStream();
                os.write(content);
            }

            int response = conn.getResponseCode();

            LocalLog.d(TAG, "The response is: " + response);
            if (response != HttpURLConnection.HTTP_OK) {
                LocalLog.e(TAG, "response code error, code = " + response);

                return ERROR_RESULT;
            }

            is = conn.getInputStream();
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");

            // Only an explicit length of 0 reaches ERROR_RESULT below. A missing length (-1, as
            // with chunked replies) is still read line by line.
            if (conn.getContentLength() != 0) {
                BufferedReader newReader = new BufferedReader(reader);
                StringBuffer buff = new StringBuffer();
                String line;
                while ((line = newReader.readLine()) != null) {
                    // readLine strips line breaks, so a multi-line reply is joined into one
                    // string; JSON parsing is unaffected, but text inside string values loses its
                    // line breaks.
                    buff.append(line);
                }

                jsonString = buff.toString();

                // 如果有获取到数据，则写入网络日志文件
                if (!TextUtils.isEmpty(jsonString)) {

                    String dirName = SportsApp.mAppInstance.getFilesDir()
                            .getPath();

                    // The log is written only when external storage reports MEDIA_MOUNTED, even
                    // though the directory itself lies under getFilesDir().
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED)
                            && dirName != null && !dirName.isEmpty()) {

                        dirName = dirName + "/happypingpang/netlog";
                        File dir = new File(dirName);
                        dir.mkdirs();
                        // A null request path skips logging and returns the reply already read.
                        if (request.getmRequestPath() == null) {
                            return jsonString;
                        }
                        String logURI = request.getmRequestPath().toString();
                        String[] log = logURI.split("/");
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss");
                        // The log name is the last path segment plus the timestamp with ':', ' '
                        // and '-' removed. For example, path "user/login" gives "login" followed
                        // by 14 digits (year down to seconds). Two replies for the same path
                        // within one second overwrite the same file.
                        String filename = log[log.length - 1]
                                + formatter.format(new Date());
                        filename = filename.replace(":", "");
                        filename = filename.replace(" ", "");
                        filename = filename.replace("-", "");

                        File logFile = new File(dirName, filename);

                        FileOutputStream fos = null;

                        try {
                            if (!logFile.exists()) {
                                Log.d(TAG, "create net file path:"
                                        + logFile.getAbsolutePath());
                                logFile.createNewFile();
                            }
                            fos = new FileOutputStream(logFile);
                            // getBytes() without a charset uses the platform default encoding, and
                            // any write failure is only logged so the reply is still returned.
                            fos.write(jsonString.getBytes());
                        } catch (Exception e) {
                            Log.d(TAG, e.getMessage());
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage());
                                }
                            }
                        }
                    }

                }

                // A non-empty reply is returned whether or not the log write succeeded; an empty
                // but non-zero-length body returns an empty string, not ERROR_RESULT.
                return jsonString;

            }

            LocalLog.e(TAG, "content length is 0");
            return ERROR_RESULT;
        } catch (EOFException e) {
            LocalLog.e(TAG, "eof", e);

            return ERROR_RESULT;
        } catch (SocketTimeoutException e) {
            LocalLog.e(TAG, "SocketTimeOut", e);

            return ERROR_SOCKET_TIMEOUT;
        } catch (Exception e) {
            LocalLog.e(TAG, e.getMessage(), e);

            return ERROR_RESULT;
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

    }

    /**
     * Called before each connection; because the property is global, setting it once would have
     * the same effect as setting it every time.
     */
    private void disableConnectionReuseIfNecessary() {
        // 禁用 HTTP keep-alive 连接复用
        System.setProperty("http.keepAlive", "false");
    }

    /**
     * AsyncTask runs the query on a background thread, and onProgressUpdate and onPostExecute then
     * run on the main thread, so listeners may touch UI.
     */
    private class DownloadTask extends AsyncTask<JSONRequest, Integer, String> {

        /**
         * Chosen by which constructor ran; it decides both the query method and which listener
         * gets the result.
         */
        private boolean isLocal = false;
        private OnResultReceivedListener mResultReceivedListener = null;
        private OnLocalResultReceivedListener mLocalResultReceivedListener = null;
        private OnLocalProgressListener mLocalProgressListener = null;

        DownloadTask(
                OnLocalResultReceivedListener mLocalResultReceivedListener,
                OnLocalProgressListener mLocalProgressListener) {
            this.mLocalResultReceivedListener = mLocalResultReceivedListener;
            this.mLocalProgressListener = mLocalProgressListener;
            isLocal = true;
        }

        DownloadTask(OnResultReceivedListener mResultReceivedListener) {
            this.mResultReceivedListener = mResultReceivedListener;
            isLocal = false;
        }

        @Override
        protected String doInBackground(JSONRequest... args) {
            String result = null;
            if (isLocal) {
                // The query is given a wrapper listener, not the caller's, so download progress is
                // routed through publishProgress to onProgressUpdate on the main thread instead of
                // calling the caller on the worker thread.
                result = JSONInterface.this.sendLocalJSONQuery(args[0],
                        new OnLocalProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                DownloadTask.this.publishProgress(progress);
                            }

                        });
            } else {
                result = JSONInterface.this.sendJSONQuery(args[0]);
            }
            Log.d("ddd", "---" + result);
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mLocalProgressListener != null) {
                // Forwards the percent from publishProgress to the caller's progress listener, if
                // one was given.
                mLocalProgressListener.onProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // 更改连接状态
            mIsConnecting = false;

            // 不保留该次请求，则强行舍弃该结果
            if (mCancel) {
                return;
            }

            try {
                if (isLocal) {
                        if (mLocalResultReceivedListener != null) {
                            mLocalResultReceivedListener
                                    .onLocalResultReceived(result);
                        }

                } else {
                    if (mResultReceivedListener != null) {
                        mResultReceivedListener.onResultReceived(result);
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown by a listener are caught and printed, so a listener failure
                // does not propagate from onPostExecute.
                e.printStackTrace();
            }

        }

    }

    public boolean isCanceled() {
        if (mTask != null) {
            // Overwrites mCancel with the latest task's state, so calling this after a new
            // uncancelled send returns false and lets that task's results through again.
            this.mCancel = mTask.isCancelled();
        }
        return this.mCancel;
    }

    /**
     * 取消一个网络请求
     */
    public void cancel() {
        if (mTask == null) {
            // 不存在相关任务
            return;
        }

        if (mTask.isCancelled()) {
            // 任务早已经被取消了
            return;
        }
        // cancel(true) may interrupt the worker thread. Blocking socket reads may not react to the
        // interrupt, so mCancel is what actually stops the listener from being called.
        mTask.cancel(true);
        mCancel = true;
        mIsConnecting = false;
    }

    /**
     * 设置访问方式
     *
     * @param httpMethod HTTP_GET / HTTP_POST
     */
    public void setHttpMethod(String httpMethod) {
        // Takes HTTP_GET or HTTP_POST and is compared by equals; any other string gets neither the
        // JSON headers nor a body and is passed unchanged to setRequestMethod.
        mHttpMethod = httpMethod;
    }

    /**
     * 设置链接超时
     *
     * @param readTimeout    读超时
     * @param requestTimeout 请求超时
     */
    public void setTimeOut(int readTimeout, int requestTimeout) {
        // Argument order is read timeout first, then connect timeout; both apply to requests sent
        // after this call.
        mReadTimeOut = readTimeout;
        mConnectTimeOut = requestTimeout;
    }

    public void printf(String b) {
        // Logs each character as its own entry, one per loop pass.
        for (int i = 0; i < b.length(); i++) {
            char c = b.charAt(i);
            LocalLog.i(TAG, "c = " + c);
        }
    }

    /**
     * Drops any characters before the first '{' or '[' when exactly one kind is present. For
     * example, "ok{a:1}" becomes "{a:1}". When both or neither are present, index stays 0 and the
     * string is returned unchanged.
     */
    private String forJson(String json) {
        int index1 = json.indexOf('{');
        int index2 = json.indexOf('[');

        int index = 0;
        if (index1 == -1 && index2 != -1) {
            index = index2;
        } else if (index1 != -1 && index2 == -1) {
            index = index1;
        }

        if (index > 0) {
            json = json.substring(index);
        }

        return json;
    }
}
