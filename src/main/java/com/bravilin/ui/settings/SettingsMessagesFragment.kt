/*
 * Shows message and conversation counts on a settings screen. When the view is created, it
 * observes the view model's LiveData and copies each count string into its text view, then asks
 * the view model to reload the counts. The binding exists only between onCreateView and
 * onDestroyView.
 */
package com.bravilin.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import com.bravilin.R
import com.bravilin.databinding.SettingsFragmentMessagesBinding
import com.bravilin.ui.common.main.BaseActivity

class SettingsMessagesFragment : Fragment() {

  companion object {
    fun newInstance() = SettingsMessagesFragment()
  }

  /**
   * The view binding of [SettingsMessagesFragment], set between [onCreateView] and [onDestroyView].
   */
  private var mViews: SettingsFragmentMessagesBinding? = null

  /**
   * Throws NullPointerException outside the binding's lifetime. Observing with viewLifecycleOwner
   * keeps every use inside that window.
   */
  private val binding get() = mViews!!

  private val viewModel: SettingsMessagesViewModel by viewModels()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    mViews = SettingsFragmentMessagesBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onDestroyView() {
    super.onDestroyView()
    mViews = null
  }

  override fun onResume() {
    super.onResume()
    // The safe cast leaves the title unchanged, rather than throwing, when the host is not a
    // BaseActivity.
    val activity = requireActivity() as? BaseActivity

    activity?.setTitleText(getString(R.string.settings_messages))
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    viewModel.settingsMessages.observe(viewLifecycleOwner) {
      if (it != null) {
        binding.groupConversationsCount.text = it.groupConversation
        binding.individualConversationsCount.text = it.individualConversations
        binding.multipleConversationsCount.text = it.multipleConversations
        binding.totalMessageCount.text = it.totalMessages
        binding.messagesReceivedCount.text = it.messagesReceived
        binding.messagesSentCount.text = it.messagesSent
      }
    }
    // Every recreated view starts a new query. LiveData first redelivers any value kept from an
    // earlier load, so old counts show until the new ones arrive.
    viewModel.updateSettingsMessages()
  }

}
