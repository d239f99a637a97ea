package com.bravilin.settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;

/** Asks the web stand-in, as a user of its own, what the app's calls left on the server. */
final class StandInApi {
  private StandInApi() {
  }

  /** Posts {"Message":{"Data":data}} with the user's credentials; returns the reply's Data. */
  static JSONObject post(String service, String user, String password, JSONObject data) throws Exception {
    data.put("username", user);
    data.put("password", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
    HttpsURLConnection connection = (HttpsURLConnection) new URL("https://staging.app.example/services/" + service).openConnection();
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "application/json");
    try (OutputStream out = connection.getOutputStream()) {
      out.write(new JSONObject().put("Message", new JSONObject().put("Data", data)).toString().getBytes(StandardCharsets.UTF_8));
    }
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = connection.getInputStream()) {
      in.transferTo(body);
    }
    JSONObject message = new JSONObject(body.toString("UTF-8")).getJSONObject("Message");
    if (message.has("Error")) {
      throw new AssertionError(service + ": " + message.getJSONObject("Error"));
    }
    return message.getJSONObject("Data");
  }
}
