/*
 * Shows a fingerprint prompt and reports a successful scan to the host activity, with a PIN screen
 * as the fallback. When the activity is created, the fragment checks for a secure lock screen. It
 * then builds an AES cipher from an auth-bound Android Keystore key and wraps it in a CryptoObject
 * that FingerprintUiHelper listens with between onResume and onPause. On success, the fragment
 * encrypts a fixed message to use the key, then tells the activity through Listener. Every failure
 * path ends in goToBackup, which asks the activity to show the PIN screen.
 */
package com.bravilin.ui.common.login.fragments;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.bravilin.R;
import com.bravilin.utils.DeviceInfo;
import com.bravilin.utils.FingerprintUiHelper;
import com.bravilin.utils.Log;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class FingerprintFragment extends Fragment implements FingerprintUiHelper.Callback
{

    private static final String TAG = FingerprintFragment.class.getSimpleName();

    /**
     * Keystore alias shared by createKey, which generates the key, and initCipher, which reads it
     * back.
     */
    private static final String KEY_NAME = "qliq_fingerprint_key";
    private KeyStore mKeyStore;
    private Cipher mCipher;
    /**
     * Null means no usable cipher exists yet or its setup failed; the resume, pause and backup
     * paths check it before touching the helper.
     */
    private FingerprintManagerCompat.CryptoObject mCryptoObject;

    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Fixed payload encrypted once after authentication to use the auth-bound key; the ciphertext
     * is discarded.
     */
    private static final  String SECRET_MESSAGE = "qliq";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fingerprint_fragment, container, false);
        // Lets the user leave for the PIN screen at any time, even while the sensor is listening.
        view.findViewById(R.id.switch_to_pin).setOnClickListener(view1 -> goToBackup());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Keys that require user authentication can only be created with a secure lock screen, so
        // without one the fragment goes straight to the PIN screen.
        if(!DeviceInfo.isLockEnabled(getActivity()))
        {
            Log.e(TAG, "Lock screen security not enabled in Settings");
            goToBackup();
            return;
        }

        // On failure initCryptoObject has already routed to the PIN screen, so a null object only
        // needs an early return here.
        initCryptoObject();
        if (mCryptoObject == null)
        {
            return;
        }

        mFingerprintUiHelper = new FingerprintUiHelper(getActivity(),
                getView().findViewById(R.id.fingerprint_icon),
                getView().findViewById(R.id.fingerprint_status),
                this);
        // The helper is still kept when fingerprint auth is unavailable, so onResume and onPause
        // keep their null checks meaningful.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable())
        {
            goToBackup();

        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with onPause so the sensor listens only while the fragment is resumed.
        if(mCryptoObject != null && mFingerprintUiHelper != null)
        {
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }


    public void onPause()
    {
        super.onPause();
        if(mCryptoObject != null && mFingerprintUiHelper != null)
        {
            mFingerprintUiHelper.stopListening();
        }
    }

    /**
     * Stops any active listening before asking the activity to show the PIN screen; if the
     * activity does not implement Listener, only a warning is logged.
     */
    private void goToBackup()
    {
        if(getActivity() instanceof Listener)
        {
            if(mCryptoObject != null )
            {
                if(mFingerprintUiHelper != null)
                    mFingerprintUiHelper.stopListening();
            }
            ((Listener) getActivity()).onShowPin();
        }else{
            Log.w(TAG, "activity is not instance of Listener class");
        }

    }

    /**
     * Catches Throwable, including the RuntimeExceptions thrown by initCipher and createKey. On
     * failure mCryptoObject keeps its previous value and the user is sent to the PIN screen.
     */
    private void initCryptoObject()
    {
		try
		{
			initCipher();
			mCryptoObject = new FingerprintManagerCompat.CryptoObject(mCipher);
		}catch (Throwable e)
		{
			Log.e(TAG, "initCipher error: " + e.toString(), e);
			goToBackup();
		}
	}

  	/**
  	 * Returns true or throws a RuntimeException. A key is generated only when this instance has no
  	 * keystore yet, so later calls, as from onCanceledError, reuse the stored key.
  	 */
  	@TargetApi(23)
    private boolean initCipher() throws RuntimeException
    {
		try
		{
			if (mKeyStore == null)
			{
				createKey();
			}
			mKeyStore.load(null);
			SecretKey secretKey = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
			mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // No IV is supplied, so the provider generates one for CBC.
            mCipher.init(Cipher.ENCRYPT_MODE, secretKey);
			return true;
		} catch (KeyPermanentlyInvalidatedException e)
		{
			// An auth-bound key raises this when the lock screen or enrolled fingerprints change;
			// it gets its own message but is handled like the other failures.
			throw new RuntimeException("KeyPermanentlyInvalidatedException", e);
		} catch (KeyStoreException | CertificateException
                        | UnrecoverableKeyException | IOException
                        | NoSuchAlgorithmException | InvalidKeyException
                        | NoSuchPaddingException e)
		{
			throw new RuntimeException("Failed to init Cipher", e);
		}
	}

    @TargetApi(23)
    private void createKey()
    {
        try
        {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // The block mode and padding here must match the transformation used in initCipher.
            // Requiring user authentication means the cipher works only after a scan succeeds
            // through the CryptoObject.
            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | KeyStoreException
                | CertificateException
                | NoSuchProviderException
                | IOException exc)
        {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Throws if the cipher was not authorized by the scan, which onAuthenticated treats as a
     * failed login.
     */
    private void tryEncrypt() throws BadPaddingException, IllegalBlockSizeException
    {
        mCipher.doFinal(SECRET_MESSAGE.getBytes());
    }


    @Override
    public void onAuthenticated()
    {
        // The activity hears of success only if encryption also succeeds; on an exception the
        // error is only logged and the user stays on this screen.
        if(getActivity() instanceof Listener)
        {
            try
            {
                tryEncrypt();
                ((Listener) getActivity()).onFingerprintAuthenticated();
            } catch (Throwable e)
            {
                Log.e(TAG, "Failed to encrypt the data with the generated key." + e.getMessage());
            }
        }
    }

    /**
     * Rebuilds the cipher with the existing key and resumes listening. The object is cleared first
     * so that a failed rebuild, which also goes to the PIN screen, does not restart listening with
     * the old cipher.
     */
    @Override
    public void onCanceledError()
    {
        if (mFingerprintUiHelper != null)
        {
            mFingerprintUiHelper.stopListening();
            mCryptoObject = null;
            initCryptoObject();
            if (mCryptoObject != null)
                mFingerprintUiHelper.startListening(mCryptoObject);
        }

    }

    @Override
    public void onError()
    {
        goToBackup();
    }

    /**
     * Implemented by the host activity, which receives either a successful scan or a request for
     * the PIN screen.
     */
    public interface Listener
    {
        void onFingerprintAuthenticated();
        void onShowPin();
    }

}
