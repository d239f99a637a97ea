// Stand-in for com.twilio.video.TwilioException (com.twilio:video-android, whose native library
// cannot be loaded here): an error of the Video SDK, with its code.
package com.twilio.video;

public class TwilioException extends Exception {
    public TwilioException(String message) {
        super(message);
    }
}
