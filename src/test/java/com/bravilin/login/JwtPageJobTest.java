package com.bravilin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.messaging.ChatJobTest;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.ui.qliqconnect.QliqWebActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * A link to the user's own web server in a chat message is an agentView link; tapped, it
 * opens the in-app web page in its JWT mode, which sends the token of the login (the web
 * stand-in's JSON Web Token) as its Authorization; the server's page knows the user by it, and
 * refuses a request without it. A link to another host opens as any link does.
 */
@RunWith(RobolectricTestRunner.class)
public class JwtPageJobTest {
  private static final String PAGE = "https://staging.app.example/chat/conversations";
  private static final String OTHER = "https://example.org/info";

  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void agentViewLinkInAChatSendsTheLoginsToken() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    host.await(() -> QliqUserDAO.getUserWithEmail("bob.brown@clinic.dev") != null);
    Activity chat = ChatJobTest.newChat(host, main, "Bob", "Brown");
    ((EditText) chat.findViewById(R.id.new_message)).setText("Rounds list: " + PAGE + " and " + OTHER);
    chat.findViewById(R.id.send).performClick();
    RecyclerView feed = chat.findViewById(R.id.feed_list);
    host.await(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 1);
    feed.measure(0, 0);
    feed.layout(0, 0, 1080, 1920);
    View row = feed.findViewHolderForAdapterPosition(0).itemView;
    TextView message = row.findViewById(R.id.chat_row_out_message);
    // No number in the message: no assisted-call hint for its links.
    assertEquals(View.GONE, row.findViewById(R.id.qliq_assisted_hint).getVisibility());

    link(message, PAGE).onClick(message);
    Activity page = host.start(host.awaitStartedActivity(chat));
    assertTrue(page instanceof QliqWebActivity);
    WebView web = page.findViewById(R.id.web_view);
    assertEquals(PAGE + "?no_shell", shadowOf(web).getLastLoadedUrl());
    String token = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
    assertEquals(200, get(shadowOf(web).getLastLoadedUrl(), token));
    assertTrue(body.contains("Alice Adams"));
    assertEquals(401, get(PAGE, null));

    link(message, OTHER).onClick(message);
    Intent other = host.awaitStartedActivity(chat);
    assertEquals(Intent.ACTION_VIEW, other.getAction());
    assertEquals(OTHER, other.getDataString());
  }

  /** The link the message row shows for this address, as a tap on it finds it. */
  private static URLSpan link(TextView message, String url) {
    for (URLSpan span : ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)) {
      if (span.getURL().equals(url)) {
        return span;
      }
    }
    throw new AssertionError("no link to " + url + " in " + message.getText());
  }

  private String body = "";

  /** GETs the page as the WebView does, with the Authorization it was given; returns the status. */
  private int get(String url, String authorization) throws Exception {
    HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
    if (authorization != null) {
      connection.setRequestProperty("Authorization", authorization);
    }
    int status = connection.getResponseCode();
    try (InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream()) {
      body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    return status;
  }
}
