/*
 * Loads message statistics from the repository in a coroutine and publishes them through read-only
 * LiveData for the fragment to observe.
 */
package com.bravilin.ui.settings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

class SettingsMessagesViewModel: ViewModel() {

  private val settingsMessagesRepository = SettingsMessagesRepository()

  private val _settingsMessages = MutableLiveData<SettingsMessagesModel>()
  val settingsMessages: LiveData<SettingsMessagesModel> = _settingsMessages

  fun updateSettingsMessages() {
    viewModelScope.launch {
      // viewModelScope runs on the main dispatcher, so setting value directly is allowed. The
      // coroutine is cancelled if the ViewModel is cleared first.
      _settingsMessages.value = settingsMessagesRepository.getSettingsMessages()
    }
  }
}
