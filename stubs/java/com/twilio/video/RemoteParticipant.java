// Stand-in for com.twilio.video.RemoteParticipant (com.twilio:video-android, whose native library
// cannot be loaded here): another client of the same room in this process, with the video tracks it
// published; its listener hears when one of them is enabled or disabled.
package com.twilio.video;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands for another client of the same in-process room: each local video track that client
 * published becomes a publication, and the owning Room relays that client's enable changes here,
 * to the listener's video enabled or disabled callback.
 */
public class RemoteParticipant {
    /**
     * Publications are fixed when the participant is made, and only the video enabled and disabled
     * callbacks are ever called here, while the Video SDK also reports tracks being published,
     * subscribed and unpublished.
     */
    public interface Listener {
        void onAudioTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull RemoteAudioTrack remoteAudioTrack);

        void onAudioTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull TwilioException twilioException);

        void onAudioTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication, @NonNull RemoteAudioTrack remoteAudioTrack);

        void onVideoTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull RemoteVideoTrack remoteVideoTrack);

        void onVideoTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull TwilioException twilioException);

        void onVideoTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication, @NonNull RemoteVideoTrack remoteVideoTrack);

        void onDataTrackPublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackUnpublished(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication);

        void onDataTrackSubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull RemoteDataTrack remoteDataTrack);

        void onDataTrackSubscriptionFailed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull TwilioException twilioException);

        void onDataTrackUnsubscribed(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteDataTrackPublication remoteDataTrackPublication, @NonNull RemoteDataTrack remoteDataTrack);

        void onAudioTrackEnabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onAudioTrackDisabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteAudioTrackPublication remoteAudioTrackPublication);

        void onVideoTrackEnabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication);

        void onVideoTrackDisabled(@NonNull RemoteParticipant remoteParticipant, @NonNull RemoteVideoTrackPublication remoteVideoTrackPublication);
    }

    private final List<RemoteVideoTrackPublication> videoTracks = new ArrayList<>();
    private volatile Listener listener;

    RemoteParticipant(List<LocalVideoTrack> published) {
        for (LocalVideoTrack track : published) {
            videoTracks.add(new RemoteVideoTrackPublication(track));
        }
    }

    public List<RemoteVideoTrackPublication> getRemoteVideoTracks() {
        return new ArrayList<>(videoTracks);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The other client enabled or disabled one of its tracks (called on this client's thread). */
    void videoTrackEnabled(LocalVideoTrack source, boolean enabled) {
        Listener l = listener;
        for (RemoteVideoTrackPublication publication : videoTracks) {
            if (publication.source == source && l != null) {
                if (enabled) {
                    l.onVideoTrackEnabled(this, publication);
                } else {
                    l.onVideoTrackDisabled(this, publication);
                }
            }
        }
    }
}
