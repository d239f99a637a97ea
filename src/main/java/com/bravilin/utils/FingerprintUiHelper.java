/*
 * Drives a fingerprint prompt's icon and status text from a FingerprintManagerCompat
 * authentication session, then reports the outcome to the caller's Callback after a short delay.
 * startListening opens a session with a fresh CancellationSignal and passes this object as the
 * authentication callback, and the framework then calls the onAuthentication methods. Those
 * methods swap the icon and text colour and post either an error reset or the final Callback call.
 * stopListening marks the cancellation as self-initiated so the error it triggers is not shown.
 * The four-argument constructor must be used before startListening or any callback, because they
 * use the icon, text view and Callback, which the one-argument constructor leaves null.
 */
package com.bravilin.utils;

import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.FragmentActivity;

import com.bravilin.R;

public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback {
    /**
     * Receives the final outcome; onAuthenticated and onError are run from delayed posts on the
     * icon view, not at the moment the framework reports.
     */
    public interface Callback {

        void onAuthenticated();

        void onError();

        void onCanceledError();
    }

    /**
     * How long an error or hint stays before the text and icon reset, and also the delay before
     * Callback.onError after a hard error.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * Pause after the success icon and text appear before Callback.onAuthenticated runs, so the
     * confirmation is visible first.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1200;

    private final FingerprintManagerCompat mFingerprintManager;
    private ImageView mIcon;
    private TextView mErrorTextView;
    private Callback mCallback;
    private CancellationSignal mCancellationSignal;
    private FragmentActivity fragmentActivity;

    /**
     * Set by stopListening so the error the framework reports for that cancellation is ignored;
     * cleared again on each startListening.
     */
    private boolean mSelfCancelled;

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(FragmentActivity ctx) {
        mFingerprintManager = FingerprintManagerCompat.from(ctx);
        this.fragmentActivity = ctx;
    }

    /**
     * Constructor for {@link FingerprintUiHelper}.
     */
    public FingerprintUiHelper(FragmentActivity ctx, ImageView icon, TextView errorTextView, Callback callback) {
        mFingerprintManager = FingerprintManagerCompat.from(ctx);
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
        this.fragmentActivity = ctx;
    }

    /**
     * @return true if we have a usable fingerprint scanner
     */
    public boolean isFingerprintAuthAvailable() {
        // Both checks are needed: hardware can be present with no enrolled fingerprints, and then
        // authentication cannot succeed.
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();

    }

    public boolean isHardwareDetected(){
      return mFingerprintManager.isHardwareDetected();

    }

    /**
     * Starts listening for fingerprint events.
     */
    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // Without a usable scanner no session starts and the icon is left as it was.
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // A new signal per session, since a cancelled CancellationSignal cannot be reused;
        // stopListening cancels and drops this one.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        // The line below prevents the false positive inspection from Android Studio
        // noinspection ResourceType
        mFingerprintManager
                .authenticate(cryptoObject, 0 /* flags */, mCancellationSignal, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }


    /**
     * Stops listening for fingerprint events.
     */
    public void stopListening() {
        // Guarded so calling stop twice, or before start, does nothing; nulling the signal makes
        // the second call a no-op.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // Cancellation errors, and any error following our own stopListening, are swallowed so
        // closing the prompt shows no message; other errors are shown, then Callback.onError fires
        // after 1600 ms.
        if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED && !mSelfCancelled) {
            showError(errString);
            mIcon.postDelayed(() -> mCallback.onError(), ERROR_TIMEOUT_MILLIS);
        }

    }

    @Override
    public void onAuthenticationFailed() {
        // An unmatched finger is a soft failure: the message is shown and later reset, the session
        // keeps listening, and no Callback method is called.
        showError(mIcon.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        // Help hints such as a finger moved too fast use the same error styling and reset timer.
        showError(helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // Cancels any pending reset so an earlier error's timer cannot overwrite the success text
        // and icon.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mIcon.postDelayed(() -> mCallback.onAuthenticated(), SUCCESS_DELAY_MILLIS);
    }

    /**
     * Restores the idle hint text, white colour and default icon; posted by showError and
     * cancelled on success.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.white));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color));
        // Removing before reposting restarts the window on each error instead of stacking resets;
        // errors at 0 ms and 1000 ms reset the text once, at 2600 ms.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

}
