package com.eldarix.happypingpang.oldandroid.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes the messages Loger submits to sdcard/happypingpang/log/log.txt on a background thread.
 * Messages are kept only between startRun and stopRun.
 */
public class LogerImp {
	public static final LogerImp instance = new LogerImp();

	private final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
	private volatile Thread worker;

	private LogerImp() {
	}

	public static LogerImp getInstance() {
		return instance;
	}

	public void submitMsg(String msg) {
		if (worker != null) {
			queue.offer(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + msg);
		}
	}

	public synchronized void startRun() {
		if (worker != null) {
			return;
		}
		worker = new Thread("LogerImp") {
			@Override
			public void run() {
				while (worker == this) {
					try {
						write(queue.take());
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized void stopRun() {
		Thread t = worker;
		worker = null;
		if (t != null) {
			t.interrupt();
		}
		queue.clear();
	}

	private void write(String line) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "happypingpang/log");
		dir.mkdirs();
		FileWriter out = null;
		try {
			out = new FileWriter(new File(dir, "log.txt"), true);
			out.write(line);
			out.write("\n");
		} catch (Exception e) {
			// a log line that cannot be written is dropped
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
