/*
 * Runs a first-run sign-in flow in one layout by switching which views are shown: an entry step, a
 * user-found step and an error step. The typed name is checked locally as an email or phone
 * number, then looked up off the main thread, and the result leads to the user step or the error
 * step. Submitting a password marks first run as done and passes both values to LoginActivity.
 * Screen methods read the binding, which exists only between onCreateView and onDestroyView.
 */
package com.bravilin.ui.common.login.fragments

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import com.bravilin.R
import com.bravilin.databinding.FirstLoginFragmentBinding
import com.bravilin.models.qliqconnect.QliqUser
import com.bravilin.services.web.AmiQliqUserService
import com.bravilin.ui.common.login.LoginActivity
import com.bravilin.ui.qliqconnect.QliqWebActivity
import com.bravilin.utils.AvatarLetterUtils
import com.bravilin.utils.NetworkUtils
import com.bravilin.utils.PhoneUtils
import com.bravilin.utils.UIUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.NoSuchElementException

class FirstLoginFragment : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FirstLoginFragmentBinding? = null

    private val binding get() = _binding!!

    private fun checkUsername(userName: String?) {
        // Null or empty input is ignored silently, with no message.
        if (userName== null || userName.isEmpty()) return
        // Input must pass at least one of the two checks; one that fails both shows a message and
        // no lookup runs.
        if(!PhoneUtils.isEmailValid(userName) && !PhoneUtils.isPhoneValid(userName)){
            UIUtils.showMessage(requireActivity(), null, getString(R.string.invalid_email_or_number))
            return
        }
        // The coroutine is scoped to the view lifecycle, so it is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // The lookup runs on the IO dispatcher; its result or exception comes back on the
                // main thread.
                val qliqUser = withContext(Dispatchers.IO) {
                    AmiQliqUserService(requireActivity()).checkUser(userName)
                }
                // Defers the switch to the user step until the view lifecycle is at least STARTED.
                whenStarted {
                    userScreen(qliqUser)
                }
            } catch (e: Throwable) {
                // Any failure goes to errorScreen, but only while the fragment is still added,
                // since errorScreen calls requireContext.
                if (isAdded) {
                    errorScreen(e)
                }
            }
        }
    }

    private fun errorScreen(error: Throwable?) {
        // Connectivity is tested first, so with no connection the offline text wins even if the
        // lookup failed for another reason.
        if (!NetworkUtils.hasInternetConnection(requireContext())) {
            binding.statusText1.setText(R.string.no_internet)
            binding.statusText2.setText(R.string.no_internet_try_later)
        } else if (error is NoSuchElementException) {
            binding.statusText1.setText(R.string.welcome_user_not_found)
            binding.statusText2.setText(R.string.welcome_wrong_user)
        } else {
            binding.statusText1.setText(R.string.no_internet)
            // Other errors show their own message, or the generic retry text when the message is
            // null.
            binding.statusText2.setText(error?.message ?: getString(R.string.no_internet_try_later))
        }
        UIUtils.setGone(binding.appName, binding.statusText3, binding.userPanel, binding.loginUsernameHolder, binding.passPanel)
        UIUtils.setVisible(binding.statusText1, binding.statusText2, binding.statusText4, binding.signUpBtn)
    }

    private fun firstScreen() {
        // Also re-shows the host activity's splash logo, which userScreen hides.
        UIUtils.setVisible(binding.appName, binding.statusText3, binding.loginUsername, binding.checkUsername, requireActivity().findViewById(R.id.splash_logo))
        UIUtils.setGone(binding.statusText1, binding.statusText2, binding.statusText4,
            binding.signUpBtn, binding.passPanel, binding.userPanel, binding.loginUsernameHolder)
        // Undoes the disabled field style that userScreen applies.
        binding.loginUsername.setBackgroundResource(R.drawable.splashtheme_edit_text)
        binding.statusText3.setText(R.string.welcome_text)
    }

    private fun loginUser(userName: String?, password: String?) {
        // An empty password does nothing.
        if (password== null || password.isEmpty()) return
        // The flag is written before leaving; apply saves it asynchronously.
        PreferenceManager.getDefaultSharedPreferences(requireActivity())
            .edit()
            .putBoolean("isFirstTime", false)
            .apply()
        startActivity(Intent(requireActivity(), LoginActivity::class.java)
                    .putExtra("direct_userName", userName)
                    .putExtra("direct_password", password))
        // Finishing the host means back navigation does not return to this flow.
        requireActivity().finish()
    }

    internal fun userScreen(qliqUser: QliqUser) {
        binding.loginUsername.setBackgroundResource(R.drawable.apptheme_textfield_disabled_holo_light)
        // INVISIBLE keeps the button's layout space, unlike the gone views.
        binding.checkUsername.visibility = View.INVISIBLE
        UIUtils.setVisible(binding.loginUsernameHolder, binding.userPanel, binding.passPanel, binding.statusText3)
        UIUtils.setGone(binding.appName, binding.statusText4, binding.signUpBtn, binding.statusText1,
            binding.statusText2, requireActivity().findViewById(R.id.splash_logo))
        binding.loginPassword.requestFocus()
        binding.userName.setText(qliqUser.displayName)
        // The service flag selects the greeting that includes the user's profession.
        if (qliqUser.service) {
            binding.statusText3.text = getString(R.string.welcome_enter_pass1, qliqUser.profession)
        } else {
            binding.statusText3.text = getString(R.string.welcome_enter_pass2)
        }
        AvatarLetterUtils.setQliqUserAvatar(binding.welcomeAvatar, qliqUser)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FirstLoginFragmentBinding.inflate(inflater, container, false).also { _binding = it }.root

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.signUpBtn.setOnClickListener {
            startActivity(QliqWebActivity.createStartActivityIntent(requireActivity(), "https://company.example/get-started",null, false, true))
        }

        binding.checkUsername.setOnClickListener{
            checkUsername(binding.loginUsername.text.toString())
        }
        // Tapping the locked username goes back to the entry step so the name can be changed.
        binding.loginUsernameHolder.setOnClickListener{
            firstScreen()
        }
        binding.loginPassword.denyEmojiInput()
        binding.loginBtn.setOnClickListener{
            loginUser(binding.loginUsername.text.toString(), binding.loginPassword.text.toString())
        }

        // Every new view starts at the entry step, including after recreation.
        firstScreen()
    }
}
