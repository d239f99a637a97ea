// Stand-in for com.twilio.video.ConnectOptions (com.twilio:video-android, whose native library
// cannot be loaded here): the access token, the room's name and the local tracks to publish.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers an access token, a room name and the local tracks to publish through a chained builder;
 * build copies both track lists, so later changes to them do not reach the options.
 */
public class ConnectOptions {
    final String accessToken;
    final String roomName;
    final List<LocalAudioTrack> audioTracks;
    final List<LocalVideoTrack> videoTracks;

    private ConnectOptions(Builder builder) {
        accessToken = builder.accessToken;
        roomName = builder.roomName;
        audioTracks = new ArrayList<>(builder.audioTracks);
        videoTracks = new ArrayList<>(builder.videoTracks);
    }

    public static class Builder {
        private final String accessToken;
        private String roomName;
        private List<LocalAudioTrack> audioTracks = new ArrayList<>();
        private List<LocalVideoTrack> videoTracks = new ArrayList<>();

        public Builder(String accessToken) {
            this.accessToken = accessToken;
        }

        public Builder roomName(String roomName) {
            this.roomName = roomName;
            return this;
        }

        public Builder audioTracks(List<LocalAudioTrack> audioTracks) {
            this.audioTracks = audioTracks;
            return this;
        }

        public Builder videoTracks(List<LocalVideoTrack> videoTracks) {
            this.videoTracks = videoTracks;
            return this;
        }

        public ConnectOptions build() {
            return new ConnectOptions(this);
        }
    }
}
