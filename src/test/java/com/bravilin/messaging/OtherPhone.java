package com.bravilin.messaging;

import com.bravilin.StandInApi;
import com.bravilin.models.qliqconnect.QliqUser;
import com.bravilin.sip.SipServerInfo;
import com.bravilin.services.db.QliqUserDAO;
import com.bravilin.services.db.SipServerInfoDAO;
import com.bravilin.utils.Crypto;

import org.json.JSONObject;
import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnNotifyParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SendInstantMessageParam;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/**
 * A second user's device in the same JVM: a pjsua2 account of that user, registered directly with
 * the SIP stand-in over the app's own SIP stack (its endpoint and transport), with the user's key
 * pair from the web stand-in. It records what reaches it and sends as the app's wire format does
 * (a JSON chat message, RSA-encrypted to the recipient's public key, as application/octet-stream).
 */
public final class OtherPhone extends Account {
  /** A MESSAGE that reached this device: its whole text, headers and (decrypted) body. */
  static final class Received {
    final String whole;
    final String contentType;
    final String body;

    Received(String whole, String contentType, String body) {
      this.whole = whole;
      this.contentType = contentType;
      this.body = body;
    }

    String header(String name) {
      for (String line : whole.split("\r\n")) {
        if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) {
          return line.substring(name.length() + 1).trim();
        }
      }
      return null;
    }
  }

  final QliqUser user;
  private final String password;
  private final String privateKey;
  /** Private keys of the user's groups this device reads group messages with (addGroup). */
  private final List<String> groupKeys = new ArrayList<>();
  final List<Received> messages = new ArrayList<>();
  final List<String> notifies = new ArrayList<>();
  public volatile boolean registered;
  /** The SIP answer to the last MESSAGE this device sent (0 before one came). */
  volatile int lastSendStatus;

  private OtherPhone(QliqUser user, String password) throws Exception {
    this.user = user;
    this.password = password;
    this.privateKey = web("get_key_pair", user.email, password, null).getString("private_key");
  }

  /** Registers the user's device with the SIP server that the app's login named. */
  public static OtherPhone register(String qliqId, String password) throws Exception {
    QliqUser user = QliqUserDAO.getUserWithId(qliqId);
    OtherPhone phone = new OtherPhone(user, password);
    SipServerInfo server = SipServerInfoDAO.getFirstSipServerInfo();
    String registrar = "sip:" + server.fqdn + ":" + server.port + ";transport=" + server.transport.toLowerCase();
    AccountConfig cfg = new AccountConfig();
    cfg.setIdUri("<sip:" + qliqId + "@" + server.fqdn + ">");
    cfg.getRegConfig().setRegistrarUri(registrar);
    cfg.getSipConfig().getProxies().add(registrar);
    cfg.getSipConfig().getAuthCreds().add(new AuthCredInfo("digest", "*", qliqId, 0, password));
    cfg.getNatConfig().setSipOutboundInstanceId("<urn:uuid:" + UUID.randomUUID() + ">");
    phone.create(cfg);
    return phone;
  }

  @Override
  public void onRegState(OnRegStateParam prm) {
    registered = prm.getExpiration() > 0 && prm.getCode().swigValue() / 100 == 2;
  }

  @Override
  public void onInstantMessage(OnInstantMessageParam prm) {
    String body = prm.getMsgBody();
    if ("application/octet-stream".equals(prm.getContentType()) && !body.isEmpty()) {
      String encrypted = body;
      try {
        body = Crypto.decryptWithKeyFromBase64(encrypted, privateKey, password);
      } catch (Exception e) {
        body = "undecryptable: " + e;
        for (String key : groupKeys) {
          try {
            body = Crypto.decryptWithKeyFromBase64(encrypted, key, password);
          } catch (Exception ignored) {
            // Another group's message.
          }
        }
      }
    }
    synchronized (messages) {
      messages.add(new Received(prm.getRdata().getWholeMsg(), prm.getContentType(), body));
    }
  }

  @Override
  public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
    lastSendStatus = prm.getCodeWithoutValidation();
  }

  @Override
  public void onNotify(OnNotifyParam prm) {
    synchronized (notifies) {
      notifies.add(prm.getRdata().getWholeMsg());
    }
  }

  /** Reads the messages to one of the user's groups too, with the group's key pair from the web stand-in. */
  public void addGroup(String groupQliqId) throws Exception {
    groupKeys.add(StandInApi.post("get_group_keypair", user.email, password, new JSONObject().put("group_qliq_id", groupQliqId))
        .getString("private_key"));
  }

  /** The chat messages (extended-im) that reached this device. */
  public List<JSONObject> chatMessages() throws Exception {
    List<JSONObject> out = new ArrayList<>();
    synchronized (messages) {
      for (Received r : messages) {
        if (r.body.startsWith("{") && r.body.contains("extended-im")) {
          out.add(new JSONObject(r.body).getJSONObject("Message").getJSONObject("Data"));
        }
      }
    }
    return out;
  }

  /** Sends a chat message (the app's extended-im JSON) to a user, encrypted to the user's key. */
  public String sendChat(String toQliqId, String conversationUuid, String subject, String text) throws Exception {
    return sendChat(toQliqId, conversationUuid, subject, text, null);
  }

  /** As sendChat, with the message's structured attachments (a FHIR encounter: {"type":"fhir/json","data":{...}}). */
  String sendChat(String toQliqId, String conversationUuid, String subject, String text, org.json.JSONArray structured) throws Exception {
    JSONObject data = new JSONObject();
    data.putOpt("structuredAttachments", structured);
    String uuid = UUID.randomUUID().toString();
    data.put("text", text);
    data.put("createdAt", java.time.Instant.now().toString().replaceFirst("\\.\\d+Z$", "Z"));
    data.put("messageId", uuid);
    data.put("requiresAcknowledgement", false);
    data.put("conversationSubject", subject);
    data.put("conversationUuid", conversationUuid);
    data.put("toUserId", toQliqId);
    data.put("recipientType", "user");
    JSONObject message = new JSONObject().put("Message", new JSONObject().put("Data", data)
        .put("Type", "u2u").put("Command", "extended-im").put("Subject", "text"));
    send(toQliqId, message, uuid, header("X-conversation-uuid", conversationUuid));
    return uuid;
  }

  /** Tells a user of an invitation this user made (create_invitation), as the app's QliqConnect.sendInvitation does. */
  void sendInvitation(String toQliqId, String invitationGuid) throws Exception {
    JSONObject data = new JSONObject().put("invitation_guid", invitationGuid).put("sender_info", user.toJson());
    send(toQliqId, new JSONObject().put("Message", new JSONObject().put("Data", data)
        .put("Type", "a2a").put("Command", "change-notification").put("Subject", "invitation-response")),
        UUID.randomUUID().toString());
  }

  /** Sends the app's JSON message to a user, encrypted to the user's key. */
  private void send(String toQliqId, JSONObject message, String callId, SipHeader... extraHeaders) throws Exception {
    String publicKey = web("get_contact_pubkey", user.email, password, toQliqId).getString("public_key");
    SipServerInfo server = SipServerInfoDAO.getFirstSipServerInfo();
    SendInstantMessageParam prm = new SendInstantMessageParam();
    prm.setContentType("application/octet-stream");
    prm.setContent(Crypto.encryptToBase64(message.toString(), publicKey));
    SipHeaderVector headers = new SipHeaderVector();
    for (SipHeader h : extraHeaders) {
      headers.add(h);
    }
    prm.getTxOption().setHeaders(headers);
    sendInstantMessageWithCallId("<sip:" + toQliqId + "@" + server.fqdn + ">", prm, callId);
  }

  /** Sends a status message (X-status: opened, acked...) about a message the device got. */
  void sendStatus(String toQliqId, String callId, String status) throws Exception {
    SipServerInfo server = SipServerInfoDAO.getFirstSipServerInfo();
    SendInstantMessageParam prm = new SendInstantMessageParam();
    SipHeaderVector headers = new SipHeaderVector();
    headers.add(header("X-status", status));
    prm.getTxOption().setHeaders(headers);
    sendInstantMessageWithCallId("<sip:" + toQliqId + "@" + server.fqdn + ">", prm, callId);
  }

  private static SipHeader header(String name, String value) {
    SipHeader h = new SipHeader();
    h.setHName(name);
    h.setHValue(value);
    return h;
  }

  /** Calls a service of the web stand-in as this user; returns the reply's Message.Data. */
  static JSONObject web(String service, String email, String password, String qliqId) throws Exception {
    JSONObject data = new JSONObject().put("username", email)
        .put("password", Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
    if (qliqId != null) {
      data.put("qliq_id", qliqId);
    }
    HttpURLConnection c = (HttpURLConnection) new URL("https://staging.app.example/services/" + service).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", "application/json");
    try (OutputStream out = c.getOutputStream()) {
      out.write(new JSONObject().put("Message", new JSONObject().put("Data", data)).toString().getBytes(StandardCharsets.UTF_8));
    }
    try (InputStream in = c.getInputStream()) {
      JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Message");
      if (reply.has("Error")) {
        throw new AssertionError(service + ": " + reply.getJSONObject("Error"));
      }
      return reply.getJSONObject("Data");
    }
  }
}
