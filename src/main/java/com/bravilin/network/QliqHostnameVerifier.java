/*
 * Checks HTTPS hostnames against the common name of the server's leaf certificate, and on a
 * mismatch launches a full-screen alert that names the certificate's domain. Alerts are throttled
 * by a timestamp kept under one fixed KeychainUtils key, so the limit is not tied to a single
 * verifier object. Any failure to read the certificate chain is logged and treated as a mismatch.
 */
package com.bravilin.network;

import android.content.Context;
import android.content.Intent;

import com.bravilin.R;
import com.bravilin.di.ApplicationContext;
import com.bravilin.ui.qliqconnect.QliqAlertFullScreen;
import com.bravilin.utils.KeychainUtils;
import com.bravilin.utils.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

public class QliqHostnameVerifier implements HostnameVerifier {

    public static final String TAG = QliqHostnameVerifier.class.getSimpleName();
    /**
     * Minimum gap between alerts, in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    public static final int ALERT_TIMEOUT = 30 * 60 * 1000; //30 minutes
    private Context mAppContext;

    public QliqHostnameVerifier(@ApplicationContext Context context) {
        mAppContext = context;

    }

    private static long getLastRedirectAlertTime() {
        return KeychainUtils.getLongValue("LAST_NETWORK_ALERT");
    }

    private static void setLastRedirectAlertTime(long millis) {
        KeychainUtils.setLongValue("LAST_NETWORK_ALERT", millis);
    }

    private void showRedirectAlert(String redirectedHostName) {
        // Skips the alert until the stored time plus the timeout has passed; the new time is
        // recorded before launching, so repeated failures inside the window stay silent.
        if (System.currentTimeMillis() <= (getLastRedirectAlertTime() + ALERT_TIMEOUT))
            return; //Showing alert once in 30 minutes

        setLastRedirectAlertTime(System.currentTimeMillis());

        Intent intent = new Intent(mAppContext, QliqAlertFullScreen.class);
        // NEW_TASK is needed because the activity is started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("com.bravilin.ui.qliqconnect.extra.redirect", "http://" + redirectedHostName);
        intent.putExtra("com.bravilin.ui.qliqconnect.extra.alarm", mAppContext.getString(R.string.ssl_redirect_message));
        mAppContext.startActivity(intent);
    }

    @SuppressWarnings({"MalformedRegex", "deprecation"})
    @Override
    public boolean verify(String hostname, SSLSession session) {
        try {
            // The first certificate in the chain is the server's own; an empty chain, or a subject
            // without a CN, falls through to false with no alert.
            X509Certificate[] certs = session.getPeerCertificateChain();
            if (certs.length > 0) {
                X509Certificate serverCert = certs[0];
                //Get commonName
                String subjectDN = serverCert.getSubjectDN().getName();
                Matcher matcher = Pattern.compile("CN=([^,]+)").matcher(subjectDN);
                if (matcher.find()) {
                    // Every "*." is stripped, so a CN of *.example.org becomes example.org, which
                    // accepts example.org and api.example.org but rejects badexample.org.
                    String commonName = matcher.group(1).replace("*.","");
                    // Match the whole host or a subdomain of the certificate's domain
                    if (hostname.equals(commonName) || hostname.endsWith("." + commonName)) {
                        return true;
                    } else {
                        Log.e(TAG, "The HTTPS certificate domain '" + commonName + "' does not match the requested host '" + hostname + "'");
                        showRedirectAlert(commonName);
                    }
                }
            }
        } catch (SSLException ex) {
            Log.e(TAG, "HostnameVerifier Exception : " + ex.toString());
        }
        return false;
    }

}
