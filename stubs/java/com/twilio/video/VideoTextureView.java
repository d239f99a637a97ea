// Stand-in for com.twilio.video.VideoTextureView (com.twilio:video-android, whose native library
// cannot be loaded here): the TextureView a video track is shown in; no frames are drawn here.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import tvi.webrtc.VideoSink;

public class VideoTextureView extends TextureView implements VideoSink {
    public VideoTextureView(Context context) {
        super(context);
    }

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
