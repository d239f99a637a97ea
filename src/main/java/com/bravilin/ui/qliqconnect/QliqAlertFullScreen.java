package com.bravilin.ui.qliqconnect;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.bravilin.databinding.QliqAlertBinding;
import com.bravilin.utils.Log;
import com.bravilin.utils.QliqAlertWakeLock;

/**
 * Alert shown over the lock screen while the screen is off: a new-message alert, or a notice
 * with a link to open (the SSL redirect). Open shows the message or the link; Dismiss closes.
 */
public class QliqAlertFullScreen extends Activity {

    private static final String TAG = QliqAlertFullScreen.class.getSimpleName();
    public static final String EXTRA_ALARM = "com.bravilin.ui.qliqconnect.extra.alarm";
    public static final String EXTRA_REDIRECT = "com.bravilin.ui.qliqconnect.extra.redirect";

    private QliqAlertBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        QliqAlertWakeLock.acquireCpuWakeLock(this);

        binding = QliqAlertBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.dismiss.setOnClickListener(v -> finish());
        binding.open.setOnClickListener(v -> open());
        binding.titleButton.setOnClickListener(v -> open());
        showAlert(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showAlert(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QliqAlertWakeLock.releaseCpuLock();
    }

    private void showAlert(Intent intent) {
        String message = intent != null ? intent.getStringExtra(EXTRA_ALARM) : null;
        binding.alertContent.setText(message);
    }

    private void open() {
        String redirect = getIntent() != null ? getIntent().getStringExtra(EXTRA_REDIRECT) : null;
        if (!TextUtils.isEmpty(redirect)) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Cannot open " + redirect);
            }
            finish();
        } else {
            // Opens the oldest unread conversation, or the main screen.
            QliqTranslucentAlert.showLoginScreen(this);
        }
    }
}
