package com.eldarix.happypingpang.android.locationlib.citydb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.eldarix.happypingpang.android.locationlib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the city database (table districts) shipped as res/raw/china_sqlite. It is copied into
 * the app's database directory on first use and opened read-only from there.
 */
public class CityDBManager {
    private static final String DB_NAME = "china_sqlite.db";

    private final Context mContext;
    private SQLiteDatabase mDatabase;

    public CityDBManager(Context context) {
        mContext = context;
    }

    public void openDatabase() {
        File file = mContext.getDatabasePath(DB_NAME);
        if (!file.exists()) {
            copyDatabase(file);
        }
        mDatabase = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    public void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    /** Writes to a temporary file first, so a failed copy leaves no half file behind. */
    private void copyDatabase(File file) {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        InputStream is = mContext.getResources().openRawResource(R.raw.china_sqlite);
        try {
            FileOutputStream fos = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
            } finally {
                fos.close();
            }
            tmp.renameTo(file);
        } catch (IOException e) {
            e.printStackTrace();
            tmp.delete();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
