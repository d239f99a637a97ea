/*
 * Tracks voice-call audio focus as one of three states and reports changes to an optional
 * listener. tryToGetAudioFocus requests transient focus. On API 26 and above it uses
 * AudioFocusRequest, and below that it uses the stream-based call. It marks the state focused only
 * when the request is granted immediately. Later gains and losses arrive through
 * onAudioFocusChange. giveUpAudioFocus acts only in the focused state, and on API 26 and above it
 * abandons the stored request.
 */
package com.bravilin.ui.qliqconnect.videocall

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class AudioFocusHandler(ctx: Context, private val mOnAudioFocusChangeListener: OnAudioFocusChangeListener?) :
    AudioManager.OnAudioFocusChangeListener {
    private val audioManager: AudioManager = ctx.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Set only on API 26 and above by tryToGetAudioFocus. giveUpAudioFocus must abandon this same
     * request object.
     */
    private var focusRequest: AudioFocusRequest? = null

    /**
     * Holds one of the companion constants and starts out unfocused.
     */
    var mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK

    fun giveUpAudioFocus() {
        try {
            // The state resets only when the system grants the abandon. Otherwise it stays
            // focused.
            if (mAudioFocus == AUDIO_FOCUSED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (audioManager.abandonAudioFocusRequest(focusRequest!!) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK
                    }
                } else if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mAudioFocus = AUDIO_NO_FOCUS_NO_DUCK
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onAudioFocusChange(focusChange: Int) {
        // Only AUDIOFOCUS_GAIN counts as regaining focus. Any other code is ignored and not
        // forwarded.
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            mAudioFocus = AUDIO_FOCUSED
            mOnAudioFocusChangeListener?.onAudioFocusChange(mAudioFocus)
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // A duckable transient loss maps to CAN_DUCK. Permanent and plain transient losses
            // both map to NO_DUCK.
            mAudioFocus = if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                AUDIO_NO_FOCUS_CAN_DUCK
            } else {
                AUDIO_NO_FOCUS_NO_DUCK
            }
            mOnAudioFocusChangeListener?.onAudioFocusChange(mAudioFocus)
        }
    }

    fun tryToGetAudioFocus() {
        try {
            if (mAudioFocus != AUDIO_FOCUSED) {
                var result: Int? = null
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val playbackAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                    // Delayed gain is accepted, so the request may be answered as delayed rather
                    // than granted. The state then stays unfocused until onAudioFocusChange
                    // reports AUDIOFOCUS_GAIN.
                    focusRequest = AudioFocusRequest
                        .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(playbackAttributes)
                        .setAcceptsDelayedFocusGain(true)
                        .setOnAudioFocusChangeListener(this)
                        .build()

                    result = if (focusRequest == null) null else audioManager.requestAudioFocus(focusRequest!!)
                } else {
                    result = audioManager.requestAudioFocus(
                        this,
                        AudioManager.STREAM_VOICE_CALL,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                    )
                }
                // A failed or delayed result leaves mAudioFocus unchanged.
                if (result != null) {
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        mAudioFocus = AUDIO_FOCUSED
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * These values are used for mAudioFocus and passed to the listener.
     */
    companion object {
        const val AUDIO_NO_FOCUS_NO_DUCK = 0
        const val AUDIO_NO_FOCUS_CAN_DUCK = 1
        const val AUDIO_FOCUSED = 2
    }

    interface OnAudioFocusChangeListener {
        fun onAudioFocusChange(focusChange: Int)
    }

}
