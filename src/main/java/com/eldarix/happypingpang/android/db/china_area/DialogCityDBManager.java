/*
 * Supplies the bundled district database as a SQLite file in the app's databases directory. On
 * first open, the raw resource is copied to a temporary file and then renamed into place. A partly
 * copied file is therefore never opened under the final name, and later opens find the file and
 * skip the copy. Callers call openDatabase, read getDatabase, then call closeDatabase. getDatabase
 * returns null before openDatabase runs and after a failed open.
 */
package com.eldarix.happypingpang.android.db.china_area;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.eldarix.happypingpang.android.R;
import com.eldarix.happypingpang.android.utils.LocalLog;
import com.eldarix.happypingpang.android.utils.Loger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 本地城市数据库获取管理类
 */
public class DialogCityDBManager
{
	private Context context;
	private final int BUFFER_SIZE = 1024;
	public static final String DB_NAME = "china_sqlite.db"; // 保存的数据库文件名
	/**
	 * Built in the constructor from the data directory and the package name, and fixed for the
	 * manager's life.
	 */
	public final String DB_PATH;
	private SQLiteDatabase database;
	private File file = null;
	private Loger log = new Loger("["+this.getClass().getSimpleName()+"]");
	
	public DialogCityDBManager(Context context)
	{
		this.context = context;
		DB_PATH = (new StringBuilder()).append("/data")
				.append(Environment.getDataDirectory().getAbsolutePath())
				.append("/").append(context.getPackageName())
				.append("/databases").toString();
		
	}

	
	
	public void openDatabase()
	{
		// The private overload returns null after logging any failure, so database is null when
		// opening fails.
		this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
	}

	public SQLiteDatabase getDatabase()
	{
		return this.database;
	}

	private SQLiteDatabase openDatabase(String dbfile)
	{
		SQLiteDatabase database = null;
		try
		{
			log.output("路径："+DB_PATH);
			LocalLog.e("cc", "open and return");
			File dir = new File(DB_PATH);
			if (!dir.exists())
			{
				// mkdir creates only the final directory, so the parent path must already exist.
				dir.mkdir();
			}
			file = new File(dbfile);
			if (!(file.exists()))
			{
				LocalLog.e("cc","file");
				InputStream is = this.context.getResources().openRawResource(R.raw.china_sqlite);
				if (null == is)
				{
					LocalLog.e("cc", "is null");
				}
				// An interrupted copy leaves only the .tmp file, and the final file is still
				// missing, so the next open copies again. FileOutputStream truncates any old .tmp
				// first.
				File tmpFile = new File(dbfile + ".tmp");
				FileOutputStream fos = new FileOutputStream(tmpFile);
				if (null != fos)
				{
					LocalLog.e("cc", "fos null");
				}
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;

				// read returns -1 at end of stream, which ends the loop; each chunk is at most
				// BUFFER_SIZE bytes.
				while ((count = is.read(buffer)) > 0)
				{
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				is.close();
				// A failed rename becomes an IOException, which the catch below logs, leaving
				// database null.
				if (!tmpFile.renameTo(file))
				{
					throw new IOException("rename failed");
				}
			}
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return database;
		} catch (FileNotFoundException localFileNotFoundException)
		{
			LocalLog.e("cc", "File not found");
			localFileNotFoundException.printStackTrace();
		} catch (IOException localIOException)
		{
			LocalLog.e("cc", "IO exception");
			localIOException.printStackTrace();
		} catch (Exception localException) {
			LocalLog.e("cc", "exception " + localException.toString());
		}
		return database;
	}

	public void closeDatabase()
	{
		LocalLog.e("cc", "closeDatabase()");
		// Does nothing when the open failed and database is null.
		if (this.database != null)
			this.database.close();
	}
}
