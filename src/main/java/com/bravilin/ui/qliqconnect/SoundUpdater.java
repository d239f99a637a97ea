/*
 * Moves the audio seek bar while the activity's MediaPlayer plays: a background loop reads the
 * position about every 30 ms and publishes it on a 0 to 1000 scale. It reads mPlayer,
 * mPosOverride, pausePosition and isPaused straight from the activity. The loop ends once the
 * player stops playing, is released, or the task is cancelled, so it must be started after
 * playback has begun.
 */
package com.bravilin.ui.qliqconnect;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.widget.SeekBar;

import com.bravilin.utils.Log;

@SuppressLint("StaticFieldLeak")
class SoundUpdater extends AsyncTask<Void, Integer, Void> {

    final AttachmentViewerActivity activity;
    final SeekBar soundProgress;

    SoundUpdater(final AttachmentViewerActivity activity, final SeekBar soundProgress) {
        this.activity = activity;
        this.soundProgress = soundProgress;
    }

    private int totalSoundLength;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (activity.mPlayer != null) {
            totalSoundLength = activity.mPlayer.getDuration();
        }
        // A max of 1000 matches the seek listener, which maps progress to a position by dividing
        // by 1000.
        soundProgress.setMax(1000);
    }


    @Override
    protected Void doInBackground(Void... params) {

        int lastPos = 0;

        // During a drag, the seek target stands in for the real position.
        if (activity.mPosOverride < 0) {
            lastPos = activity.mPlayer.getCurrentPosition();
        } else {
            lastPos = activity.mPosOverride;
        }

        try {
            while (!isCancelled() && activity.mPlayer != null && activity.mPlayer.isPlaying() && lastPos < activity.mPlayer.getDuration()) {
                if (activity.mPosOverride < 0) {
                    lastPos = activity.mPlayer.getCurrentPosition();
                } else {
                    lastPos = activity.mPosOverride;
                }

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    Log.w(AttachmentViewerActivity.TAG, "Sound progress updater has been interrupted", new Object[0]);
                }

                // A 30000 ms position in a 120000 ms track publishes round(0.25 * 1000) = 250; a
                // zero length from onPreExecute publishes nothing.
                if (lastPos < totalSoundLength) {
                    publishProgress(Math.round(((float) lastPos / totalSoundLength) * 1000));
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // On exit, a paused track leaves the bar at the pause point; stop, completion or release
        // reset it to 0.
        if (activity.mPlayer != null && activity.isPaused && totalSoundLength > 0) {
            final int percent = Math.round(((float) activity.pausePosition / totalSoundLength) * 1000);
            soundProgress.setProgress(percent);
        } else {
            soundProgress.setProgress(0);
        }
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        soundProgress.setProgress(values[0]);
    }
}
