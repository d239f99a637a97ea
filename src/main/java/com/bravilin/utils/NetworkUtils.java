/*
 * Reports whether the active network is connected, falling back to the application context when
 * none is passed. Having no active network counts as offline.
 */
package com.bravilin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bravilin.QliqApplication;

public class NetworkUtils {
	
	static public boolean hasInternetConnection(Context context) {
		if (context == null) {
			context = QliqApplication.getApp();
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);   
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

}
