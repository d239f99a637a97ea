/*
 * Runs a sample patient search and logs what comes back. A static initializer builds one service
 * and one callback, and every call to testSearchPatients reuses both. The method fills a query
 * with a last name and passes it to the service with the numbers 1 and 10 and the callback. The
 * service later calls run with an error object and a result.
 */
package com.bravilin.qx.samples;

import android.util.Log;

import com.bravilin.qx.web.PatientVector;
import com.bravilin.qx.web.QliqWebError;
import com.bravilin.qx.web.SearchPatientsWebService;

public class TestSearchPatients {

    static SearchPatientsWebService mService;
    static MySearchPatientsResultCallback mCallback;

    static {
        mService = new SearchPatientsWebService();
        mCallback = new MySearchPatientsResultCallback();
    }

    public static void testSearchPatients() {
        SearchPatientsWebService.Query q = new SearchPatientsWebService.Query();
        q.setLastName("bush");
        mService.call(q, 1, 10, mCallback);
    }

    static class MySearchPatientsResultCallback extends SearchPatientsWebService.ResultCallback {

        @Override
        public void run(QliqWebError err, SearchPatientsWebService.Result result) {
            // err is dereferenced unconditionally, so it must not be null, and the result is read
            // only on the branch where no error is reported.
            if (err.isError()) {
                Log.e("TestSearchPatients", "error: " + err.toString());
            } else {
                PatientVector v = result.getPatients();
                for (int i = 0 ; i < v.size(); i++) {
                    Log.i("TestSearchPatients", "patient from server: " + v.get(i).displayName());
                }
            }
        }
    }
}
