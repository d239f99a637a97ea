// Stand-in for com.twilio.video.CameraCapturer (com.twilio:video-android, whose native library
// cannot be loaded here): the camera a local video track takes its pictures from, by camera id.
package com.twilio.video;

import android.content.Context;

import tvi.webrtc.VideoCapturer;

public class CameraCapturer implements VideoCapturer {
    private String cameraId;

    public CameraCapturer(Context context, String cameraId) {
        this.cameraId = cameraId;
    }

    public synchronized String getCameraId() {
        return cameraId;
    }

    public synchronized void switchCamera(String newCameraId) {
        cameraId = newCameraId;
    }
}
