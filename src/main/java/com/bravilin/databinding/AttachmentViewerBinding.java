/*
 * Binds a viewer screen with a RelativeLayout root. The root holds separate areas for audio
 * playback controls, an HTML web view, a zoomable image view, a PDF view with a page label, a
 * video player and a fragment container, plus a toolbar. Both inflate overloads pass the inflated
 * root to bind, which looks up sixteen children by id in a fixed order. bind builds the binding
 * only when all sixteen are present. The binding holds plain references and does no work after
 * construction.
 */
package com.bravilin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ui.PlayerView;
import com.bravilin.R;
import com.bravilin.ui.qliqconnect.media.TouchImageView;
import com.bravilin.widget.QliqPdfView;
import com.bravilin.widget.TouchLinearLayout;

public final class AttachmentViewerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView audioConversationSubjectText;

  @NonNull
  public final TextView audioSentTimeText;

  @NonNull
  public final LinearLayout audioView;

  /**
   * Not a separate child: bind sets it to the root view itself, so it refers to the same object
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout baseParent;

  @NonNull
  public final FrameLayout fragmentContent;

  @NonNull
  public final WebView htmlView;

  @NonNull
  public final TouchImageView imageView;

  @NonNull
  public final TouchLinearLayout lnBody;

  @NonNull
  public final RelativeLayout movieViewRoot;

  @NonNull
  public final TextView pdfCurrentPage;

  @NonNull
  public final QliqPdfView pdfView;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final SeekBar soundAttachmentProgress;

  @NonNull
  public final ImageView soundPause;

  @NonNull
  public final ImageView soundPlay;

  @NonNull
  public final ImageView soundStop;

  @NonNull
  public final Toolbar toolbar;

  private AttachmentViewerBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView audioConversationSubjectText, @NonNull TextView audioSentTimeText,
      @NonNull LinearLayout audioView, @NonNull RelativeLayout baseParent,
      @NonNull FrameLayout fragmentContent, @NonNull WebView htmlView,
      @NonNull TouchImageView imageView, @NonNull TouchLinearLayout lnBody,
      @NonNull RelativeLayout movieViewRoot, @NonNull TextView pdfCurrentPage,
      @NonNull QliqPdfView pdfView, @NonNull PlayerView playerView,
      @NonNull SeekBar soundAttachmentProgress, @NonNull ImageView soundPause,
      @NonNull ImageView soundPlay, @NonNull ImageView soundStop, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.audioConversationSubjectText = audioConversationSubjectText;
    this.audioSentTimeText = audioSentTimeText;
    this.audioView = audioView;
    this.baseParent = baseParent;
    this.fragmentContent = fragmentContent;
    this.htmlView = htmlView;
    this.imageView = imageView;
    this.lnBody = lnBody;
    this.movieViewRoot = movieViewRoot;
    this.pdfCurrentPage = pdfCurrentPage;
    this.pdfView = pdfView;
    this.playerView = playerView;
    this.soundAttachmentProgress = soundAttachmentProgress;
    this.soundPause = soundPause;
    this.soundPlay = soundPlay;
    this.soundStop = soundStop;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AttachmentViewerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AttachmentViewerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the layout root as the return value so bind can cast
    // it to RelativeLayout; when a parent is given, the inflater still uses it to build layout
    // params for that root.
    View root = inflater.inflate(R.layout.attachment_viewer, parent, false);
    // Attaching is done by hand, so a true attachToParent with a null parent throws
    // NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AttachmentViewerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The id is set before each lookup so that after a break it still holds the id that failed.
    // For example, if sound_pause is absent, the twelve lookups before it succeeded, but the
    // exception names sound_pause.
    missingId: {
      id = R.id.audio_conversation_subject_text;
      TextView audioConversationSubjectText = rootView.findViewById(id);
      if (audioConversationSubjectText == null) {
        break missingId;
      }

      id = R.id.audio_sent_time_text;
      TextView audioSentTimeText = rootView.findViewById(id);
      if (audioSentTimeText == null) {
        break missingId;
      }

      id = R.id.audio_view;
      LinearLayout audioView = rootView.findViewById(id);
      if (audioView == null) {
        break missingId;
      }

      // The root is taken directly, with no lookup or null check, and id keeps its previous value
      // since nothing here can break; a root that is not a RelativeLayout throws
      // ClassCastException before the remaining lookups run.
      RelativeLayout baseParent = (RelativeLayout) rootView;

      id = R.id.fragment_content;
      FrameLayout fragmentContent = rootView.findViewById(id);
      if (fragmentContent == null) {
        break missingId;
      }

      id = R.id.html_view;
      WebView htmlView = rootView.findViewById(id);
      if (htmlView == null) {
        break missingId;
      }

      id = R.id.image_view;
      // findViewById's result is assigned to the declared type without a type check, so a view of
      // another class under this id throws ClassCastException here rather than being reported as
      // missing.
      TouchImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.ln_body;
      TouchLinearLayout lnBody = rootView.findViewById(id);
      if (lnBody == null) {
        break missingId;
      }

      id = R.id.movie_view_root;
      RelativeLayout movieViewRoot = rootView.findViewById(id);
      if (movieViewRoot == null) {
        break missingId;
      }

      id = R.id.pdfCurrentPage;
      TextView pdfCurrentPage = rootView.findViewById(id);
      if (pdfCurrentPage == null) {
        break missingId;
      }

      id = R.id.pdf_view;
      QliqPdfView pdfView = rootView.findViewById(id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.playerView;
      PlayerView playerView = rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.sound_attachment_progress;
      SeekBar soundAttachmentProgress = rootView.findViewById(id);
      if (soundAttachmentProgress == null) {
        break missingId;
      }

      id = R.id.sound_pause;
      ImageView soundPause = rootView.findViewById(id);
      if (soundPause == null) {
        break missingId;
      }

      id = R.id.sound_play;
      ImageView soundPlay = rootView.findViewById(id);
      if (soundPlay == null) {
        break missingId;
      }

      id = R.id.sound_stop;
      ImageView soundStop = rootView.findViewById(id);
      if (soundStop == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as baseParent.
      return new AttachmentViewerBinding((RelativeLayout) rootView, audioConversationSubjectText,
          audioSentTimeText, audioView, baseParent, fragmentContent, htmlView, imageView, lnBody,
          movieViewRoot, pdfCurrentPage, pdfView, playerView, soundAttachmentProgress, soundPause,
          soundPlay, soundStop, toolbar);
    }
    // The numeric id is turned into its resource name so the message identifies the absent view by
    // name instead of by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
