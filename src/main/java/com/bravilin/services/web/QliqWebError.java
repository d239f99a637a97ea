package com.bravilin.services.web;

/**
 * Represents an error returned by the QliqConnect server, carrying the server error code
 * and optional action, installer and redirect details.
 */
public class QliqWebError extends Exception {

	// Constants for the supported error code returned from the server.
	
	/**
	 * Represents an error when the client is running an old version of the 
	 * application that is no longer able to connect to the server. 
	 */
	public static final String ENFORCING_VERSION_UPGRADE = "101";
	
	public static final String SERVER_UPGRADE = "503";
	
	/**
	 * Indicates that the server reported the credentials as no longer being valid.
	 */
	public static final String INVALID_CREDENTIALS = "100";
	
	/**
	 * An error occurred while connecting to the server.
	 */
	public static final String CONNECTION_ERROR = "10";
	
	/**
	 * An error within the web service call itself, that doesn't seem to spawn from the
	 * usual JSON error returns.
	 */
	public static final String MISC_ISSUE = "102";
	
	/**
	 * The data being sent to the server could not be validated against version schema.
	 */
	public static final String JSON_VALIDATION_FAILED = "99";
	
	/**
	 * A general access denied error.
	 */
	public static final String ACCESS_DENIED = "107";

	/**
	 * Internal database error.
	 */
	public static final String DB_DISK_ERROR = "10000";

	/**
	 * Parsed URL in case of hyperlink action button.
	 */
	private String actionUrl;
	/**
	 * Action button text.
	 */
	private String actionLabel;
	private String error_code;
	private String installer_url;
	private String redirect_url;

	private boolean isRemoteAuthError;

	public String getActionLabel() {
		return actionLabel;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public String getErrorCode() {
		return error_code;
	}

	public String getInstallerUrl() {
		return installer_url;
	}

	public String getRedirectUrl() {
		return redirect_url;
	}

	public boolean isRemoteAuthError() {
		return isRemoteAuthError;
	}

	public void setActionLabel(String actionLabel) {
		this.actionLabel = actionLabel;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setErrorCode(String error_code) {
		this.error_code = error_code;
	}
	
	public void setInstallerUrl(String installer_url) {
		this.installer_url = installer_url;
	}

	public void setRedirectUrl(String redirect_url) {
		this.redirect_url = redirect_url;
	}

	public void setRemoteAuthError(boolean isRemoteAuthError) {
		this.isRemoteAuthError = isRemoteAuthError;
	}

	public QliqWebError(String msg) {
		super(msg);
	}
	
	public QliqWebError(String msg, String errorCode) {
		super(msg);
		this.setErrorCode(errorCode);
	}

	public QliqWebError(String cause, Throwable e) {
		super(cause, e);
	}
	
}
