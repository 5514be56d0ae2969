/*
 * Supplies the region SQLite database that ships as the raw resource china_sqlite. The first open
 * copies the resource into the app's databases folder through a ".tmp" file and then renames it,
 * so the real name never points to a half-written copy; later opens reuse the file already there.
 * openDatabase must run before getDatabase returns a handle, and closeDatabase closes that handle.
 * Errors are logged and leave the handle null.
 */
package com.eldarix.happypingpang.oldandroid.db.china_area;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.eldarix.happypingpang.oldandroid.R;
import com.eldarix.happypingpang.oldandroid.utils.LocalLog;
import com.eldarix.happypingpang.oldandroid.utils.Loger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DialogCityDBManager {
	
	private SQLiteDatabase database;
	private Context context;

	/**
	 * The folder that would contain DB_NAME, taken from the platform's database path for this app.
	 */
	public final String DB_PATH;
	// database name
	public static final String DB_NAME = "china_sqlite.db";
	
	private final int BUFFER_SIZE = 1024;

	private File file = null;

	private Loger log = new Loger("[" + getClass().getSimpleName() + "]"); 

	public DialogCityDBManager(Context context) {
		this.context = context;
		// The app's own databases folder, "/data/data/<package>/databases" on a phone.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent();
	}

	public void openDatabase() {
		// When the private overload fails it returns null, so getDatabase also returns null
		// afterwards.
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}
	
	public SQLiteDatabase getDatabase() {
		return this.database;
	}

	// copy database file
	private SQLiteDatabase openDatabase(String dbfile) {

		try {
			log.output("路径：" + DB_PATH);
			LocalLog.e("cc","open and return");
			File file1 = new File(DB_PATH);
			// mkdir creates only the last directory level.
			if(!file1.exists()) {
				file1.mkdir();
			}
			// The copy happens only when the target file is missing; an existing file is reused
			// even if the bundled resource has since changed.
			if (!(file = new File(dbfile)).exists()) {
				LocalLog.e("cc","file");
				// load data
				InputStream is = this.context.getResources().openRawResource(
						R.raw.china_sqlite); 
				if(is == null){
					LocalLog.e("cc","is null");
				}
				File tmpFile = new File(dbfile + ".tmp");
				FileOutputStream fos = new FileOutputStream(tmpFile);
				LocalLog.e("cc","fos null");
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				while (true) {
					count = is.read(buffer);
					// read returns -1 at end of stream, and the loop stops on any count of zero or
					// less.
					if (count <= 0) {
						break;
					}
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
				// The rename happens after the streams are closed, so an interrupted copy leaves
				// only the ".tmp" file, and the next open copies the resource again, truncating
				// that file.
				if (!tmpFile.renameTo(file)) {
					throw new IOException("rename failed");
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return database;
		} catch (FileNotFoundException e) {
			LocalLog.e("cc","File not found");
			e.printStackTrace();
		} catch (IOException e) {
			LocalLog.e("cc","IO exception");
			e.printStackTrace();
		}catch (Exception e) {
			LocalLog.e("cc","exception " + e.toString());
		}
		return null;
	}

	public void closeDatabase() {
		LocalLog.e("cc","closeDatabase()");
		// Closes only when a handle was actually opened.
		if (this.database != null)
			this.database.close();
	}
}
