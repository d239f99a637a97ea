/*
 * Records one audio clip from the microphone into a fresh file, plays it back, and returns it to
 * the caller or hands it to share and upload screens. The mRecording and mPlaying flags select the
 * button states in updateUI. The uri field is set in setActionAfterStopRecording after a recording
 * stops and is cleared when a new one starts, and a non-null uri marks the file as ready for play,
 * share and save. A Handler loop runs refreshNow every 500 ms to update the elapsed time and
 * playback progress; onStop cancels it and onStart restarts it while work is active. Back asks
 * whether to save or discard, and saving mid-recording stops the recorder first, which then
 * completes the save.
 */
package com.bravilin.ui.qliqconnect.media;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;

import com.github.florent37.runtimepermission.RuntimePermission;
import com.bravilin.R;
import com.bravilin.base.MediaFilesManager;
import com.bravilin.models.qliqconnect.UserFeatureInfo;
import com.bravilin.ui.common.main.BaseActivity;
import com.bravilin.ui.qliqconnect.UploadToEmrActivity;
import com.bravilin.ui.qliqconnect.UploadsMediaActivity;
import com.bravilin.utils.FileUtils;
import com.bravilin.utils.ImportFilesManager;
import com.bravilin.utils.Log;
import com.bravilin.utils.UIUtils;
import com.bravilin.widget.AutoBackgroundDrawable;

import java.io.File;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;

import kotlin.Unit;

public class AudioRecordActivity extends BaseActivity {

    private static final String LOG_TAG = "AudioRecordActivity";
    /**
     * The buffer, formatter and argument array are shared by every makeTimeString call and reused
     * each time; the formatter keeps the default locale from when the class loaded.
     */
    private static final StringBuilder sFormatBuilder = new StringBuilder();
    private static final Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private static final Object[] sTimeArgs = new Object[5];

    /**
     * Target file for this screen, obtained once in onCreate; each new recording overwrites it.
     */
    private File mFileName = null;

    private static final int REFRESH = 1;
    private TextView tvStatus;
    private ImageView mStopButton = null, mRecordButton = null, mPlayButton = null;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private TextView mCurrentTime;
    ProgressBar mProgressBar;
    /**
     * Recording and playback flags read by updateUI, refreshNow and the button handlers.
     */
    boolean mRecording = false, mPlaying = false;
    /**
     * mFinish is set when back is pressed so that a stop triggered from the save or discard dialog
     * also closes the screen; mDiscard makes that close skip returning the file.
     */
    boolean mFinish = false, mDiscard = false;
    private Uri uri;
    /**
     * Recording length in milliseconds, shown while idle and while playback has no known duration.
     */
    private long mDuration;
    /**
     * elapsedRealtime at recorder start, the base for the elapsed time shown while recording.
     */
    private long tmStart;

    /**
     * Same as saving, but the result also carries attach_and_send; nothing happens while no file
     * is ready.
     */
    private void createConversationWithAttachment() {
        setActionSave(true);
    }

    private void createShareIntent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Items 0, 1 and 2 map to attach-and-send, EMR upload and the createQliqStorIntent upload,
        // so their order must match the share_actions_audio array.
        builder.setItems(R.array.share_actions_audio, (dialog, which) -> {
            if(which==0){
                createConversationWithAttachment();
            }else
            if(which==1){
                // EMR upload goes ahead only when the loaded user features have emr_integration
                // on; otherwise a message is shown.
                if(!UserFeatureInfo.load(this).emr_integration){
                    UIUtils.showMessage(this, null, getString(R.string.emr_not_activated));
                }else {
                    onFileUploadTo(false);
                }
            }else
            if(which==2){
                onFileUploadTo(true);
            }
         });
        builder.setNegativeButton(R.string.cancel, null);
        UIUtils.showDialog(this, builder);
    }

    private void createShareToCloudIntent(){
        // The share intent is restricted to the one package named below; if that app cannot take
        // it, startActivity throws and a toast is shown instead.
        Uri screenshotUri = Uri.fromFile(mFileName);
        Intent shareIntent = ShareCompat.IntentBuilder.from(this)
                .setText(getString(R.string.audio_record_share_dialog_message))
                .setSubject(getString(R.string.audio_record_share_dialog_title))
                .setStream(screenshotUri)
                .setType("audio/*")
                .getIntent()
                .setPackage("com.google.android.apps.docs");
        try {
            startActivity(shareIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isFileReady(){
        // True once stopRecording has published uri; false before the first recording and during
        // each new one.
        return uri != null ;
    }

    public static String makeTimeString(Context context, long secs){
        return makeTimeString(context, secs, true);
    }

    /**
     * The long format is used when asked for or when secs reaches one hour, so the short form only
     * ever covers times under an hour.
     */
    public static String makeTimeString(Context context, long secs, boolean useLongFormat){
        String durationFormat = context.getString(
                useLongFormat || secs >= 60 * 60 ? R.string.durationformatlong : R.string.durationformatshort);

        /* Provide multiple arguments so the format can be changed easily
         * by modifying the xml.
         */
        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        // All five values are passed so the resource format can pick any of them; for secs = 3725
        // they are hours 1, total minutes 62, minutes within the hour 2, total seconds 3725 and
        // seconds within the minute 5.
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        // Formatter appends to sFormatBuilder, which was emptied above, so toString yields only
        // this call's text.
        return sFormatter.format(durationFormat, timeArgs).toString();
    }

    /**
     * Registers the recording as a media file of type audio/mp4, then in the callback opens either
     * the createQliqStorIntent upload screen or the EMR upload screen with the new media file id,
     * and closes this screen.
     */
    private void onFileUploadTo(boolean qliqStor){
        String fullPath = mFileName.getAbsolutePath();
        ImportFilesManager.INSTANCE.createMediaFile(fullPath, "audio/mp4", (mediaFile) -> {
            if(qliqStor){
                startActivityForResult(UploadsMediaActivity.createQliqStorIntent(this, fullPath, null), 1011);
            }else{
                startActivityForResult(UploadToEmrActivity.createIntent(this, mediaFile.mediafileId, fullPath), 1011);
            }
            finish();
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
    }

    private void postProgress(int progress){
        mProgressBar.setProgress(progress);
    }

    /**
     * Removing pending refreshes before queuing keeps a single loop, even when onStart,
     * startPlaying and startRecording each call this.
     */
    private void queueNextRefresh(final long delay){
        Message message = mHandler.obtainMessage(REFRESH);
        mHandler.removeMessages(REFRESH);
        mHandler.sendMessageDelayed(message, delay);
    }

    /**
     * While recording, the elapsed time since tmStart is stored in mDuration so the final length
     * stays shown when idle. While playing with a known duration, the position sets the progress
     * percent, for example 3000 of 12000 ms gives 25. The time is shown in whole seconds, in the
     * short format unless it reaches an hour, and the next tick is always 500 ms away.
     */
    private long refreshNow(){
        long duration;
        if (mRecording) {
            // Work out how long we've been recording
            duration  = SystemClock.elapsedRealtime() - tmStart;
            mDuration = duration;
        } else if (mPlaying) {
            // Update the progress (duration) of the audio file playback.
            if (mPlayer != null && mPlayer.getDuration() > 0) {
                duration = mPlayer.getCurrentPosition();
                postProgress((int) (duration * 100 / mPlayer.getDuration()));
            } else {
                duration = mDuration;
            }
        }else {
            duration = mDuration;
        }

        mCurrentTime.setText(makeTimeString(this, duration/1000, false));

        // delay in milliseconds until the next refresh
        return 500;
    }

    /**
     * Built on the main thread with the activity, so refreshNow can update views; each REFRESH
     * message schedules the next, and the loop runs on after recording or playback ends until
     * onStop removes it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                long next = refreshNow();
                queueNextRefresh(next);
            }
        }
    };

    /**
     * stopRecording calls this after clearing mRecording, so the file uri is published and the
     * buttons are refreshed. If back was pressed, the screen then closes, returning the file
     * unless discard was chosen.
     */
    private void setActionAfterStopRecording () {
        if (!mRecording){
            mRecorder = null;
            uri = Uri.fromFile(new File(mFileName.getAbsolutePath()));
            updateUI();
        }
        if (mFinish) {
            if ( !mDiscard ) setActionSave(false);
            finish();
        }
    }

    /**
     * Reuses the launching intent as the result, with the file uri as data and audio/mp4 as mime;
     * with no ready file it does nothing, not even finish.
     */
    private void setActionSave(boolean attachAndSend) {
        if (uri != null) {
            Intent intent = getIntent();
            intent.setData(uri);
            if(attachAndSend){
                intent.putExtra("attach_and_send", true);
            }
            intent.putExtra("mime", "audio/mp4");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void startPlaying() {
        mPlaying = true;
        // This first refresh runs before the player exists, so it shows the recorded length.
        queueNextRefresh(refreshNow());
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName.getAbsolutePath());
            mPlayer.prepare();
            postProgress(0);
            mProgressBar.setVisibility(View.VISIBLE);

            // On completion the bar shows full, the player is released and the buttons go back to
            // idle.
            mPlayer.setOnCompletionListener(mediaPlayer -> {
                postProgress(100);
                stopPlaying();
                updateUI();
            });
            mPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void startRecording() {
        // Ignored while already recording or while the screen is closing.
        if (mRecording || isFinishing()) return;
        // A previous recording's file is deleted so the new one starts empty.
        if(isFileReady() && mFileName.exists()) {
            if (!mFileName.delete()) Log.i("cannot delete audio");
        }
        mDuration = 0;

        mProgressBar.setVisibility(View.INVISIBLE);
        mRecording = true;
        mRecorder = new MediaRecorder();
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder, or these calls throw IllegalStateException. The MPEG-4 and AAC pair matches the
        // audio/mp4 type used when saving and uploading.
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(96000);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(mFileName.getAbsolutePath());
        try {
            mRecorder.prepare();
            // Taken just before start, so the elapsed time counts from when recording begins.
            tmStart = SystemClock.elapsedRealtime();
            mRecorder.start();
        } catch (IOException e) {
            // On either failure the recorder is released and the recording flag cleared, so the
            // screen stays idle.
            Log.e(LOG_TAG, "prepare() failed");
            mRecorder.release();
            mRecorder = null;
            mRecording = false;
            return;
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "prepare() failed: " + e.toString());
            mRecorder.release();
            mRecorder = null;
            mRecording = false;
            return;
        }
        // Clearing uri marks the file as not ready until this recording stops, which disables
        // play, share and cloud in updateUI.
        uri = null;
        queueNextRefresh(refreshNow());
        updateUI();
    }

    /**
     * Can be called when idle: it releases the player if there is one and hides the bar, and any
     * error is only printed.
     */
    private void stopPlaying() {
        try {
            mPlaying = false;
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void stopRecording() {
        try {
            // Returns early unless recording, so onDestroy and the stop button can call it freely.
            if(!mRecording) return;
            mProgressBar.setVisibility(View.INVISIBLE);
            mRecording = false;
            if (mRecorder != null) {
                try {
                    // release runs even if stop throws, for example when too little audio was
                    // captured; such a throw skips setActionAfterStopRecording through the outer
                    // catch, so uri stays null.
                    mRecorder.stop();
                } finally {
                    mRecorder.release();
                    mRecorder = null;
                }
            }
            setActionAfterStopRecording();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void updateUI(){
        updateUI(false);
    }

    /**
     * bInit is true only from onCreate, where it leaves the record button's enabled state and the
     * status text as the layout set them. Each state swaps the button images, and the toolbar
     * share and cloud actions are enabled exactly when a file is ready.
     */
    private void updateUI(boolean bInit) {

        if (mRecording) {
            mRecordButton.setEnabled(false);
            AutoBackgroundDrawable draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_record));
            mRecordButton.setImageDrawable(draw);
            mPlayButton.setEnabled(false);
            draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_play));
            mPlayButton.setImageDrawable(draw);
            mStopButton.setEnabled(true);
            mStopButton.setImageResource(R.drawable.qliq_audio_stop);
            if(tvStatus!=null){
                tvStatus.setText(R.string.recording);
                tvStatus.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.text_color_blue));
            }
        } else if (mPlaying) {
            mStopButton.setEnabled(false);
            AutoBackgroundDrawable draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_stop));
            mStopButton.setImageDrawable(draw);
            mRecordButton.setEnabled(false);
            draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_record));
            mRecordButton.setImageDrawable(draw);
            mPlayButton.setEnabled(true);
            draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_stop));
            mPlayButton.setImageDrawable(draw);
            if(tvStatus!=null){
                tvStatus.setText(R.string.playing);
                tvStatus.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.text_color_blue));
            }

        } else {
            mStopButton.setEnabled(false);
            AutoBackgroundDrawable draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_stop));
            mStopButton.setImageDrawable(draw);

            if(!bInit){
                mRecordButton.setEnabled(isFileReady() ? !mRecording : false);
            }
            draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_record));
            mRecordButton.setImageDrawable(draw);
            mPlayButton.setEnabled(isFileReady());
            draw = new AutoBackgroundDrawable(
                    androidx.core.content.ContextCompat.getDrawable(this, R.drawable.qliq_audio_play));
            mPlayButton.setImageDrawable(draw);
            if(tvStatus!=null && !bInit){
                tvStatus.setText(isFileReady() ? getString(R.string.playing_ready) : null);
                tvStatus.setTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.gray));
            }
        }
        if(getToolBar()!=null ){
            boolean ready = isFileReady();
            getToolBar().findViewById(R.id.share_action).setEnabled(ready);
            getToolBar().findViewById(R.id.upload_to_cloud_action).setEnabled(ready);
        }
    }

    @Override
    public void onBackPressed() {
        // Set first so that a stop started from the dialog goes on to close the screen.
        mFinish = true;
        // With no finished file and no recording under way, the unused target file is deleted and
        // the screen closes without a result.
        if (!isFileReady() && !mRecording) {
            FileUtils.deleteFile(mFileName);
            finish();
        } else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage( R.string.record_audio_save_or_discard);
            builder.setPositiveButton(R.string.record_audio_button_save, (dialog, which) -> {
                // saveAudioRecord either returns the ready file or stops the live recording and
                // lets setActionAfterStopRecording return it.
                saveAudioRecord();
                dialog.dismiss();
            });
            builder.setNegativeButton(getString(R.string.record_audio_button_discard), (dialog, which) -> {
                dialog.dismiss();
                // Set before stopRecording so that setActionAfterStopRecording closes without
                // returning the file; a ready file is simply left and the screen closed.
                mDiscard = true;
                if (isFileReady()) {
                    finish();
                } else {
                    stopRecording();
                }
            });
            UIUtils.showDialog(this, builder);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = ( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE );
        // Shows one of two icons for the orientation, using the same check onCreate applies at
        // start.
        findViewById(R.id.icon).setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        findViewById(R.id.icon2).setVisibility(isLandscape ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mFileName = MediaFilesManager.INSTANCE.getNewAudioFile(getApplicationContext());
        setContentView(R.layout.record_audio);
        setToolbar();
        mProgressBar = findViewById(R.id.progressBarHorizontal);
        mProgressBar.setVisibility(View.INVISIBLE);
        tvStatus = findViewById(R.id.tv_status);
        mCurrentTime = findViewById(R.id.tv_time);
        boolean isLandscape = ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE );
        findViewById(R.id.icon).setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        findViewById(R.id.icon2).setVisibility(isLandscape ? View.VISIBLE : View.GONE);

        mRecordButton = findViewById(R.id.rd_start);
        mRecordButton.setOnClickListener(view -> {
            // Recording starts only once RECORD_AUDIO is granted; a denial offers to ask again,
            // and a permanent denial offers the app settings screen.
            RuntimePermission.askPermission(this)
                    .request(Manifest.permission.RECORD_AUDIO)
                    .onAccepted((result) -> {
                        startRecording();
                    })
                    .onDenied((result) -> {
                        new AlertDialog.Builder(this)
                                .setMessage(R.string.permissions_audio)
                                .setPositiveButton(R.string.alert_dialog_yes, (dialog, which) -> result.askAgain())
                                .setNegativeButton(R.string.alert_dialog_no, (dialog, which) -> dialog.dismiss())
                                .show();
                    })
                    .onForeverDenied((result) -> {
                        new AlertDialog.Builder(this)
                                .setMessage(getString(R.string.permissions_audio) + " " + getString(R.string.rationale_audio))
                                .setPositiveButton(R.string.setting, (dialog, which) -> result.goToSettings())
                                .setNegativeButton(R.string.not_now, null).show();
                    })
                    .ask();
        });

        mPlayButton = findViewById(R.id.rd_play);
        mPlayButton.setOnClickListener(v -> {
            // Play toggles playback and is ignored while recording.
            if (!mRecording) {
                if (!mPlaying) {
                    startPlaying();
                } else {
                    stopPlaying();
                }
            }
            updateUI();
        });
        mPlayButton.setEnabled(false);

        mStopButton = findViewById(R.id.rd_stop);
        mStopButton.setOnClickListener(v -> {
            // Stop ends recording if it is running, otherwise playback.
            if (mRecording) {
                stopRecording();
            } else {
                stopPlaying();
            }
            updateUI();
        });
        mStopButton.setEnabled(false);

        updateUI(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any active work so the recorder and player are released when the screen goes away.
        if (mRecording) {
            stopRecording();
        }
        if (mPlaying) {
            stopPlaying();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released when the screen leaves the foreground.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The refresh loop is restarted only when there is progress to show.
        if(mRecording || mPlaying){
            queueNextRefresh(refreshNow());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the refresh loop while the screen is not visible.
        mHandler.removeMessages(REFRESH);
    }

    /**
     * Called from the back dialog, where mFinish is already true, so stopping a live recording
     * leads setActionAfterStopRecording to save and close.
     */
    protected void saveAudioRecord() {
        if (mRecording) {
            stopRecording();
            return;
        }
        setActionSave(false);
    }

    /**
     * Left empty; this screen sets up its bar in setToolbar instead.
     */
    @Override
    protected void setActionBar() {
    }

    @Override
    protected void setToolbar(){
        try {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setToolBar(mToolbar);
            if (mToolbar != null) {
                mToolbar.setNavigationIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.record_audio_back));
                // Toolbar back goes through onBackPressed, so it gets the same save or discard
                // prompt as the system back.
                mToolbar.setNavigationOnClickListener(view -> onBackPressed());
                // Share and cloud start disabled because no file is ready at creation; updateUI
                // enables them later.
                boolean ready = isFileReady();
                mToolbar.findViewById(R.id.share_action).setEnabled(ready);
                mToolbar.findViewById(R.id.share_action).setOnClickListener(view -> createShareIntent());
                mToolbar.findViewById(R.id.upload_to_cloud_action).setEnabled(ready);
                mToolbar.findViewById(R.id.upload_to_cloud_action).setOnClickListener(view -> createShareToCloudIntent());
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

}
