/*
 * An abstract AsyncTask that runs a subclass's executeWebService() on a background thread while a
 * "please wait" ProgressDialog is shown. onPreExecute creates and shows the dialog on the UI
 * thread, and doInBackground calls the hook and stores any thrown exception in mException.
 * onPostExecute then passes the dialog to UIUtils.hideProgress, toasts the exception message if
 * there was one, and reports the boolean result to the optional Listener. Static helpers return
 * the stored credentials, with spaces in the user name encoded as %20.
 */
package com.bravilin.ui.qliqconnect.asynctasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.utils.UIUtils;

/**
 * Execute simple web operation under progress dialog (executeWebService() method)
 * Make sure to do actual service call in implementation of executeWebService() method.
 * username and password are automatically formatted
 */
@SuppressWarnings("unused")
public abstract class CallSimpleWebServiceWithProgressDialogTask extends AsyncTask<Void, Void, Boolean> {

    public interface Listener {
        void onFinished(boolean status);
    }

    public static String getPassword() {
        return QliqPreferences.getPassword();
    }

    public static String getUserName() {
        // Only spaces are replaced, so "a b" becomes "a%20b" and every other character is left as
        // it is.
        return QliqPreferences.getUserName().replace(" ", "%20");
    }

    protected Context context;
    /**
     * Written on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    private Exception mException;
    private ProgressDialog progressDialog;
    private Listener mListener;

    public CallSimpleWebServiceWithProgressDialogTask(Context context) {
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.show();
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Runs off the UI thread. Its return value reaches Listener.onFinished, and a thrown exception
     * becomes a false result plus a toast.
     */
    protected abstract boolean executeWebService() throws Exception;

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false when executeWebService throws, so the listener sees a failure.
        boolean result = false;
        try {
            result = executeWebService();
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        UIUtils.hideProgress(progressDialog);
        if (mException != null) {
            Toast.makeText(context, mException.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // The listener is also called after an exception, with false, and it only hears about the
        // result if setListener ran before the task finished.
        if (mListener != null) {
            mListener.onFinished(result);
        }
    }
}
