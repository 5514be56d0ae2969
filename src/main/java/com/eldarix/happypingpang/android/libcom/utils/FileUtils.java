/*
 * Static helpers that read and write bitmaps in the app's private internal storage and hash
 * strings to lowercase hex MD5. The image helpers log failures and report them as null or false
 * instead of throwing. md5 throws only if the platform lacks MD5 or UTF-8.
 */
package com.eldarix.happypingpang.android.libcom.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Returns null when the file is missing or reading fails; BitmapFactory also yields null for
     * data it cannot decode.
     */
    public static Bitmap readImage(Context context, String fileName) {
        Bitmap bitmap = null;
        try {
            InputStream in = new BufferedInputStream(context
                    .openFileInput(fileName));

            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (FileNotFoundException ex) {
            Log.e(context.getPackageName(), "image resource is not found int the cache directory",
                    ex);
        } catch (IOException ex) {
            Log.e(context.getPackageName(), "input stream close exception", ex);
        }
        return bitmap;
    }

    /**
     * Returns true only if the bitmap was fully written and both streams closed without
     * IOException; any exception while writing, including a null bitmap, yields false.
     */
    public static boolean saveImage(Context context, Bitmap bmp, String imgName) {
        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        boolean saved = false;
        try {
            out = new BufferedOutputStream(context.openFileOutput(imgName,
                    Context.MODE_PRIVATE));

            // (1) write bitmap to byte[]
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Encodes to PNG in memory first, so the whole encoded image is held as a byte array
            // before it is copied to the file; PNG ignores the quality value.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
            in = new BufferedInputStream(new ByteArrayInputStream(bytes.toByteArray()));

            int c;
            // Copies one byte at a time; the buffered streams on both sides keep this from
            // becoming one system call per byte.
            while ((c = in.read()) != -1) {
                out.write(c);
            }

            saved = true;
        } catch (Exception e) {
            Log.i(context.getPackageName(), "the local storage is not available");
        } finally {
            // (2) close the stream
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
                Log.i(context.getPackageName(), "the local storage is not available");
                // A failure while closing turns an earlier success into false, because closing the
                // buffered output is what flushes its remaining bytes.
                saved = false;
            }
        }
        return saved;
    }

    /**
     * A null argument throws NullPointerException from getBytes rather than one of the wrapped
     * exceptions.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Values below 0x10 get a leading zero so each byte gives exactly two hex digits, e.g.
            // 0x0A becomes "0a"; the 16-byte digest therefore always yields 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

}
