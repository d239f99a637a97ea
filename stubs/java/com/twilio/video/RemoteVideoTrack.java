// Stand-in for com.twilio.video.RemoteVideoTrack (com.twilio:video-android, whose native library
// cannot be loaded here): another client's video track as this client receives it, and the views it
// is shown in. No frames arrive here.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

import tvi.webrtc.VideoSink;

public class RemoteVideoTrack {
    private final List<VideoSink> sinks = new ArrayList<>();

    public synchronized void addSink(VideoSink sink) {
        sinks.add(sink);
    }

    public synchronized void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }
}
