// Stand-in for com.twilio.video.Video (com.twilio:video-android, whose native library cannot be
// loaded here): connects a client to a room of this process by the room's name. The access token
// (the web server's, from rtc_initiate or rtc_join) is not checked here.
package com.twilio.video;

import android.content.Context;

import androidx.annotation.NonNull;

public final class Video {
    private Video() {
    }

    @NonNull
    public static Room connect(@NonNull Context context, @NonNull ConnectOptions connectOptions, @NonNull Room.Listener roomListener) {
        Room room = new Room(connectOptions, roomListener);
        room.connect();
        return room;
    }
}
