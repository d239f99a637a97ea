// Stand-in for tvi.webrtc.VideoSink (WebRTC as bundled with com.twilio:video-android, whose native
// library cannot be loaded here): what a video track draws into. No frames are made here.
package tvi.webrtc;

public interface VideoSink {
}
