/*
 * Stores crash reports as .stacktrace files in the app's files directory and uploads them to the
 * incident service at most once per hour. Reports arrive through ACRA's send or through sendAsync;
 * both write a file with writeCrashReport and then call submitStackTraces. That method is
 * rate-limited by a time kept in default SharedPreferences and trims the files to the newest
 * hundred. It uploads the remaining names with the saved credentials and device id, then deletes
 * all stack trace files even if the upload throws. Files written before the hour has passed stay
 * on disk and go out with the next allowed upload.
 */
package com.bravilin.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravilin.QliqPreferences;
import com.bravilin.models.qliqconnect.Device;
import com.bravilin.services.web.ReportIncidentService;
import com.bravilin.utils.AppInfo;
import com.bravilin.utils.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

/**
 * Sends report
 */
public class QliqReportSender implements ReportSender {
    /**
     * Matches the crash files by suffix; listing uses it both to count files for trimming and to
     * collect names for upload.
     */
    private static final FilenameFilter STACK_TRACES_FILTER =
            (dir, name) -> name.endsWith(".stacktrace");

    /**
     * Upper bound on files kept for one upload; older files beyond it are deleted first.
     */
    private static final int MAX_NUMBER_OF_CRASHFILES = 100;

    private static void deleteRedundantStackTraces(final WeakReference<Context> contextWeak) {
        Context context = null;
        if (contextWeak != null) {
            context = contextWeak.get();
        }
        if (context == null) {
            return;
        }
        File file = context.getFilesDir();
        if (file == null || !file.exists()) {
            return;
        }
        File[] files = file.listFiles(STACK_TRACES_FILTER);
        if (files.length <= MAX_NUMBER_OF_CRASHFILES) {
            return;
        }
        // Sorts oldest first by modification time, so the first files.length minus 100 entries are
        // the ones deleted; with 130 files, the 30 oldest go.
        Arrays.sort(files, (o1, o2) -> Long.compare(o1.lastModified(), o2.lastModified()));
        int deleteFiles = files.length - MAX_NUMBER_OF_CRASHFILES;
        for (int i = 0; i < deleteFiles; i++) {
            final String fileName = files[i].getName();
            deleteStackTrace(contextWeak, fileName);
        }
    }

    private static void deleteStackTrace(final WeakReference<Context> contextWeak, final String fileName) {
        Context context = null;
        if (contextWeak != null) {
            context = contextWeak.get();
        }
        if (context != null) {
            context.deleteFile(fileName);
        }
    }

    private static void deleteStackTraces(final WeakReference<Context> contextWeak) {
        String[] filesToDelete = searchForStackTraces(contextWeak);
        if (filesToDelete != null && filesToDelete.length > 0) {
            for (String fileToDelete : filesToDelete) {
                try {
                    if (contextWeak != null) {
                        deleteStackTrace(contextWeak, fileToDelete);
                    }
                } catch (Exception e) {
                    Log.e("Failed to delete stacktrace", e);
                }
            }
        }
    }

    /**
     * Reads the next allowed report time in milliseconds; a missing key or missing context gives
     * time 0, so a report is allowed.
     */
    private static Date getNextReportDate(final WeakReference<Context> contextWeak) {
        Context context = null;
        if (contextWeak != null) {
            context = contextWeak.get();
        }
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            long date = prefs.getLong("QliqReportSender", 0);
            return new Date(date);
        }

        return new Date(0);
    }

    /**
     * Builds the subject from the app's version name followed by the version code in parentheses.
     */
    private static String getSubject(final Context context) {
        String versionName = AppInfo.getInstance().getAppVersionName(context);
        int versionCode = AppInfo.getAppVersionCode(context);
        return "Android Crash " + versionName + " (" + versionCode + ")";
    }

    /**
     * Returns bare file names, not paths. Returns null when the context is gone or the files
     * directory is null, and an empty array when the directory is missing and cannot be created.
     */
    private static String[] searchForStackTraces(final WeakReference<Context> contextWeak) {
        Context context = null;
        if (contextWeak != null) {
            context = contextWeak.get();
        }
        if (context == null) {
            return null;
        }

        File dir = context.getFilesDir();

        if (dir != null) {
            if (!dir.exists()) {
                if (!dir.mkdir()) {
                    return new String[0];
                }
            }
            return dir.list(STACK_TRACES_FILTER);
        } else {
            Log.e("Can't search for exception as file path is null.");
            return null;
        }
    }

    /**
     * Prints the throwable, then, on a background thread, writes its toString text, which holds
     * the class and message rather than the frames, and submits pending files.
     */
    public static void sendAsync(final Context ctx, Throwable ex) {
        ex.printStackTrace();
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String incidentNumber = null;
                try {
                    writeCrashReport(ctx, ex.toString());
                    incidentNumber = submitStackTraces(getSubject(ctx), new WeakReference<>(ctx));
                } catch (Throwable e) {
                    Log.e("QliqReportSender", e.toString());
                }
                return incidentNumber;
            }

            @Override
            protected void onPostExecute(String incidentNumber) {
                try {
                    // Shows a toast only when the upload returned an incident number; a
                    // rate-limited or failed upload returns null and shows nothing.
                    if (!TextUtils.isEmpty(incidentNumber)) {
                        Toast.makeText(ctx, "Error report successfully sent\n" +
                                "Incident number: " + incidentNumber, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                        Log.e("QliqReportSender", e.toString());
                }
            }
        };
        task.execute(null, null, null);
    }

    /**
     * synchronized serializes uploads from ACRA and sendAsync, so two callers cannot send and
     * delete the same files at once.
     */
    private static synchronized String submitStackTraces(final String subject, final WeakReference<Context> contextWeak) throws Exception {
        // Returns null without uploading until the stored time has passed.
        if (!new Date().after(getNextReportDate(contextWeak))) {
            return null;
        }
        String incidentNumber = null;
        String[] stacktraces = searchForStackTraces(contextWeak);
        if (stacktraces != null && stacktraces.length > 0) {
            if (stacktraces.length > MAX_NUMBER_OF_CRASHFILES) {
                // keep only the newest stacktraces so the report stays small
                deleteRedundantStackTraces(contextWeak);
                stacktraces = searchForStackTraces(contextWeak);
                if (stacktraces == null) {
                    return null;
                }
            }
            Context context = null;
            if (contextWeak != null) {
                context = contextWeak.get();
            }
            if (context != null) {
                try {
                    ReportIncidentService reportIncidentService = new ReportIncidentService(context);
                    // Spaces in the user name are sent as %20; the password goes as stored.
                    String userName = QliqPreferences.getUserName();
                    String password = QliqPreferences.getPassword();
                    incidentNumber = reportIncidentService
                            .sendErrorReportWithCrashReport(context, userName.replace(" ", "%20"),
                                    password, Device.getUuid(context), subject, stacktraces);
                    // The next upload is allowed one hour from now, saved asynchronously with
                    // apply.
                    Calendar nextReportCalendar = Calendar.getInstance();
                    nextReportCalendar.add(Calendar.HOUR, 1);
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.putLong("QliqReportSender", nextReportCalendar.getTime().getTime()).apply();
                    Log.i("QliqReportSender", "Error report successfully sent. " +
                            "Incident number: " + incidentNumber);
                } finally {
                    // Deletes every stack trace file, whether or not the upload succeeded.
                    deleteStackTraces(contextWeak);
                }
            }
        }
        return incidentNumber;
    }

    private static void writeCrashReport(Context context, String data) throws IOException {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // A random UUID name keeps each report in its own file.
        final String fileName = UUID.randomUUID().toString() + ".stacktrace";
        BufferedWriter out = null;
        try {
            final File explicitFile = new File(context.getFilesDir(), fileName);
            if (!TextUtils.isEmpty(data)) {
                out = new BufferedWriter(new FileWriter(explicitFile));
                out.write(data);
                out.flush();
            }
        } catch (IOException e) {
            // A failed open or write is logged and swallowed, so the caller still tries to upload
            // the files already on disk.
            Log.e("Failed to write value to " + fileName, e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    @Override
    public void send(Context context, CrashReportData report) throws ReportSenderException {
        try {
            Log.e("QliqReportSender", "Sending report for error: " + report.getString(ReportField.STACK_TRACE));

            // The full ACRA report is stored as JSON, unlike sendAsync, which stores only the
            // throwable text.
            writeCrashReport(context, report.toJSON());
            submitStackTraces(getSubject(context), new WeakReference<>(context));
        } catch (Exception e) {
            // Any failure, including one from the upload, is rethrown as the exception type ACRA
            // expects from a sender.
            throw new ReportSenderException("Error while sending report via QliqIncidentService", e);
        }
    }
}
