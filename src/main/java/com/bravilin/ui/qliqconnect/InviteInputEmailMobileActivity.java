/*
 * Takes an email address or mobile number typed by the user and sends an invitation to it by email
 * or SMS. Each text change sets the type field and enables the send button only for valid input.
 * Pressing send runs checkIfContactCanBeInvited, which checks local contacts, existing invitations
 * and then the contact-info web service on a background thread; any hit shows a dialog instead of
 * inviting. Otherwise checkUserInfoAndSendInvite reuses or builds the shared contact field, asks
 * for missing names, and sendInvite runs SendInvitationTask, whose returned URL goes out through
 * the SMS or email app.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bravilin.R;
import com.bravilin.models.qliqconnect.Contact;
import com.bravilin.models.qliqconnect.Invitation;
import com.bravilin.services.db.ContactDAO;
import com.bravilin.services.db.InvitationDAO;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.web.GetContactInfoService;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.asynctasks.SendInvitationTask;
import com.bravilin.utils.Log;
import com.bravilin.utils.SmsEmailUtils;
import com.bravilin.utils.UIUtils;

public class InviteInputEmailMobileActivity extends BaseActivity {
	/**
	 * Values of the type field, also read from the "invitation_type" intent extra.
	 */
	public static final int SEND_EMAIL = 0;
	public static final int SEND_SMS = 1;

	private Contact contact;
	private EditText mEmailMobile;
	private ProgressDialog progressDialog;
	/**
	 * Set by onCreate from the extras, then overwritten by checkUserInput whenever the text
	 * matches one of the patterns; every later step reads it to pick the channel.
	 */
	private Integer type = SEND_EMAIL;
	private Button mSend;
	/**
	 * Filled in onCreate from the device's telephony feature and SmsEmailUtils; when the chosen
	 * channel is unavailable, sendInvite only shows a toast instead of opening an app.
	 */
	private boolean canSendSms = true;
	private boolean canSendEmail = true;
	
	/**
	 * Check Email or Mobile
	 */
	private void checkUserInput(final CharSequence email) {
		Boolean ok = false;
		if(isEmailValid(email)) {
			ok = true;
			type = SEND_EMAIL;
		}else{
			if (isPhoneValid(email)) {
				ok = true;
				type = SEND_SMS;
			}
		}
		
		// Invalid input leaves type at its previous value but disables send and turns the text
		// red.
		if(ok){
			mSend.setEnabled(true);
			mEmailMobile.setTextColor(ContextCompat.getColor(InviteInputEmailMobileActivity.this, R.color.text_light_blue));
		}else {
			mEmailMobile.setTextColor(ContextCompat.getColor(InviteInputEmailMobileActivity.this, R.color.red));
			mSend.setEnabled(false);
		}
	}
	
	private boolean isEmailValid(final CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	private boolean isPhoneValid(final CharSequence email) {
		return Patterns.PHONE.matcher(email).matches();
	}
	
	/**
	 * Checks whether the entered contact was already invited or is already a contact
	 */
    @SuppressLint("StaticFieldLeak")
	public void checkIfContactCanBeInvited() {
		// Read on the UI thread before the background task starts, so the task and the invite step
		// use this snapshot rather than the live field.
		final String userInput = mEmailMobile.getText().toString();
		
    	// Shown here and hidden in onPostExecute.
    	progressDialog = new ProgressDialog(this);
    	progressDialog.setMessage(getString(R.string.searching));
    	progressDialog.show();
    	
    	if (contact != null) {	//Possibly user has edited the phone or email so we will need to redo a contact search
    		if (type == SEND_EMAIL) {
    			if (!userInput.equals(contact.email)) 
    				contact = null;
    		} else if (type == SEND_SMS) {
    			if (!userInput.equals(contact.mobile)) 
    				contact = null;
    		}
    	}
    	
		new AsyncTask<Void, Void, Contact>() {
			// Non-null means the invitation must not be sent; set by an existing invitation, a
			// server hit, or a failed server call.
			private String error = null;
			
            @Override
            protected Contact doInBackground(final Void... params) {
            	try {
            		// Tries email, then mobile, whatever the type; a found contact is stored on
            		// the activity so checkUserInfoAndSendInvite reuses its names.
            		Contact contact = ContactDAO.getContactByEmail(userInput);
            		if(contact == null) contact = ContactDAO.getContactByMobile(userInput);
    				if(contact != null) {
    					InviteInputEmailMobileActivity.this.contact = contact;
    					
    					//A contact that already has an invitation cannot be invited again
    					Invitation inv = InvitationDAO.getInvitationForContact(contact);
    					// Returning the contact along with the error lets the dialog offer its
    					// details.
    					if(inv != null) {
    						error = getString(R.string.contact_already_invited, 
    								inv.contact.getDisplayName());
    						return contact;
    					}
    				}
            		
            		try {
            			Contact contactServer = null;
            			// The server lookup runs only when no local invitation was found.
            			if(type == SEND_EMAIL) {
        					contactServer = new GetContactInfoService(InviteInputEmailMobileActivity.this).getContactByEmail(userInput);
        				}else {
        					contactServer = new GetContactInfoService(InviteInputEmailMobileActivity.this).getContactByPhone(userInput);
        				}
            			if (contactServer != null) {
	    					String prefix = getString(type == SEND_EMAIL ? R.string.prefix_email : R.string.prefix_mobile);
							String uri = type == SEND_EMAIL ? contactServer.email : contactServer.mobile;
	    					error = getString(R.string.contact_already_contact, prefix, uri);
	    					return contactServer;
	    				}
            		} catch (final Throwable e) {
            			// A failed server call blocks the invitation too: the message becomes the
            			// dialog text and null is returned, so no contact-info button appears.
            			error = e.getMessage() != null ? e.getMessage() : e.toString();
            		}
            	}catch (final Throwable e) {
            		// Only logs; error keeps whatever was set before, so with error still null
            		// onPostExecute goes on to invite.
            		Log.e("BaseActivity", e.toString());
            	}
            	
            	return null;
            }

            @Override
            protected void onPostExecute(final Contact _contact) {
            	UIUtils.hideProgress(progressDialog);
            	
            	// The progress dialog is hidden first so it is dismissed even when the activity is
            	// closing.
            	if (isFinishing()) 
            		return;
            	
            	if (error != null) {
        			Builder builder = new Builder(InviteInputEmailMobileActivity.this);
        			builder.setMessage(error);
					if (_contact != null) {
        				builder.setPositiveButton(R.string.contact_info, (dialog, which) -> startActivity(ContactDetailsActivity.createStartActivityIntent(InviteInputEmailMobileActivity.this, _contact, getString(R.string.back))));
					}
        			builder.setNegativeButton(R.string.cancel, null);
        			showDialog(builder);
        		}else {	
        			checkUserInfoAndSendInvite(userInput);
        		}
	    	}
    	}.execute(null, null, null);
	}
	
	/**
	 * Expects type to match userInput; a contact kept from the search or the extras is reused as
	 * is, otherwise a new one gets contactId -1 and the input as its email or mobile.
	 */
	public void checkUserInfoAndSendInvite(final String userInput) {
		if (contact == null) {// No existing contact found, so create one from the user input
			contact = new Contact();
			contact.contactId = -1;
			
			if (type == SEND_EMAIL) {
				contact.email = userInput;
			}else{
				contact.mobile = userInput;
			}
		}
		
		// With either name empty, a dialog asks for both; its negative button sends, trimming the
		// names first, and its positive button cancels without sending.
		if (TextUtils.isEmpty(contact.firstName) || TextUtils.isEmpty(contact.lastName)) {
			Builder builder = new Builder(this);
			LinearLayout contactView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.input_contact, null);
			
			// set prompt name
			final EditText edFirstName = contactView.findViewById(R.id.new_contact_first_name);
			edFirstName.setText(contact.firstName);
			final EditText edLastName = contactView.findViewById(R.id.new_contact_last_name);
			edLastName.setText(contact.lastName);
			TextView tvTitle = contactView.findViewById(R.id.tv_dialog_title);
			tvTitle.setText(getString(R.string.dialog_title, userInput));
			
			builder.setView(contactView);
			builder.setNegativeButton(R.string.invitations_invite, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					contact.firstName = edFirstName.getText().toString().trim();
					contact.lastName = edLastName.getText().toString().trim();
					sendInvite();
				}
			});
			builder.setPositiveButton(android.R.string.cancel, null);
			UIUtils.showDialog(this, builder);
		}else {
			sendInvite();
		}
	}
	
	// ****************************************************************************************************
    // * SUPERCLASS                                                                                   
	// ****************************************************************************************************
	
	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The base class may finish the activity during super.onCreate; returning here avoids
		// touching views that were never set.
		if (isFinishing()) return;
		
		setContentView(R.layout.invite_to_qliq);
		setToolbar();
		// show the keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			// A passed contact with a mobile number switches an email invitation to SMS, so a
			// mobile number is preferred.
			this.contact = (Contact)extras.getSerializable("invitation_contact");
			this.type = extras.getInt("invitation_type", SEND_EMAIL);
			if(contact != null && (type == SEND_EMAIL) && !TextUtils.isEmpty(contact.mobile)) {
				type = SEND_SMS;
			}
		}
		
		PackageManager pkgManager = getPackageManager();
		canSendSms = pkgManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        canSendEmail = SmsEmailUtils.canSendEmail(this);
		
        TextView tv = findViewById(R.id.info_email_mobile);
        tv.setText(R.string.invite_to_qliq_message);
        
		mEmailMobile = findViewById(R.id.email_mobile);
		mEmailMobile.setHint(R.string.invite_to_qliq_text_hint);
		mEmailMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s,
									  final int start, final int before, final int count) {
				// Validates on every keystroke, which also keeps type in step with the text.
				checkUserInput(s);
			}

			@Override
			public void afterTextChanged(final Editable s) {
			}
		});

		mSend = findViewById(R.id.btn_send_invite);
		mSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				checkIfContactCanBeInvited();
			}
		});
		// Prefills the field with the contact's address for the chosen type; setText also fires
		// the watcher, and a non-empty prefill starts the search at once.
		if(contact != null) {
			if(type == SEND_EMAIL) {
				mEmailMobile.setText(contact.email != null ? contact.email : "");
			}else if(type == SEND_SMS) {
				mEmailMobile.setText(contact.mobile != null ? contact.mobile : "");
			}
			if(!TextUtils.isEmpty(mEmailMobile.getText().toString())) {
				checkIfContactCanBeInvited();
			}
		}
		// Sets the button state and text colour even without a prefill; empty text fails both
		// patterns, so send starts disabled.
		this.checkUserInput(mEmailMobile.getText().toString());
	}

	/**
	 * Requires contact to be non-null, as set by checkUserInfoAndSendInvite.
	 */
	public void sendInvite() {
		if(type == SEND_EMAIL) {
			// Reads the field only when the contact has no address for the channel yet, so a
			// checked address is kept.
			if (TextUtils.isEmpty(contact.email)) contact.email = mEmailMobile.getText().toString();
		}else if(type == SEND_SMS) {
			if (TextUtils.isEmpty(contact.mobile)) contact.mobile = mEmailMobile.getText().toString();
		}
		// True when the device lacks the chosen channel; passed to the task and used by the
		// listener below.
		boolean cannotSend = (type == SEND_EMAIL) ? !canSendEmail : !canSendSms;
		
		// receive URL from server
		SendInvitationTask task = new SendInvitationTask(this, QliqUserDAO.getMyUser(), contact, (type == SEND_EMAIL), cannotSend);
		task.setOnReceiveListener(new SendInvitationTask.OnReceiveListener() {

			@Override
			public void onReceivedUrl(final String url) {
				// Without a usable channel only a toast is shown and the activity stays open;
				// otherwise the URL is handed to the SMS app with the invite text in front, or to
				// the email app with a subject, and the activity closes.
				if(cannotSend) {
					Toast.makeText(InviteInputEmailMobileActivity.this, getString(R.string.invitation_sent), Toast.LENGTH_SHORT).show();
				}else {
					if(type == SEND_SMS) {
						new SmsEmailUtils(InviteInputEmailMobileActivity.this).sendSms(getString(R.string.text_sms_invite_create)+"\n"+url, contact.mobile);
					}else { // SEND_EMAIL
						new SmsEmailUtils(InviteInputEmailMobileActivity.this).sendEmail(url, contact.email, getString(R.string.invite_subject));
					}
					InviteInputEmailMobileActivity.this.finish();
				}
			}
		});
		task.execute(null, null, null);
	}

	/**
	 * Puts a back arrow in the toolbar, tinted in the title colour, that calls onBackPressed; any
	 * exception is printed and the screen carries on.
	 */
	@Override
	protected void setToolbar() {
		try {
			Toolbar toolbar = findViewById(R.id.toolbar);

			setToolBar(toolbar);

			if (toolbar != null) {
				Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_ab_back);
				icon.setColorFilter(ContextCompat.getColor(this, R.color.text_main_blue), PorterDuff.Mode.SRC_ATOP);
				toolbar.setNavigationIcon(icon);
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						onBackPressed();
					}
				});

				toolbar.setTitle(R.string.invite_to_qliq);
				toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.text_main_blue));

			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
