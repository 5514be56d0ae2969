/*
 * Picks which server hosts the app talks to and hands them out through a lazily created singleton.
 * The mode is fixed once, when the first getInstance call runs initDomain. Each getter then maps
 * mode 2 to the local server, 1 to the staging hosts and anything else to the default hosts.
 * setConfig only writes the file, so a change is seen only by an instance built afterwards.
 */
package com.eldarix.happypingpang.android.libcom;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Domains {
    private static Domains ourInstance;

    /**
     * 0 selects the default hosts, 1 the inner staging hosts and 2 the local server; any other
     * parsed number also falls through to the default hosts in the getters.
     */
    private int apiMode = 0;

    // Set from the system property "hpp.server" (e.g. http://127.0.0.1:PORT); apiMode 2 sends every host there
    private String localServer;

    public static Domains getInstance() {
        if(ourInstance == null) {
            ourInstance = new Domains();
        }
        return ourInstance;
    }

    private Domains() {
        initDomain();
    }

    public String getMainDomain() {
        if(apiMode == 2) {
            return localServer;
        } else if(apiMode == 1) {
            return "http://server.staging.example";
        } else {
            return "http://server.demo-host.example";
        }
    }

    public String getWapHome() {
        if(apiMode == 2) {
            return localServer;
        } else if(apiMode == 1) {
            return "http://mobile.staging.example";
        } else {
            return "http://mobile.demo-host.example";
        }
    }

    public String getUploadDomain() {
        if(apiMode == 2) {
            return localServer;
        } else if(apiMode == 1) {
            return "http://files.staging.example";
        } else {
            return "http://files.demo-host.example";
        }
    }

    public boolean isInner() {
        return apiMode == 1;
    }

    public boolean isLocal() {
        return apiMode == 2;
    }

    // The system property "hpp.server" selects the local server (mode 2); otherwise reads the api mode from the ".hppconfig" file on external storage; 1 selects the inner domains
    private void initDomain() {
        localServer = System.getProperty("hpp.server");
        if(!TextUtils.isEmpty(localServer)) {
            apiMode = 2;
            return;
        }
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path, ".hppconfig");
        // The buffer is sized from the file length. A missing file has length 0, and opening it
        // throws FileNotFoundException, an IOException, which leaves mode 0.
        byte[] data = new byte[(int) file.length()];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(data);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            apiMode = 0;
            return;
        }
        try {
            // Content such as " 1\n" trims to "1" and selects mode 1; non-numeric text falls back
            // to 0.
            apiMode = Integer.valueOf(new String(data).trim());
        } catch (NumberFormatException e) {
            apiMode = 0;
        }
    }

    /**
     * Replaces the file with the string verbatim; initDomain expects a number such as "1".
     */
    public static void setConfig(String domain) {
        if(TextUtils.isEmpty(domain)) return;
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path, ".hppconfig");
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(domain.getBytes());
            fileOutputStream.close();
        } catch (IOException e) {
            return;
        }
    }
}
