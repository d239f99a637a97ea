// Stand-in for tvi.webrtc.VideoCapturer (WebRTC as bundled with com.twilio:video-android): the
// source of a local video track.
package tvi.webrtc;

public interface VideoCapturer {
}
