package com.bravilin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * The stand-in web server's own API (stubs/server/standin/WebServer), asked the way any client
 * asks it, to see server-side effects of a job as another user sees them.
 */
public final class StandInApi {
  private StandInApi() {
  }

  /** POSTs {"Message":{"Data":data + username/password}} to /services/NAME; returns Message. */
  public static JSONObject call(String service, String user, String password, JSONObject data) throws Exception {
    data.put("username", user);
    data.put("password", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
    String body = new JSONObject().put("Message", new JSONObject().put("Data", data)).toString();
    HttpsURLConnection connection = (HttpsURLConnection) new URL("https://staging.app.example/services/" + service).openConnection();
    connection.setRequestMethod("POST");
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json");
    try (OutputStream out = connection.getOutputStream()) {
      out.write(body.getBytes(StandardCharsets.UTF_8));
    }
    ByteArrayOutputStream reply = new ByteArrayOutputStream();
    try (InputStream in = connection.getInputStream()) {
      in.transferTo(reply);
    }
    return new JSONObject(reply.toString(StandardCharsets.UTF_8.name())).getJSONObject("Message");
  }

  /** As call, for a service that must succeed: returns the reply's Data. */
  public static JSONObject post(String service, String user, String password, JSONObject data) throws Exception {
    JSONObject message = call(service, user, password, data);
    if (message.has("Error")) {
      throw new AssertionError(service + ": " + message.getJSONObject("Error"));
    }
    return message.getJSONObject("Data");
  }
}
