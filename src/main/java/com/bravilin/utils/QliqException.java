package com.bravilin.utils;

/**
 * A failure of the app's own processing, such as a server reply that cannot be parsed.
 */
public class QliqException extends Exception {

	public QliqException(String message) {
		super(message);
	}

	public QliqException(String message, Throwable cause) {
		super(message, cause);
	}
}
