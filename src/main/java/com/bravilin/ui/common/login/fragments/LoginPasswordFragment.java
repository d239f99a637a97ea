/*
 * Collects a username and password, checks them and passes them to the host activity. Typed input
 * is accepted as an email, or as a phone number of at least ten characters that gets a fixed
 * domain suffix, and is always lowercased. Setters called before the view exists store values in
 * pending fields, which initMembersViews applies once onActivityCreated runs. Up to three
 * recent-login panels can be tagged with saved profiles; selecting one fills in the username and
 * clears the password. The screen also links to account creation and password reset.
 */
package com.bravilin.ui.common.login.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bravilin.R;
import com.bravilin.ui.common.login.LoginActivity;
import com.bravilin.ui.qliqconnect.QliqWebActivity;
import com.bravilin.ui.qliqconnect.ResetPasswordActivity;
import com.bravilin.utils.AvatarLetterUtils;
import com.bravilin.utils.Helper;
import com.bravilin.utils.KeyboardListener;
import com.bravilin.utils.Log;
import com.bravilin.utils.SecurityUtils;
import com.bravilin.utils.StringValidator;
import com.bravilin.utils.UIUtils;
import com.bravilin.widget.QliqEditText;

import java.util.ArrayList;

/**
 * this fragment contains fields for login password and login button
 */

public class LoginPasswordFragment extends Fragment
{

    private QliqEditText mPassword;
    private EditText mUsername;
    private LinearLayout mSwitchUserSelectedLoginPass;

    private static final String TAG = LoginPasswordFragment.class.getSimpleName();
    /**
     * Holds the three recent-user panels in fixed order; onCreateView rebuilds the list and
     * onActivityCreated tags them by index.
     */
    private ArrayList<View> mUserPanels = new ArrayList<>();

    /**
     * Applies the value at once when the view exists, focusing the field only for a non-empty
     * name. Otherwise it stores the value for initMembersViews to apply.
     */
    public void setUsername(String username)
    {
        if(mUsername != null)
        {
            mUsername.setText(username);
            if(!TextUtils.isEmpty(username))
                mUsername.requestFocus();
        }else{
            mUserNameValue = username;
        }
    }

    /**
     * Same deferral as setUsername: without a field the value waits in mPasswordValue.
     */
    public void setPassword(String password)
    {
        if(mPassword != null)
        {
            mPassword.setText(password);
        }else{
            mPasswordValue = password;
        }
    }

    /**
     * Needs mPassword, so it works only after initMembersViews. When showing, it moves the cursor
     * past the last character; when hiding, it leaves the selection alone.
     */
    public void showPassword(boolean show)
    {

        if(show){
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mPassword.setSelection(mPassword.getText().length());
        }else{
            mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

    }

    public interface Listener{
        /**
         * Receives the normalized, lowercased username and the trimmed password, only after both
         * pass validation.
         */
        void onLoginPasswordEntered(String username, String password);
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_layout, container, false);
        view.findViewById(R.id.login_sign_in).setOnClickListener(view1 -> handleEnteredLoginPassword());
        // Clearing first keeps exactly three panels if the view is created again, which index 0 in
        // onActivityCreated relies on.
        mUserPanels.clear();
        mUserPanels.add(view.findViewById(R.id.user_1));
        mUserPanels.add(view.findViewById(R.id.user_2));
        mUserPanels.add(view.findViewById(R.id.user_3));
        mSwitchUserSelectedLoginPass = view.findViewById(R.id.switch_user_selected_login_pass);
        return view;
    }

    /**
     * Pending values for calls made before the views exist; initMembersViews reads all three.
     */
    private String mUserNameValue;
    private String mPasswordValue;
    private boolean mDisableUserNameEdit;

    /**
     * UI update when a new user has been selected
     * @param userPanel the panel for the user has been selected
     */
    private void selectUser(View userPanel)
    {
        // Compares by reference, so only the exact panel passed is drawn as selected and all
        // others are reset.
        for (View i:mUserPanels){
            setUserUi(i, userPanel == i);
        }
    }

    /**
     * The tag is the saved profile set in onActivityCreated. An untagged panel hides its avatar
     * with INVISIBLE, which keeps its layout space.
     */
    private void setUserUi(View userPanel, boolean selected)
    {
        userPanel.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), selected ? R.drawable.border_light_blue : R.drawable.border_white));
        SecurityUtils.LoggedUserProfile tag = (SecurityUtils.LoggedUserProfile) userPanel.getTag();
        if(tag != null){
            final TextView userName = userPanel.findViewById(R.id.user_name);
            userName.setText(tag.name);
            final ImageView avatar = userPanel.findViewById(R.id.header_avatar);
            avatar.setVisibility(View.VISIBLE);
            AvatarLetterUtils.setQliqUserAvatar(avatar, tag.avatarUrl, tag.displayName);
        }else{
            final ImageView avatar = userPanel.findViewById(R.id.header_avatar);
            avatar.setVisibility(View.INVISIBLE);
        }

        // Selection replaces the username with the profile's email, or clears it, and always
        // clears the password. Focus then goes to the password when a username is present.
        if(selected){
            if(tag!= null)
                mUsername.setText(tag.email);
            else
                mUsername.setText(null);
            mPassword.setText(null);

            if(!TextUtils.isEmpty(mUsername.getText())){
                mPassword.requestFocus();
            }else{
                mUsername.requestFocus();
            }

            if(userPanel.getId() == R.id.user_1) {
                mSwitchUserSelectedLoginPass.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.switch_user_selected_login_pass1));
            }else if(userPanel.getId() == R.id.user_2) {
                mSwitchUserSelectedLoginPass.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.switch_user_selected_login_pass2));
            }else if(userPanel.getId() == R.id.user_3) {
                mSwitchUserSelectedLoginPass.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.switch_user_selected_login_pass3));
            }else{
                // A panel with any other id leaves the pointer background and padding unchanged.
                return;
            }
            final int padding = Helper.convertDpToPixel(10, getResources());
            mSwitchUserSelectedLoginPass.setPadding(padding, padding, padding, padding);
        }
    }

    private String getCurrentUsername()
    {
        String username = mUsername.getText().toString().trim();
        if (!StringValidator.validateEmail(username))
        {
            if (StringValidator.validatePhone(username) && username.length() >= 10)
            {
                username += "@messenger.example";
            }
        }
        return username.toLowerCase();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Must run first, since the enabled check and selectUser below use mUsername and
        // mPassword.
        initMembersViews();
        for(View i :mUserPanels){
            i.setOnClickListener((view)-> selectUser(i));
        }
        ArrayList<SecurityUtils.LoggedUserProfile> lastUsers = SecurityUtils.getLastUsers(getActivity());
        // History is hidden when there are no saved users or the username is locked. The logo is
        // shown instead and the pointer background is removed.
        if(lastUsers==null || lastUsers.size()==0 || !mUsername.isEnabled()){
            if(getView()!=null && getView().findViewById(R.id.users_history_panel)!=null)
                getView().findViewById(R.id.users_history_panel).setVisibility(View.GONE);
            if(getView()!=null && getView().findViewById(R.id.image_logo)!=null)
                getView().findViewById(R.id.image_logo).setVisibility(View.VISIBLE);
            mSwitchUserSelectedLoginPass.setBackgroundDrawable(null);
        }else{
            if(getView()!=null && getView().findViewById(R.id.users_history_panel)!=null)
                getView().findViewById(R.id.users_history_panel).setVisibility(View.VISIBLE);
            if(getView()!=null && getView().findViewById(R.id.image_logo)!=null)
                getView().findViewById(R.id.image_logo).setVisibility(View.GONE);
            // Profiles are tagged onto panels in order; panels without a profile keep a null tag
            // and show no avatar.
            for(int i = 0; i < lastUsers.size(); i++){
                mUserPanels.get(i).setTag(lastUsers.get(i));
            }
            // Selecting the first panel overwrites any username given through setUsername with
            // that profile's email and clears the password.
            selectUser(mUserPanels.get(0));
        }

    }

    /**
     * Requires getView() to be non-null, so it runs from onActivityCreated. Pending setter values
     * are applied here, and the username is locked the same way disableUsernameEdit does it.
     */
    protected void initMembersViews()
    {
        View v = getView();

        mUsername = v.findViewById(R.id.login_username);
        mPassword = v.findViewById(R.id.login_password);
        mPassword.denyEmojiInput();

        mUsername.setText(mUserNameValue);
        mPassword.setText(mPasswordValue);
        if(mDisableUserNameEdit)
        {
            mUsername.setEnabled(false);
            mUsername.setTextColor(ContextCompat.getColor(getActivity(), R.color.whiteA));
            mUsername.setBackgroundResource(R.drawable.splashtheme_textfield);
        }

        // The pending value decides where the cursor and soft keyboard start: the password when a
        // username was given, otherwise the username.
        if(!TextUtils.isEmpty(mUserNameValue))
        {
            mPassword.requestFocus();
            KeyboardListener.showSoftInput(getActivity(), mPassword);
        }else{
            mUsername.requestFocus();
            KeyboardListener.showSoftInput(getActivity(), mUsername);
        }

        mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is cleared while the field has focus and restored from resources when
                // focus leaves.
                if(hasFocus)
                    mUsername.setHint("");
                else
                    mUsername.setHint(getResources().getString(R.string.username));
            }
        });

        mPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                    mPassword.setHint("");
                else
                    mPassword.setHint(getResources().getString(R.string.password));
            }
        });

        mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits, but returning true consumes every editor action on
                // this field.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handleEnteredLoginPassword();
                }
                return true;
            }
        });

        v.findViewById(R.id.create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(QliqWebActivity.createStartActivityIntent(getActivity(), "https://vendor.example/get-started", null, false, true));
            }
        });

        v.findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty result shows an error; any non-empty text, even one that is not a valid
                // email, is sent to the reset screen under the "email" extra.
                String userName = getCurrentUsername();
                if(!TextUtils.isEmpty(userName)){
                    Intent intent = new Intent(requireActivity(), ResetPasswordActivity.class);
                    intent.putExtra("email", userName);
                    startActivity(intent);
                }else{
                    UIUtils.showMessage(requireActivity(), null, getString(R.string.invalid_email_or_number));
                }
            }
        });
    }

    /**
     * Both fields are trimmed, the password included, and the username is checked for emptiness
     * before the password. For example, "12345" accepted as a phone is rejected for being under
     * ten characters, while "5551234567" is suffixed and sent. Input that is neither email nor
     * phone shows the same invalid-email error.
     */
    protected void handleEnteredLoginPassword()
    {
        final String email = mUsername.getText().toString().trim();
        final String password = mPassword.getText().toString().trim();

        if( email.length() == 0 )
        {
            LoginActivity.showError(getActivity(), getResources().getString(R.string.err_empty_username));
            return;
        }

        if( password.length() == 0 )
        {
            LoginActivity.showError(getActivity(), getResources().getString(R.string.err_empty_password));
            return;
        }

        String username = email;
        if(!StringValidator.validateEmail(email))
        {
            if(StringValidator.validatePhone(email))
            {
                if(username.length()<10)
                {
                    LoginActivity.showError(getActivity(), getResources().getString(R.string.err_email_invalid));
                    return;
                }
                username+="@messenger.example";
            } else
            {
                LoginActivity.showError(getActivity(), getResources().getString(R.string.err_email_invalid));
                return;
            }
        }

        username = username.toLowerCase();


        // Without a Listener host the entered credentials are dropped after a warning.
        if(getActivity() instanceof Listener)
        {
            ((Listener) getActivity()).onLoginPasswordEntered(username, password);
        }else{
            Log.w(TAG, "activity is not instance of Listener class, cannot pass password to callback");
        }
    }



    /**
     * Locks and restyles the field at once when it exists. Otherwise it sets a flag that
     * initMembersViews applies with the same styling.
     */
    public void disableUsernameEdit()
    {
        if(mUsername!=null){
            mUsername.setEnabled(false);
            mUsername.setTextColor(ContextCompat.getColor(getActivity(), R.color.whiteA));
            mUsername.setBackgroundResource(R.drawable.splashtheme_textfield);
        }else{
            mDisableUserNameEdit = true;
        }
    }
}
