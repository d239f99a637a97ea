package com.bravilin.ui.qliqconnect.fax;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bravilin.R;
import com.bravilin.databinding.FaxContactBinding;
import com.bravilin.qx.web.FaxContact;
import com.bravilin.qx.web.ModifyFaxContactsWebService;
import com.bravilin.qx.web.QliqWebError;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.utils.Log;
import com.bravilin.utils.NetworkUtils;
import com.bravilin.utils.UIUtils;

import java.util.UUID;

/**
 * Screen that creates one user-created fax contact through ModifyFaxContactsWebService and closes
 * itself once the service reports success; on an error it shows the message and stays open.
 */
public class QliqFaxContact extends BaseActivity {
	public static final String TAG = "QliqFaxContact";

    private MyModifyFaxContactsWebServiceResultCallback mModifyFaxContactsCallback;

	private FaxContactBinding binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skip all view setup if the activity is already finishing after the base onCreate.
		if(this.isFinishing()) {
			return;
		}
		binding = FaxContactBinding.inflate(getLayoutInflater());
		setContentView(binding.getRoot());
		setToolbar();
		
        mProgressDialog = new ProgressDialog(this);

		setTitleText(getString(R.string.create_new_fax_contact));		
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		if (mModifyFaxContactsCallback != null) {
			mModifyFaxContactsCallback.cancel();
		}
	}

	/**
	 * Click Save button callback.
	 */
    public void saveFaxContact() {
        String phone = binding.faxNumber.getText().toString().trim();
        // The trimmed number must be 10 or 11 digits with at most one leading '+'. For example
        // "+12345678901" passes, while "123-456-7890" and "123456789" fail.
        if(TextUtils.isEmpty(phone) || !phone.matches("^[+]?[0-9]{10,11}$"))
        {
            UIUtils.showMessage(QliqFaxContact.this, getString(R.string.err_msg), getString(R.string.fax_not_valid_number));
            return;
        }

		if (!NetworkUtils.hasInternetConnection(this)) {
			UIUtils.showMessage(this, getString(R.string.err_msg), getString(R.string.no_internet));
			return;
		}

		showProgress();
        // One callback per activity, created lazily, so onDestroy always cancels the same instance
        // that was handed to the service.
        if (mModifyFaxContactsCallback == null) {
			mModifyFaxContactsCallback = new MyModifyFaxContactsWebServiceResultCallback();
		}
		com.bravilin.qx.web.FaxContact faxContact = new com.bravilin.qx.web.FaxContact();
        faxContact.setUuid(UUID.randomUUID().toString());
        faxContact.setIsCreatedByUser(true);
        faxContact.setFaxNumber(phone);
        faxContact.setVoiceNumber(binding.faxVoiceNumber.getText().toString());
        faxContact.setOrganization(binding.faxOrganization.getText().toString());
        faxContact.setContactName(binding.faxContact.getText().toString());

        // Ownership of the callback passes to C++ before the call. It is taken back in run() when
        // cancelled, or in runOnUiThread() otherwise.
        mModifyFaxContactsCallback.getServiceAndPassOwnershipToCpp().call(faxContact, ModifyFaxContactsWebService.Operation.Add, mModifyFaxContactsCallback);
	}

	@Override
	protected void setToolbar() {
		// Any failure here is printed and swallowed, so the screen still opens, possibly without
		// the Save button.
		try {
			Toolbar toolbar = findViewById(R.id.toolbar_top);
			if (toolbar != null) {
				setToolBar(toolbar);

                Drawable navigationIconCompat = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
                if (navigationIconCompat != null)
                    navigationIconCompat.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
                toolbar.setNavigationIcon(navigationIconCompat);
                
                toolbar.setNavigationOnClickListener(v -> onBackPressed());
				Button saveButton = toolbar.findViewById(R.id.report_save_button);
				saveButton.setVisibility(View.VISIBLE);
				saveButton.setOnClickListener(v -> saveFaxContact());
			}
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	protected void showProgress() {
		// Not shown a second time if it is already visible, for example after repeated Save taps.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(getString(R.string.please_wait));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.show();
		}
	}

	/**
	 * Handles modify fax contacts web service call result
	 *
	 */
	private class MyModifyFaxContactsWebServiceResultCallback extends ModifyFaxContactsWebService.ResultCallback {

		private final ModifyFaxContactsWebService mModifyFaxContactsWebService = new ModifyFaxContactsWebService();
		private boolean mIsCancelled = false;

		/**
		 * Passes ownership of this callback to C++ and returns the web service instance
		 * for the caller to use.
		 *
		 * @return the web service instance
		 */
		ModifyFaxContactsWebService getServiceAndPassOwnershipToCpp() {
			swigReleaseOwnership();
			return mModifyFaxContactsWebService;
		}

		/**
		 * Initiates cancellation of this result callback. Web service call will still continue, but any
		 * result callback will be ignored.
		 */
		public void cancel() {
			mIsCancelled = true;
		}

		/**
		 * Web service run method
		 *
		 * @param error the web service call result
		 */
		@Override
		public void run(final QliqWebError error) {
			// A cancelled callback posts nothing to the UI and reclaims ownership right away.
			// Otherwise the UI work is posted through a view so it runs on the main thread.
			if (!mIsCancelled) {
                binding.faxNumber.post(() -> runOnUiThread(error));
			} else {
				takeOwnershipFromCpp();	// cancelled: take the callback back from C++
			}
		}

		/**
		 * UI thread execution code
		 *
		 * @param error the web service call result
		 */
		private void runOnUiThread(QliqWebError error) {
			// Checked again because cancel() can run between the post and this call. Ownership is
			// reclaimed either way; on an error the activity stays open so the user can retry.
			if (!mIsCancelled) {
				UIUtils.hideProgress(mProgressDialog);
				Log.i(TAG, error.isError() ? error.toString() : getString(R.string.fax_new_contact_saved));
				if (error.isError()) {
					takeOwnershipFromCpp();
					UIUtils.showMessage(QliqFaxContact.this, getString(R.string.err_msg), error.toString());
					return;
				}
			}
			takeOwnershipFromCpp();
			// Finishes on success, or when cancelled.
			finish();
		}

		/**
		 * Takes ownership of this callback back from C++.
		 */
		private void takeOwnershipFromCpp() {
            swigTakeOwnership();
		}
	}
}
