package com.bravilin.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravilin.AppHost;
import com.bravilin.R;
import com.bravilin.ui.qliqconnect.QliqWebActivity;
import com.bravilin.ui.qliqconnect.agentview.AgentViewUrlSpan;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * Job 58: an agentView link opens the in-app web page in its JWT mode, which sends the token of
 * the login (the web stand-in's JSON Web Token) as its Authorization; the server's page knows the
 * user by it, and refuses a request without it.
 */
@RunWith(RobolectricTestRunner.class)
public class JwtPageJobTest {
  private static final String PAGE = "https://staging.app.example/chat/conversations";

  @Rule
  public final AppHost host = new AppHost();

  @Test
  public void agentViewPageSendsTheLoginsToken() throws Exception {
    Activity main = host.logIn("alice.adams@clinic.dev", "Alice-Pass1");
    TextView link = new TextView(main);
    new AgentViewUrlSpan(PAGE).onClick(link);
    Activity page = host.start(host.awaitStartedActivity(main));
    assertTrue(page instanceof QliqWebActivity);

    WebView web = page.findViewById(R.id.web_view);
    assertEquals(PAGE + "?no_shell", shadowOf(web).getLastLoadedUrl());
    String token = shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization");
    assertEquals(200, get(shadowOf(web).getLastLoadedUrl(), token));
    assertTrue(body.contains("Alice Adams"));
    assertEquals(401, get(PAGE, null));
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
