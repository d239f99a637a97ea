/*
 * Handles two text logs in the app's files directory. getLog reads back log.txt. writeLog dumps
 * the current logcat buffer into android_log.txt, starting with a line of Build fields. getLogFile
 * wraps android_log.txt as a text/plain MediaFile. getLogFile only builds the path, so writeLog
 * must run first for that file to hold current content.
 */
package com.bravilin.utils;

import android.content.Context;
import android.os.Build;

import com.bravilin.models.qliqconnect.MediaFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LogUtils {
	
	public static final String LOG_ANDROID_NAME = "android_log.txt";
	public static final String LOG_FILE_NAME = "log.txt";
	
	private static final String TAG = "LogUtils";
	
	/**
	 * Adds device information before logcat
	 */
	private static String addFullDeviceInfo() {
		// Returns one line of space-separated label-value pairs that ends in a space and has no
		// newline. The UNKNOWN entry is a fixed literal.
		StringBuilder sb = new StringBuilder();
		sb = sb.append("RELEASE ").append(Build.VERSION.RELEASE).append(" ");
		sb = sb.append("DEVICE ").append(Build.DEVICE).append(" ");
		sb = sb.append("MODEL ").append(Build.MODEL).append(" ");
		sb = sb.append("PRODUCT ").append(Build.PRODUCT).append(" ");
		sb = sb.append("BRAND ").append(Build.BRAND).append(" ");
		sb = sb.append("DISPLAY ").append(Build.DISPLAY).append(" ");
		sb = sb.append("CPU_ABI ").append(Build.CPU_ABI).append(" ");
		sb = sb.append("CPU_ABI2 ").append(Build.CPU_ABI2).append(" ");
		sb = sb.append("UNKNOWN ").append("unknown").append(" ");
		sb = sb.append("HARDWARE ").append(Build.HARDWARE).append(" ");
		sb = sb.append("ID ").append(Build.ID).append(" ");
		sb = sb.append("MANUFACTURER ").append(Build.MANUFACTURER).append(" ");
		sb = sb.append("USER ").append(Build.USER).append(" ");
		sb = sb.append("HOST ").append(Build.HOST).append(" ");
		return sb.toString();
	}
	
	private static String convertStreamToString(InputStream is) {
	    // Joins lines with "\n", so the result has no trailing newline. On a read error the text
	    // gathered so far is returned, and the stream is closed in every case.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2048);
	    StringBuilder sb = new StringBuilder();

	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            if (sb.length() > 0) {
	                sb.append("\n");
	            }
	            sb.append(line);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	public static String getLog(Context context) {		
		FileInputStream fis = null;
		// Stays null when log.txt is missing or unreadable, because the IOException is only
		// logged.
		String log = null;
		try {
			fis = new FileInputStream(context.getFilesDir().getAbsolutePath() + File.separator + LOG_FILE_NAME);
			log = convertStreamToString(fis);
			fis.close();
		} catch (IOException e) {
			Log.w(TAG, "Error reading log", e);
		}
		return log;
	}
	
	public static MediaFile getLogFile(Context context) {
		MediaFile mediaFile = new MediaFile();
		mediaFile.filePath = context.getFilesDir().getAbsolutePath() + File.separator + LOG_ANDROID_NAME;
		mediaFile.mimeType = "text/plain";
		return mediaFile;
	}
	
	public static void writeLog(Context context) {
		Process process;
		try {
			// -d makes logcat dump the existing buffer and exit, which lets the readLine loop
			// below end. -v time adds a timestamp to each line.
			process = Runtime.getRuntime().exec("logcat -v time" + " -d");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			FileOutputStream outputStream = null;
			
			try {
				// MODE_PRIVATE replaces any earlier dump instead of appending to it.
				outputStream = context.openFileOutput(LOG_ANDROID_NAME, Context.MODE_PRIVATE);
				String deviceInfo = addFullDeviceInfo();
				outputStream.write(deviceInfo.getBytes());
				
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					outputStream.write((line + "\n").getBytes());
				}
				
				Log.i(TAG, "Log file was dumped to file");
				
			} catch (IOException e) {
				Log.w(TAG, "Error writing data to log file", e);
			} finally {				
				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			}
			bufferedReader.close();
		} catch (Throwable e) {
			// Catching Throwable also covers exec failing to start logcat and errors from closing
			// the streams.
			Log.w(TAG, "Error writing log from logcat", e);
		}
	}
}
