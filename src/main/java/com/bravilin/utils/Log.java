/*
 * Static logging front end that sends Android-style calls to a file-backed QliqLogger. Each public
 * level method (v, d, i, w, e, wtf) checks shouldLog and hands off to a private log overload.
 * Object and format-only calls first build a tag from the calling frame via getTag, and Throwable
 * calls add the stack trace to the message. Every call ends in the four-argument log, which
 * prefixes "[tag] ", formats the text and picks a logger level. configure must run first because
 * it creates sLogger.
 */
package com.bravilin.utils;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Log {
	public static String BUILD_VERSION = "v2";
	
	private static final int VERBOSE = android.util.Log.VERBOSE;
	private static final int DEBUG = android.util.Log.DEBUG;
	private static final int INFO = android.util.Log.INFO;
	private static final int WARN = android.util.Log.WARN;
	private static final int ERROR = android.util.Log.ERROR;
	private static final int ASSERT = 7;
	
	private static final String TAG = "";

	private static String _tag = null;
	private static Boolean _debug = null;
	
	private static QliqLogger sLogger;
	
	protected Log() {
	}

	/**
	 * Creates a fresh logger on every call, with a flush after each write, an INFO threshold, and
	 * 10 MB files with one backup. setFileName runs last, so if it throws FileNotFoundException
	 * the trace is printed and sLogger stays assigned without that file.
	 */
	public static void configure(String logFileName) {
		sLogger = new QliqLogger();
		try {
			sLogger.setImmediateFlush(true);
			sLogger.setLevel(INFO);
			sLogger.setMaxFileSize(10 * 1024 * 1024); // 10 MB
			sLogger.setMaxBackupSize(1);
			sLogger.setFileName(logFileName);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private static String getTag(boolean isDebuggingEnabled) {
		if (isDebuggingEnabled == false) {
			return _tag != null ? _tag : "";
		}
		
		StackTraceElement[] stacktrace = Thread.currentThread().getStackTrace();
		StackTraceElement logger = stacktrace[5];
		String fullClassName = logger.getClassName();
		String listViewer = fullClassName.substring(fullClassName.lastIndexOf(".") + 1, fullClassName.length());
		
		return new StringBuilder(5).append(listViewer).append(".").append(logger.getMethodName()).append("():").append(logger.getLineNumber()).toString();		
	}
	
	private static boolean isDebug() {
		// A null _debug counts as enabled, so caller tags are computed unless _debug is set to
		// false.
		return _debug != null ? _debug.booleanValue() : true;
	}
	
	private static boolean shouldLog(int logLevel) {
		// The level argument is not consulted, so every call passes whenever isDebug is true.
		return isDebug();
	}

	public static void flash() {
		if (sLogger != null) {
			sLogger.flash();
		}
	}
	
	public static void wtf() {
		if (shouldLog(ASSERT)) {
			log(ASSERT, "WTF");
		}
	}
	
	public static void wtf(Object obj) {
		if (shouldLog(ASSERT)) {
			log(ASSERT, obj);
		}
	}
	
	public static void wtf(String format, Object... args) {
		if (shouldLog(ASSERT)) {
			log(ASSERT, format, args);
		}
	}
	
	public static void wtf(String tag, String format, Object... args) {
		if (shouldLog(ASSERT)) {
			log(ASSERT, tag, format, args);
		}
	}
	
	public static void wtf(String tag, String msg, Throwable tr) {
		if (shouldLog(ASSERT)) {
			log(ASSERT, tag, msg, tr);
		}
	}

	public static void d(Object obj) {
		if (shouldLog(DEBUG)) {
			log(DEBUG, obj);
		}
	}
	
	public static void d(String format, Object... args) {
		if (shouldLog(DEBUG)) {
			log(DEBUG, format, args);
		}
	}
	
	public static void d(String tag, String format, Object... args) {
		if (shouldLog(DEBUG)) {
			log(DEBUG, tag, format, args);
		}
	}
	
	public static void d(String tag, String msg, Throwable tr) {
		if (shouldLog(DEBUG)) {
			log(DEBUG, tag, msg, tr);
		}
	}
	
	private static void qxlibLog(int priority, String msg) {
		log(priority, "qxlib", msg);
	}

	
	public static void e(Object obj) {
		if (shouldLog(ERROR)) {
			log(ERROR, obj);
		}
	}
	
	public static void e(String format, Object... args) {
		if (shouldLog(ERROR)) {
			log(ERROR, format, args);
		}
	}
	
	public static void e(String tag, String format, Object... args) {
		if (shouldLog(ERROR)) {
			log(ERROR, tag, format, args);
		}
	}
	
	public static void e(String tag, String msg, Throwable tr) {
		if (shouldLog(ERROR)) {
			log(ERROR, tag, msg, tr);
		}
	}

	public static void i(Object obj) {
		if (shouldLog(INFO)) {
			log(INFO, obj);
		}
	}
	
	public static void i(String format, Object... args) {
		if (shouldLog(INFO)) {
			log(INFO, format, args);
		}
	}
	
	public static void i(String tag, String format, Object... args) {
		if (shouldLog(INFO)) {
			log(INFO, tag, format, args);
		}
	}
	
	public static void i(String tag, String msg, Throwable tr) {
		if (shouldLog(INFO)) {
			log(INFO, tag, msg, tr);
		}
	}

	public static void v(Object obj) {
		if (shouldLog(VERBOSE)) {
			log(VERBOSE, obj);
		}
	}
	
	public static void v(String format, Object... args) {
		if (shouldLog(VERBOSE)) {
			log(VERBOSE, format, args);
		}
	}
	
	public static void v(String tag, String format, Object... args) {
		if (shouldLog(VERBOSE)) {
			log(VERBOSE, tag, format, args);
		}
	}
	
	public static void v(String tag, String msg, Throwable tr) {
		if (shouldLog(VERBOSE)) {
			log(VERBOSE, tag, msg, tr);
		}
	}

	public static void w(Object obj) {
		if (shouldLog(WARN)) {
			log(WARN, obj);
		}
	}
	
	public static void w(String format, Object... args) {
		if (shouldLog(WARN)) {
			log(WARN, format, args);
		}
	}
	
	public static void w(String tag, String format, Object... args) {
		if (shouldLog(WARN)) {
			log(WARN, tag, format, args);
		}
	}
	
	public static void w(String tag, String msg, Throwable tr) {
		if (shouldLog(WARN)) {
			log(WARN, tag, msg, tr);
		}
	}

	private static void log(int priority, Object objectToLog) {
		String message;
		
		// Throwables become their full printed stack trace. Other objects go through
		// String.valueOf, so null logs as "null" and an empty string is shown as two quote
		// characters.
		if (objectToLog instanceof Throwable) {
			StringWriter sw = new StringWriter();
			((Throwable)objectToLog).printStackTrace(new PrintWriter(sw));
			message = sw.toString();
		}
		else {
			message = String.valueOf(objectToLog);
			if (TextUtils.isEmpty(message)) {
				message = "\"\"";
			}	
		}		
		
		log(priority, getTag(isDebug()), message);
	}
	
	private static void log(int priority, String format, Object ... args) {
		log(priority, getTag(isDebug()), format, args);
	}
	
	private static void log(int priority, String tag, String format, Object ... args) {
		try {
			// With no args the format is appended as is, so a literal % in a plain message is
			// never parsed by String.format.
			String message = "[" + tag + "] ";
			if (args.length == 0) {
				message += format;
			} else {
				message += String.format(format, args);
			}
			
			switch (priority) {
				case DEBUG:
					sLogger.debug(message);
					break;
				
				case WARN:
					sLogger.warn(message);
					break;
					
				// VERBOSE, ASSERT and any other unmatched level fall through to info together with
				// INFO.
				default:
				case INFO:
					sLogger.info(message);
					break;
					
				case ERROR:
					sLogger.error(message);
					break;	
			}
		}
		catch (Throwable e) {
			// Any failure, including a format mismatch or a null sLogger before configure, goes to
			// logcat under "qliq" instead of reaching the caller.
			android.util.Log.e("qliq", e.toString());
		}
	}
	
	private static void log(int priority, String tag, String msg, Throwable tr) {
		// Joins msg, a newline and the throwable's stack trace into one string, then logs it under
		// the given tag.
		StringWriter sw = new StringWriter();
		sw.append(msg);
		sw.append('\n');
		tr.printStackTrace(new PrintWriter(sw));
		
		log(priority, tag, sw.toString());
	}
}
