// Stand-in for com.twilio.video.RemoteAudioTrackPublication (com.twilio:video-android, whose native library cannot be
// loaded here): a type of the participant listener's callbacks; the stand-in publishes no audio or
// data tracks of remote participants.
package com.twilio.video;

public class RemoteAudioTrackPublication {
}
