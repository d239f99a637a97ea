/*
 * Builds and uploads incident reports. sendErrorReportWithDefaultAttachments, which the
 * crash-report variant also calls, packs the logs, an optional database and extra files into a
 * temporary zip with zipAttachments. sendErrorReport then posts a Message.Data JSON request with
 * that attachment and reads the incident number from the reply. The zip is deleted after the
 * upload whether or not it succeeded, and zipAttachments removes its own intermediate files before
 * it returns.
 */
package com.bravilin.services.web;

import android.content.Context;
import android.text.TextUtils;

import com.bravilin.json.JSONSchemaValidator;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.models.qliqconnect.MediaFile;
import com.bravilin.network.RestClient;
import com.bravilin.network.ServerApi;
import com.bravilin.services.db.DbUtil;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.Log;
import com.bravilin.utils.LogUtils;
import com.bravilin.utils.QliqLogger;
import com.bravilin.utils.ZipCompress;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReportIncidentService extends BaseService {
	
	private static final String TAG = "ReportIncidentService";
	
	public ReportIncidentService(Context ctx) {
		super();
		this.mContext = ctx;
	}
	
	/**
	 * Sends an incident report with the given attachment to the server.
	 * 
	 * @return
	 * 				The incident number returned by the server, or null on failure.
	 */
	private String sendErrorReport(String userName, String encodedPwd, String deviceUuid,
								   String subject, String message, MediaFile attachment,
								   boolean notifyUser) throws Exception {
		Log.i(TAG, "Start sending error report", new Object[0]);
		
        JSONObject jsonContentDict = new JSONObject();
        jsonContentDict.put("username", userName);
        jsonContentDict.put("password", encodedPwd);
        jsonContentDict.put("device_uuid", deviceUuid);
        jsonContentDict.put("subject", subject);
        jsonContentDict.put("message", message);
        jsonContentDict.put("notify_user", notifyUser);

		JSONObject jsonMessageDict = new JSONObject();
		jsonMessageDict.put("Data", jsonContentDict);
		
		JSONObject jsonDict = new JSONObject();
		jsonDict.put("Message", jsonMessageDict);
		
		// postResultString stays null unless the response is non-empty, has no Error object and
		// passes the response schema.
		String postResultString = null;
		
		// Schema validation only decides what gets logged, and the request is sent either way.
		if (JSONSchemaValidator.validate(jsonDict.toString(), "report_incident_request.schema", mContext)){
			logJson(jsonDict, encodedPwd);
		} else {
			// The request carries the password, so its content is not logged.
			Log.v(TAG, "json request is invalid", new Object[0]);
		}

		// Perform the deed.
		String apiUrlStr = ServerApi.getReportIncidentUrl(userName);
		// When a custom server URL is set, the user's base URL inside the report URL is replaced
		// by it and the rest of the path is kept.
		if (!TextUtils.isEmpty(mCustomServerUrl)) {
			apiUrlStr = apiUrlStr.replace(ServerApi.getBaseUrlForUser(userName), mCustomServerUrl);
		}
		RestClient restClient = new RestClient(apiUrlStr);
		String jsonStr = restClient.execute(jsonDict.toString(), attachment);
		
		if (!TextUtils.isEmpty(jsonStr)) {
			JSONObject jsonResponse = new JSONObject(jsonStr);
			// getJSONObject throws JSONException if "Message" is missing, and that exception
			// propagates to the caller.
			JSONObject jsonMessage = jsonResponse.getJSONObject("Message");
			if (jsonMessage.has("Error")) {
				JSONObject jsonError = jsonMessage.getJSONObject("Error");
				Log.e(TAG, "Error #" + jsonError.getString("error_code") + ": " + jsonError.getString("error_msg"), new Object[0]);
			} else if (!JSONSchemaValidator.validate(jsonStr, "report_incident_response.schema", mContext)) {
				Log.e(TAG, "Invalid JSON message received for send feedback service", new Object[0]);
			}else {
				JSONObject jmData = jsonMessage.getJSONObject("Data");
				postResultString = jmData.getString("incident_number");
			}
		}
		
		return postResultString;
	}

	/**
	 * Collects file paths in a list, zips them into a temporary file and returns that file, or
	 * returns null if any step throws. The main log is always the first entry in the list.
	 */
	public static File zipAttachments(Context ctx, File tempDir, boolean addDatabase, boolean addLog, String[] extraFiles) {
		Throwable cleanupCause = null;
		File outputFile = null;
		File plainDbFile = null;
		File dbKeyFile = null;
		Log.flash();
        // A null tempDir falls back to the app cache directory, where the plain database copy, the
        // key file and the zip are created.
        if (tempDir == null) {
            tempDir = ctx.getCacheDir();
        }
		List<String> fileNames = new ArrayList<String>();
		String mainFileName = LogUtils.getLogFile(ctx).filePath;
		fileNames.add(mainFileName);
		
		// add previous files, if they exist
		for (int i = 1; i < 6; i++) {
			String fnameTest = mainFileName + "." + Integer.toString(i);
			File fTest = new File(fnameTest);
			if(fTest.exists()) {
				fileNames.add(fnameTest);
			}
		}
		// add logcat file
		String logcatFileName = QliqLogger.generateLogcatFileNameFromLogFileName(mainFileName);
		// The logcat dump is attached only if writing it succeeded, but it is passed to deleteFile
		// in the finally block either way.
		if(QliqLogger.writeLogcatToFile(logcatFileName)) {
			fileNames.add(logcatFileName);
		}
		try {
			// add each file from the extraFiles argument
			if (extraFiles != null) {
				for (String fileName : extraFiles) {
					// Extra names are resolved against the app's private files directory by
					// getFileStreamPath, with no existence check here.
					fileNames.add(ctx.getFileStreamPath(fileName).getAbsolutePath());
				}
			}
			boolean databaseExportFailed = false;
			String databasePath = DbUtil.getDatabasePath();
			String databasePassword = null;
			// With a password, a plain copy of the database is exported and attached. If that
			// export fails, the encrypted file is attached instead and databaseExportFailed is
			// set. Without a password, the database file is attached as it is.
			if (addDatabase && !TextUtils.isEmpty(databasePath)) {
				databasePassword = DbUtil.getDatabasePassword();
				if (!TextUtils.isEmpty(databasePassword)) {
					plainDbFile = File.createTempFile("qliq-plain-", ".sqlite3", tempDir);
					databaseExportFailed = !DbUtil.exportToPlainText(plainDbFile.getAbsolutePath());
					if (!databaseExportFailed) {
						fileNames.add(plainDbFile.getAbsolutePath());
					} else {
						fileNames.add(databasePath);
					}
				} else {
					// no password
					fileNames.add(databasePath);
				}
			}
			// the encrypted database is attached, so its key goes along
            if (databaseExportFailed) {
                // This is reached only after a failed export, which requires a non-empty password,
                // so databasePassword is set when it is written here.
                dbKeyFile = File.createTempFile("db-key-", ".txt", tempDir);
                FileWriter writer = new FileWriter(dbKeyFile);
                writer.write("PRAGMA KEY = '");
                writer.write(databasePassword);
                writer.write("'");
                writer.flush();
                writer.close();
            }
			int dbKeyIndex = -1;
			if(dbKeyFile != null) {
				// dbKeyIndex records the key file's position in the list so it can be renamed
				// after the zipper is built, and -1 means no key file.
				dbKeyIndex = fileNames.size();
				fileNames.add(dbKeyFile.getAbsolutePath());
			}
			outputFile = File.createTempFile("android_incident_report_-", ".zip", tempDir);
			ZipCompress zipper = new ZipCompress(fileNames.toArray(new String[fileNames.size()]), outputFile);
			// Index 0 refers to the main log path, because it was added first, so renaming index 0
			// relabels that file in the archive.
			zipper.m_names[0] = "qliqCONNECT_log.txt";
			// The key file gets the qliq id in its name only when an id is available; otherwise it
			// keeps its temporary name.
			if((dbKeyIndex != -1) && (!TextUtils.isEmpty(DbUtil.getQliqId()))) {
				zipper.m_names[dbKeyIndex] = "db-key-" + DbUtil.getQliqId() + ".txt";
			}
			zipper.zip();
		} catch (Throwable e) {
			cleanupCause = e;
		} finally {
			// On failure the partial zip is deleted and null is returned. The plain database copy,
			// the key file and the logcat file are passed to deleteFile on every path.
			if (cleanupCause != null) {
				cleanupCause.printStackTrace();
				FileUtils.deleteFile(outputFile);
			}
			FileUtils.deleteFile(plainDbFile);
			FileUtils.deleteFile(dbKeyFile);
			FileUtils.deleteFile(new File(logcatFileName));
		}
		if (cleanupCause != null) {
			return null;
		}
		return outputFile;
	}

	public String sendErrorReportWithCrashReport(Context ctx, String userName, String encodedPwd, String deviceUuid,
												 String subject, String[] extraFiles)
			throws Exception {

		// Crash reports always include the database, never notify the user, and use a message
		// naming the device.
		String message = "ACRA report: " + Device.getName();
		return sendErrorReportWithDefaultAttachments(ctx, userName, encodedPwd, deviceUuid, subject, message, extraFiles,
				true, false);
	}

	public String sendErrorReportWithDefaultAttachments(Context ctx, String userName, String encodedPwd, String deviceUuid,
														String subject, String message, String[] extraFiles,
														boolean includeDatabase, boolean notifyUser) throws Exception {
		MediaFile attachments = new MediaFile();

		// Passing null as tempDir puts the zip in the cache directory.
		File result = zipAttachments(ctx, null, includeDatabase, true, extraFiles);
		if (result != null) {
			attachments.filePath = result.getAbsolutePath();
			attachments.mimeType = "application/zip";
		} else {
			// if failed to get archive, report the main log file
			attachments.filePath = LogUtils.getLogFile(ctx).filePath;
			attachments.mimeType = "text/plain";
		}

		try {
			return sendErrorReport(userName, encodedPwd, deviceUuid, subject, message, attachments, notifyUser);
		} finally {
			FileUtils.deleteFile(result);
		}
	}
}
