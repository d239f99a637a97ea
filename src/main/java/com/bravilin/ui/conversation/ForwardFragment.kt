/*
 * A bottom sheet that shows a set of chat messages, named by ids passed in its arguments, above a
 * list of conversations the user can pick as forward targets. onViewCreated builds the two
 * RecyclerViews, feeds the view model's LiveData into them and registers a local broadcast
 * receiver that makes the view model refresh on chat and conversation events. Selecting
 * conversations swaps the new-chat button for the forward button, and both actions are handed to
 * the view model. Its closeOverlay signal plays the sending sound and dismisses the sheet. The
 * binding and the receiver live only from onViewCreated to onDestroyView.
 */
package com.bravilin.ui.conversation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bravilin.QliqApplication
import com.bravilin.R
import com.bravilin.databinding.ForwardFragmentBinding
import com.bravilin.models.qliqconnect.ChatMessage
import com.bravilin.services.db.SoundSettingsDAO
import com.bravilin.ui.qliqconnect.adapters.CareChannelsAdapter
import com.bravilin.ui.qliqconnect.adapters.ChatListAdapter
import com.bravilin.utils.UIUtils
import com.bravilin.utils.UserNotifications
import com.bravilin.widget.DividerItemDecoration

class ForwardFragment : BottomSheetDialogFragment() {

    private var _binding: ForwardFragmentBinding? = null

    /**
     * Valid only between onCreateView and onDestroyView; reading it after onDestroyView throws
     * because _binding is reset to null there.
     */
    private val binding get() = _binding!!

    private lateinit var conversationAdapter: CareChannelsAdapter

    private lateinit var listAdapter: ChatListAdapter

    private val viewModel: ForwardViewModel by viewModels()

    private val mMessageListenerEx = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // Broadcasts can arrive while the fragment is detached, so refresh is requested
                // only when isAdded, and any throwable is printed instead of escaping onReceive.
                if (isAdded) {
                    viewModel.refresh()
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }
        }
    }

    private fun playMessageNotification() {
        // Nothing plays unless a SENDING sound setting exists and has a profile.
        SoundSettingsDAO.getSoundSetting(UserNotifications.SoundEvent.SENDING)?.profile?.let {
            UserNotifications.playSoundNotification(activity, it)
        }
    }

    private fun registerLocalReceivers() {
        val intentFilter = IntentFilter()
        // Every action listed here leads to the same viewModel.refresh call in mMessageListenerEx.
        intentFilter.addAction("com.bravilin.ACTION_MULTIPARTY_CHAT_CHANGED")
        intentFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_SENT")
        intentFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_RECEIVED")
        intentFilter.addAction("com.bravilin.ACTION_CONVERSATION_REMOVED")
        intentFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_READ")
        intentFilter.addAction("com.bravilin.ACTION_CONVERSATION_ARCHIVED")
        intentFilter.addAction("com.bravilin.qliqconnect.CHAT_MESSAGE_RECALLED")
        intentFilter.addAction("com.bravilin.ACTION_CONVERSATION_MUTED")
        intentFilter.addAction("com.bravilin.ACTION_CONVERSATION_RESTORED")
        QliqApplication.registerLocalReceiver(mMessageListenerEx, intentFilter)
    }

    private fun setupHeight() {
        val bottomSheetDialog = dialog as? BottomSheetDialog
        // Does nothing if the dialog is not a BottomSheetDialog or the design_bottom_sheet
        // container cannot be found.
        bottomSheetDialog?.let { sheetDialog ->
            val bottomSheet = sheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            bottomSheet?.let { sheet ->
                val layoutParams = sheet.layoutParams
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                sheet.layoutParams = layoutParams
                // Full screen (full expanded swipe up, no gray space above panel)
                BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
                BottomSheetBehavior.from(sheet).skipCollapsed = true
                BottomSheetBehavior.from(sheet).isHideable = true
                // With dragging off, the sheet closes through quickExit or a dismiss call rather
                // than by swiping.
                BottomSheetBehavior.from(sheet).isDraggable = false
            }
        }
    }

    private fun setupUi() {
        binding.messagesList.apply {
            listAdapter = ChatListAdapter(requireActivity(), null) { false }
            layoutManager = LinearLayoutManager(this.context)
            adapter = listAdapter
            itemAnimator = null
        }
        binding.conversationsList.apply {
            // Each tap toggles that conversation in the adapter's selection, then re-evaluates
            // which button is visible.
            conversationAdapter = CareChannelsAdapter(
                requireActivity(),
                emptyList()
            ) { conversation, _ ->
                conversationAdapter.toggleSelection(conversation)
                updateForwardButtonState()
            }
            layoutManager = LinearLayoutManager(this.context)
            adapter = conversationAdapter
            itemAnimator = null
            addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        }
        // Run once at setup so that the empty starting selection shows the new-chat button and
        // hides the forward button.
        updateForwardButtonState()
        binding.quickExit.setOnClickListener {
            dismiss()
        }
        binding.fabForward.setOnClickListener {
            // Passes the adapter's current selection, which is non-empty whenever this button is
            // shown.
            viewModel.doForward(conversationAdapter.selectedItems, requireActivity())
        }
        binding.fabNewChat.setOnClickListener {
            viewModel.createChat(requireActivity())
        }
        // Messages list takes up to 40% of the screen height
        val csSet = ConstraintSet()
        csSet.clone(binding.forwardPanel)
        val itemHeight = UIUtils.getHeight(context)
        // Sets a fixed height of 4/10 of UIUtils.getHeight, multiplying before the integer
        // division: 1999 gives 1999 * 4 / 10 = 799, where dividing first would give 796.
        csSet.constrainHeight(binding.messagesList.id, itemHeight * 4 / 10)
        csSet.applyTo(binding.forwardPanel)
    }

    private fun setupViewModel() {
        // Passes null through when there are no arguments or no list under EXTRA_MESSAGES_ID.
        viewModel.setMessageIds(arguments?.getStringArrayList(EXTRA_MESSAGES_ID))
        with(viewModel) {
            chatMessages.observe(viewLifecycleOwner) {
                // Each emission replaces the whole message list rather than appending to it.
                listAdapter.clear()
                listAdapter.addItems(it)
            }
            conversations.observe(viewLifecycleOwner) {
                conversationAdapter.setItems(it)
            }
            closeOverlay.observe(viewLifecycleOwner) {
                playMessageNotification()
                dismiss()
            }
        }
    }

    private fun updateForwardButtonState() {
        // selectedCount of 0 shows only fabNewChat; 1 or more shows only fabForward.
        if (conversationAdapter.selectedCount > 0) {
            binding.fabForward.show()
            binding.fabNewChat.hide()
        } else {
            binding.fabForward.hide()
            binding.fabNewChat.show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = ForwardFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // Pairs with registerLocalReceivers in onViewCreated, so each view lifetime holds exactly
        // one registration.
        QliqApplication.unregisterLocalReceiver(mMessageListenerEx)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The sheet container is adjusted only after the dialog is shown, and view.post defers the
        // change to a later pass of the message queue.
        dialog?.setOnShowListener {
            view.post { setupHeight() }
        }
        setupUi()
        setupViewModel()
        registerLocalReceivers()
    }

    override fun getTheme(): Int = R.style.AppBottomSheetDialog

    companion object {
        const val EXTRA_MESSAGES_ID = "messages"

        /**
         * Yields one uuid per message, in the set's iteration order.
         */
        fun asMessagesUuid(messages: Set<ChatMessage>): ArrayList<String> =
            ArrayList(messages.map { it.uuid })

        /**
         * Stores each message's messageId as a string under EXTRA_MESSAGES_ID, which
         * setupViewModel reads back with getStringArrayList.
         */
        fun newInstance(messages: Set<ChatMessage>) = ForwardFragment().apply {
            arguments = bundleOf(
                EXTRA_MESSAGES_ID to ArrayList<String>(
                    messages.map {
                        it.messageId.toString()
                    }
                )
            )
        }
    }
}
