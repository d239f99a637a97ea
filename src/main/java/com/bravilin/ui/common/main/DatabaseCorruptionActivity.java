/*
 * Tells the user that login failed and offers two choices in a dialog that can't be dismissed
 * otherwise. Proceed deletes the database file for the qliqId extra of the launching intent, then
 * wipes that user's stored password, PIN and keys and logs out. Cancel only closes the screen. The
 * open database is closed before the file is deleted, and the logout runs whether or not the file
 * was found or removed.
 */
package com.bravilin.ui.common.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.services.db.DbUtil;
import com.bravilin.utils.Crypto;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;

public class DatabaseCorruptionActivity extends AppCompatActivity {
    
    private static final String TAG = "DatabaseCorruptionActivity";
    
    /**
     * Clears the per-user login state and then logs out. When qliqId is null, the DB password
     * reset is skipped but the other calls still receive null.
     */
    private void showLoginScreen(String qliqId) {
        Log.e(TAG, "Logging out due to 'invalid DB' error");
        
        String login = QliqPreferences.getUserName();
        if (qliqId != null) {
            QliqPreferences.setDbPassword(qliqId, "");
        }

        // Keys are looked up by the stored user name rather than by qliqId.
        Crypto.getInstance().deleteKeysForUser(login);
        QliqPreferences.removePasswordAndPin(qliqId);
        QliqPreferences.setLastLoginNetworkTime(0L);
        QliqPreferences.setFirstLogin(qliqId, true);
        QliqPreferences.setPinLogin(qliqId, false);
        QliqPreferences.setQliqId(null);
        QliqApplication.getApp().doLogout(true, this, true);
        // Closes this screen after starting the logout.
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.database_corruption);
        
        // Not cancelable, so back presses and outside taps can't dismiss it; the user must pick a
        // button.
        final AlertDialog.Builder dlg = new AlertDialog.Builder(this)
            .setTitle(R.string.login_failed)
            .setMessage(R.string.description_error)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setCancelable(false)
            .setPositiveButton(R.string.proceed_button, (dialog, which) -> {
                dialog.dismiss();
                Intent intent = getIntent();
                String qliqId = null;
                if (intent != null) {
                    qliqId = intent.getStringExtra("qliqId");
                    if (!TextUtils.isEmpty(qliqId)) {
                        Context context = getApplicationContext();
                        String dbFileName = DbUtil.getDatabaseFileName(context, qliqId);
                        if (context.getDatabasePath(dbFileName).exists()) {
                            try {
                                // Closes the library's database before deleting the file. A
                                // failure here is only logged, and deletion is still attempted.
                                QliqApplication.getApp().closeQxLibDatabase();
                            } catch (Throwable e) {
                                Log.e(TAG, "Exception while trying to close qxlib database", e);
                            }
                            
                            // deleteDatabase returns false when the file wasn't removed; both
                            // outcomes fall through to the logout.
                            if (context.deleteDatabase(dbFileName)) {
                                Log.w(TAG, "Deleted corrupted database: " + dbFileName);
                            } else {
                                Log.w(TAG, "Cannot delete corrupted database: " + dbFileName);
                            }
                            
                        } else {
                            Log.w(TAG, "The corrupted database doesn't exist");
                        }
                        
                    } else {
                        Log.e(TAG, "The qliq id is empty");
                    }
                    
                } else {
                    Log.e(TAG, "Cannot get intent");
                }
                
                // Reached on every path, with a null id when the intent or its extra is missing.
                showLoginScreen(qliqId);
            })
            .setNegativeButton(R.string.alert_dialog_cancel, (dialog, which) -> {
                dialog.dismiss();
                finish();
            });

        UIUtils.showDialog(this, dlg);
    }
}
