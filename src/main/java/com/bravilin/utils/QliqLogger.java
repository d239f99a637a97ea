package com.bravilin.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes log lines to logcat and to a size-limited file. When the file grows past the maximum size
 * it is renamed to "name.1" (an older "name.1" moves to "name.2" and so on, up to the backup
 * count) and a new file is started. Lines below the level are dropped.
 */
public class QliqLogger {
	private static final String LOGCAT_TAG = "qliq";

	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private String mFileName;
	private PrintWriter mWriter;
	private boolean mImmediateFlush;
	private int mLevel = android.util.Log.VERBOSE;
	private long mMaxFileSize = Long.MAX_VALUE;
	private int mMaxBackupSize;

	public synchronized void setImmediateFlush(boolean immediateFlush) {
		mImmediateFlush = immediateFlush;
	}

	/**
	 * One of the android.util.Log levels.
	 */
	public synchronized void setLevel(int level) {
		mLevel = level;
	}

	/**
	 * In bytes.
	 */
	public synchronized void setMaxFileSize(int maxFileSize) {
		mMaxFileSize = maxFileSize;
	}

	/**
	 * How many rolled files ("name.1" ... "name.N") are kept.
	 */
	public synchronized void setMaxBackupSize(int maxBackupSize) {
		mMaxBackupSize = maxBackupSize;
	}

	/**
	 * Opens the file for appending; the file is created when missing.
	 */
	public synchronized void setFileName(String fileName) throws FileNotFoundException {
		close();
		mFileName = fileName;
		mWriter = new PrintWriter(new FileOutputStream(fileName, true));
	}

	public void debug(String message) {
		write(android.util.Log.DEBUG, "D", message);
	}

	public void info(String message) {
		write(android.util.Log.INFO, "I", message);
	}

	public void warn(String message) {
		write(android.util.Log.WARN, "W", message);
	}

	public void error(String message) {
		write(android.util.Log.ERROR, "E", message);
	}

	/**
	 * Flushes what is buffered to the file.
	 */
	public synchronized void flash() {
		if (mWriter != null) {
			mWriter.flush();
		}
	}

	private synchronized void write(int level, String levelName, String message) {
		if (level < mLevel) {
			return;
		}
		android.util.Log.println(level, LOGCAT_TAG, message);
		if (mWriter == null) {
			return;
		}
		mWriter.println(mDateFormat.format(new Date()) + " " + levelName + " " + message);
		if (mImmediateFlush) {
			mWriter.flush();
		}
		if (new File(mFileName).length() > mMaxFileSize) {
			rollOver();
		}
	}

	private void rollOver() {
		close();
		if (mMaxBackupSize > 0) {
			new File(mFileName + "." + mMaxBackupSize).delete();
			for (int i = mMaxBackupSize - 1; i >= 1; i--) {
				File backup = new File(mFileName + "." + i);
				if (backup.exists()) {
					backup.renameTo(new File(mFileName + "." + (i + 1)));
				}
			}
			new File(mFileName).renameTo(new File(mFileName + ".1"));
		} else {
			new File(mFileName).delete();
		}
		try {
			mWriter = new PrintWriter(new FileOutputStream(mFileName, true));
		} catch (FileNotFoundException e) {
			android.util.Log.e(LOGCAT_TAG, "Cannot reopen log file " + mFileName, e);
		}
	}

	private void close() {
		if (mWriter != null) {
			mWriter.flush();
			mWriter.close();
			mWriter = null;
		}
	}

	/**
	 * The logcat dump sits beside the log file: "dir/log.txt" gives "dir/log_logcat.txt".
	 */
	public static String generateLogcatFileNameFromLogFileName(String logFileName) {
		int dot = logFileName.lastIndexOf('.');
		int slash = logFileName.lastIndexOf(File.separatorChar);
		String base = dot > slash ? logFileName.substring(0, dot) : logFileName;
		return base + "_logcat.txt";
	}

	/**
	 * Dumps this process's logcat buffer to the file. Returns false when logcat could not be run or
	 * wrote nothing.
	 */
	public static boolean writeLogcatToFile(String fileName) {
		try {
			Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time", "-f", fileName});
			process.waitFor();
			File file = new File(fileName);
			return file.exists() && file.length() > 0;
		} catch (Exception e) {
			android.util.Log.e(LOGCAT_TAG, "Cannot write logcat to " + fileName, e);
			return false;
		}
	}
}
