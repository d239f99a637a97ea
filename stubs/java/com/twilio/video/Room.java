// Stand-in for com.twilio.video.Room (com.twilio:video-android, whose native library cannot be
// loaded here): one client's connection to a room of this process (Video.connect). The clients of a
// room see each other as remote participants; the listener is called on the thread that connected
// (its looper), as the SDK does: connected, a participant connected or disconnected, disconnected.
package com.twilio.video;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Room {
    public interface Listener {
        void onConnected(@NonNull Room room);

        void onConnectFailure(@NonNull Room room, @NonNull TwilioException twilioException);

        void onReconnecting(@NonNull Room room, @NonNull TwilioException twilioException);

        void onReconnected(@NonNull Room room);

        void onDisconnected(@NonNull Room room, TwilioException twilioException);

        void onParticipantConnected(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant);

        void onParticipantDisconnected(@NonNull Room room, @NonNull RemoteParticipant remoteParticipant);

        void onRecordingStarted(@NonNull Room room);

        void onRecordingStopped(@NonNull Room room);
    }

    /** The clients connected to each room of this process, by room name. */
    private static final Map<String, List<Room>> ROOMS = new LinkedHashMap<>();

    private final String name;
    private final Listener listener;
    private final Handler handler;
    final List<LocalVideoTrack> videoTracks;
    /** The other clients of the room, as this client sees them. */
    private final Map<Room, RemoteParticipant> participants = new LinkedHashMap<>();
    private volatile boolean disconnected;

    Room(ConnectOptions options, Listener listener) {
        this.name = options.roomName;
        this.listener = listener;
        this.videoTracks = options.videoTracks;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Joins the room: the clients already in it and this one see each other. */
    void connect() {
        synchronized (ROOMS) {
            List<Room> clients = ROOMS.computeIfAbsent(name, k -> new ArrayList<>());
            for (Room other : clients) {
                participants.put(other, new RemoteParticipant(other.videoTracks));
                other.participantConnected(this);
            }
            clients.add(this);
            for (LocalVideoTrack track : videoTracks) {
                track.room = this;
            }
        }
        handler.post(() -> {
            if (!disconnected) {
                listener.onConnected(this);
            }
        });
    }

    private void participantConnected(Room other) {
        RemoteParticipant participant = new RemoteParticipant(other.videoTracks);
        participants.put(other, participant);
        handler.post(() -> listener.onParticipantConnected(this, participant));
    }

    private void participantDisconnected(Room other) {
        RemoteParticipant participant = participants.remove(other);
        if (participant != null) {
            handler.post(() -> listener.onParticipantDisconnected(this, participant));
        }
    }

    /** Tells the other clients that a track of this one was enabled or disabled. */
    void videoTrackEnabled(LocalVideoTrack track, boolean enabled) {
        synchronized (ROOMS) {
            for (Room other : ROOMS.getOrDefault(name, new ArrayList<>())) {
                RemoteParticipant participant = other.participants.get(this);
                if (participant != null) {
                    other.handler.post(() -> participant.videoTrackEnabled(track, enabled));
                }
            }
        }
    }

    public List<RemoteParticipant> getRemoteParticipants() {
        synchronized (ROOMS) {
            return new ArrayList<>(participants.values());
        }
    }

    public void disconnect() {
        synchronized (ROOMS) {
            List<Room> clients = ROOMS.get(name);
            if (clients == null || !clients.remove(this)) {
                return;
            }
            if (clients.isEmpty()) {
                ROOMS.remove(name);
            }
            for (Room other : clients) {
                other.participantDisconnected(this);
            }
            participants.clear();
            for (LocalVideoTrack track : videoTracks) {
                track.room = null;
            }
        }
        disconnected = true;
        handler.post(() -> listener.onDisconnected(this, null));
    }
}
