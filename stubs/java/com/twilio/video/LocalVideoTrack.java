// Stand-in for com.twilio.video.LocalVideoTrack (com.twilio:video-android, whose native library
// cannot be loaded here): the camera's track and the views it is shown in; enabling or disabling it
// is told to the other clients of the room it is published in. No frames are made here.
package com.twilio.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import tvi.webrtc.VideoCapturer;
import tvi.webrtc.VideoSink;

public class LocalVideoTrack {
    private final List<VideoSink> sinks = new ArrayList<>();
    private boolean enabled;
    private boolean released;
    /** The room the track is published in, or null. */
    Room room;

    private LocalVideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer) {
        return new LocalVideoTrack(enabled);
    }

    public synchronized void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public synchronized boolean isEnabled() {
        return enabled && !released;
    }

    public void enable(boolean enabled) {
        Room published;
        synchronized (this) {
            if (this.enabled == enabled || released) {
                return;
            }
            this.enabled = enabled;
            published = room;
        }
        if (published != null) {
            published.videoTrackEnabled(this, enabled);
        }
    }

    public synchronized void release() {
        released = true;
        sinks.clear();
    }
}
