// Stand-in for com.twilio.video.RemoteVideoTrackPublication (com.twilio:video-android, whose native
// library cannot be loaded here): a video track another client published; this client is subscribed
// to it at once.
package com.twilio.video;

public class RemoteVideoTrackPublication {
    final LocalVideoTrack source;
    private final RemoteVideoTrack track = new RemoteVideoTrack();

    RemoteVideoTrackPublication(LocalVideoTrack source) {
        this.source = source;
    }

    public boolean isTrackSubscribed() {
        return true;
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return track;
    }
}
