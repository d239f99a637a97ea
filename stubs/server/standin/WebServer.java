package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's web server (JSON over HTTPS, POST /services/NAME), which cannot be had
 * here. It runs on the JDK's HttpsServer with its own certificate (CN=*.app.example) and answers
 * each endpoint the app's services call, {"Message":{"Data":...}} or
 * {"Message":{"Error":{"error_code","error_msg"}}}, from the data in Store: a login checks the
 * password (error 100 when wrong) and gives the user, the public key's MD5, the settings and the
 * SIP stand-in's address; key pairs come as PEM encrypted with the user's password; contact
 * search matches names, e-mail and phone; uploaded files and avatars can be downloaded again;
 * what a real server would mail or text goes to Store.outbox; a login also gives a JSON Web Token,
 * and GET /chat/... (the web app's pages) answers a page of the token's user, or 401 without a
 * valid one. A device's reported lock and wipe state does not undo an administrator's order it has
 * not carried out (ORDERS). It also answers the services the
 * native qx core posts: video call sessions (rtc_*; the other user's device gets the app's SIP
 * video-chat event), fax contacts, EMR patient search on the qliqStors of the user's groups, and
 * uploads to a qliqStor (kept when size and MD5 agree). A change to a user's profile, presence,
 * avatar or group membership is sent to the users concerned as a change notification (SipServer's
 * notifier).
 * Requests may come wrapped in Message.Data or bare (the visit-path services send them bare).
 */
final class WebServer {
  private final Store store;
  private final SipServer sip;
  private final String sipHost;
  private HttpsServer server;

  /** An error reply of the web API. */
  static final class ApiError extends Exception {
    final int code;

    ApiError(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  /** One request: its Data object, the uploaded file of a multipart request, and its Host. */
  private static final class Request {
    Map<String, Object> data;
    byte[] file;
    String fileName;
    String fileType;
    String host;
  }

  WebServer(Store store, SipServer sip, String sipHost) {
    this.store = store;
    this.sip = sip;
    this.sipHost = sipHost;
  }

  void start(String host, int port, SSLContext tls) throws IOException {
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 50);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", this::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "web stand-in");
      t.setDaemon(true);
      return t;
    }));
    server.start();
    log("web stand-in on https://" + host + ":" + server.getAddress().getPort());
  }

  int port() {
    return server.getAddress().getPort();
  }

  void stop() {
    server.stop(0);
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      byte[] body = ex.getRequestBody().readAllBytes();
      if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/avatars/")) {
        Map<String, Object> f = store.files.get(path);
        if (f == null) {
          reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else {
          reply(ex, 200, Store.str(f.get("type")), (byte[]) f.get("bytes"));
        }
        return;
      }
      if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/chat/")) {
        Map<String, Object> u;
        synchronized (store) {
          u = store.users.get(store.jwtUser(ex.getRequestHeaders().getFirst("Authorization")));
        }
        reply(ex, u == null ? 401 : 200, "text/html", (u == null ? "<html><body>Please log in</body></html>"
            : "<html><body>Conversations of " + u.get("first_name") + " " + u.get("last_name") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        return;
      }
      if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith("/services/")) {
        reply(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        return;
      }
      String name = path.substring("/services/".length());
      Request r = new Request();
      r.host = ex.getRequestHeaders().getFirst("Host");
      String type = ex.getRequestHeaders().getFirst("Content-Type");
      String json = new String(body, StandardCharsets.UTF_8);
      if (type != null && type.startsWith("multipart/form-data")) {
        json = multipart(r, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
      }
      Map<String, Object> root = json.trim().isEmpty() ? new LinkedHashMap<>() : Json.object(json);
      r.data = root.get("Message") instanceof Map ? map(map(root.get("Message")).get("Data")) : root;
      Object result;
      try {
        result = call(name, r);
      } catch (ApiError e) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("error_code", e.code);
        error.put("error_msg", e.getMessage());
        log(name + " " + Store.str(r.data.get("username")) + ": error " + e.code + " " + e.getMessage());
        reply(ex, 200, "application/json", message("Error", error));
        return;
      }
      if (result == null) {
        reply(ex, 404, "text/plain", ("No service " + name).getBytes(StandardCharsets.UTF_8));
        return;
      }
      log(name + " " + Store.str(r.data.get("username")) + ": ok");
      if (result instanceof byte[]) {
        reply(ex, 200, "application/octet-stream", (byte[]) result);
      } else {
        reply(ex, 200, "application/json", message("Data", result));
      }
    } catch (RuntimeException e) {
      log("request failed: " + e);
      e.printStackTrace();
      reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  private static byte[] message(String kind, Object value) {
    Map<String, Object> inner = new LinkedHashMap<>();
    inner.put(kind, value);
    Map<String, Object> outer = new LinkedHashMap<>();
    outer.put("Message", inner);
    return Json.write(outer).getBytes(StandardCharsets.UTF_8);
  }

  private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
    ex.getResponseHeaders().set("Content-Type", type);
    ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    try (OutputStream out = ex.getResponseBody()) {
      out.write(body);
    }
  }

  /** Reads the parts "json" (returned) and "uploaded_file" (kept in the request) of a multipart form. */
  private static String multipart(Request r, byte[] body, String boundary) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    String json = "";
    for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
      int end = part.indexOf("\r\n\r\n");
      if (end < 0) {
        continue;
      }
      String head = part.substring(0, end);
      String content = part.substring(end + 4);
      if (content.endsWith("\r\n")) {
        content = content.substring(0, content.length() - 2);
      }
      java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
      if (!name.find()) {
        continue;
      }
      if ("json".equals(name.group(1))) {
        json = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
      } else if ("uploaded_file".equals(name.group(1))) {
        r.file = content.getBytes(StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
        r.fileName = file.find() ? file.group(1) : "file";
        java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(head);
        r.fileType = type.find() ? type.group(1) : "application/octet-stream";
      }
    }
    return json;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> map(Object o) {
    return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
  }

  @SuppressWarnings("unchecked")
  private static List<Object> list(Object o) {
    return o instanceof List ? (List<Object>) o : new ArrayList<>();
  }

  private static String str(Object o) {
    return Store.str(o);
  }

  private static int integer(Object o, int dflt) {
    return o instanceof Number ? ((Number) o).intValue() : o == null || str(o).isEmpty() ? dflt : Integer.parseInt(str(o));
  }

  private static void log(String text) {
    System.out.println("[web] " + text);
  }

  // ------------------------------------------------------------------ endpoints

  private Object call(String name, Request r) throws ApiError {
    Map<String, Object> d = r.data;
    synchronized (store) {
      switch (name) {
        case "login": return login(r);
        case "logout": return logout(d);
        case "get_user_config": return userConfig(r);
        case "get_device_status": return deviceStatus(d);
        case "set_device_status": return setDeviceStatus(d);
        case "get_paged_contacts": return pagedContacts(d);
        case "search_contacts": return searchContacts(d);
        case "get_group_paged_contacts": return groupContacts(d);
        case "get_contact_info": return contactInfo(d);
        case "get_group_info": return groupInfo(d);
        case "get_group_keypair": return groupKeyPair(d);
        case "get_key_pair": return keyPair(d);
        case "get_contact_pubkey": return contactPubKey(d);
        case "get_multiparty": return multiparty(d);
        case "create_multiparty": return createMultiparty(d);
        case "modify_multiparty": return modifyMultiparty(d);
        case "modify_conversations_status": return conversationsStatus(d);
        case "get_quick_messages": return quickMessages(d);
        case "get_security_settings": return securitySettings(auth(d));
        case "get_presence_status": return presence(d);
        case "set_presence_status": return setPresence(d);
        case "update_profile": return updateProfile(d);
        case "update_sip_credentials": return updateSipCredentials(d);
        case "update_password": return updatePassword(d);
        case "reset_password": return resetPassword(d);
        case "send_feedback": return sendFeedback(d);
        case "report_incident": return reportIncident(r);
        case "set_avatar": return setAvatar(r);
        case "put_file": return putFile(r);
        case "get_file": return getFile(d);
        case "create_invitation": return createInvitation(r);
        case "invitation_action": return invitationAction(d);
        case "qliq_message_to_nonqliq_user": return messageToNonQliqUser(r);
        case "get_qliq_message_for_push": return messageForPush(d);
        case "get_all_oncall_groups": return allOnCallGroups(d);
        case "get_oncall_group": return onCallGroup(d);
        case "get_oncall_updates": return onCallUpdates(d);
        case "update_escalated_callnotify_info": return escalatedCallNotifyInfo(d);
        case "update_group_membership": return groupMembership(d);
        case "delete_personal_contact": return deletePersonalContact(d);
        case "ami_qliq_user": return amiQliqUser(d);
        case "update_tracker": return updateTracker(d);
        case "get_visit_schedules": return visitSchedules(d);
        case "get_visit_schedule_location": return visitScheduleLocation(d);
        case "complete_visit": return completeVisit(d);
        case "click2call": return click2Call(d);
        case "rtc_initiate": return rtcInitiate(d);
        case "rtc_join": return rtcJoin(d);
        case "rtc_decline": return rtcDecline(d);
        case "rtc_leave": return rtcLeave(d);
        case "get_fax_contacts": return faxContacts(d);
        case "modify_fax_contacts": return modifyFaxContacts(d);
        case "search_patients": return searchPatients(d);
        case "upload_to_qliqstor": return uploadToQliqStor(r);
        default: return null;
      }
    }
  }

  /** The user of username (e-mail, qliq id or mobile) when password (Base64) is theirs; else error 100. */
  private Map<String, Object> auth(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = store.userByLogin(str(d.get("username")).replace("%20", " "));
    String password;
    try {
      password = new String(Base64.getMimeDecoder().decode(str(d.get("password"))), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      password = null;
    }
    if (u == null || u.get("password") == null || !str(u.get("password")).equals(password)) {
      throw new ApiError(100, "Invalid username or password");
    }
    return u;
  }

  private static String id(Map<String, Object> u) {
    return str(u.get("qliq_id"));
  }

  private Map<String, Object> device(Map<String, Object> u, Map<String, Object> d) {
    String uuid = str(d.get("device_uuid"));
    Map<String, Object> dev = store.devices.computeIfAbsent(uuid, k -> new LinkedHashMap<>());
    dev.put("qliq_id", id(u));
    dev.putIfAbsent("lock_state", "unlocked");
    dev.putIfAbsent("wipe_state", "none");
    return dev;
  }

  private Map<String, Object> sipServerInfo() {
    Map<String, Object> sipSeed = map(store.seed.get("sip"));
    String transport = str(sipSeed.getOrDefault("transport", "tcp"));
    Map<String, Object> info = new LinkedHashMap<>();
    info.put("url", sipHost);
    info.put("port", "tls".equalsIgnoreCase(transport) ? sip.tlsPort() : sip.port());
    info.put("transport", transport);
    info.put("multi_device", Store.bool(sipSeed.getOrDefault("multi_device", true)));
    return info;
  }

  private static Map<String, Object> fileServerInfo(Request r) {
    Map<String, Object> info = new LinkedHashMap<>();
    info.put("url", "https://" + r.host);
    return info;
  }

  private Map<String, Object> securitySettings(Map<String, Object> u) {
    Map<String, Object> s = new LinkedHashMap<>(map(store.seed.get("security_settings")));
    s.putAll(map(u.get("security_settings")));
    return s;
  }

  private Map<String, Object> features(Map<String, Object> u) {
    Map<String, Object> f = new LinkedHashMap<>(map(store.seed.get("features_info")));
    f.putAll(map(u.get("features_info")));
    return f;
  }

  private Object login(Request r) throws ApiError {
    Map<String, Object> d = r.data;
    Map<String, Object> u = auth(d);
    Map<String, Object> dev = device(u, d);
    dev.put("device_name", d.get("device_name"));
    if (d.containsKey("device_key")) {
      dev.put("device_key", d.get("device_key"));
    }
    String apiKey = store.newToken(16);
    store.apiKeys.put(apiKey, id(u));
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("qliq_id", id(u));
    data.put("pubkey_md5", Store.md5(store.publicKeyPem(id(u))));
    data.put("temp_password", String.valueOf(Store.bool(u.get("temp_password"))));
    data.put("current_version", str(store.seed.getOrDefault("current_version", "")));
    data.put("config_changed", !str(u.get("config_seen_by_" + d.get("device_uuid"))).equals("yes"));
    u.put("config_seen_by_" + d.get("device_uuid"), "yes");
    data.put("features_info", features(u));
    data.put("security_settings", securitySettings(u));
    data.put("user", store.userView(u, null));
    data.put("presence_status", u.get("presence_status"));
    data.put("presence_message", str(u.get("presence_message")));
    data.put("forwarding_qliq_id", str(u.get("forwarding_qliq_id")));
    data.put("api_key", apiKey);
    data.put("jwt", store.jwt(id(u)));
    data.put("file_server_info", fileServerInfo(r));
    data.put("sip_server_info", sipServerInfo());
    Map<String, Object> status = new LinkedHashMap<>();
    status.put("lock_state", dev.get("lock_state"));
    status.put("wipe_state", dev.get("wipe_state"));
    data.put("device_status", status);
    return data;
  }

  private Object logout(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    store.apiKeys.values().removeIf(id -> id.equals(id(u)));
    Map<String, Object> dev = store.devices.get(str(d.get("uuid")));
    if (dev != null) {
      dev.remove("device_key");
    }
    return new LinkedHashMap<>();
  }

  private Object userConfig(Request r) throws ApiError {
    Map<String, Object> u = auth(r.data);
    device(u, r.data);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("features_info", features(u));
    List<Object> groups = new ArrayList<>();
    for (Map<String, Object> g : store.groups.values()) {
      if (store.members(g).contains(id(u)) || Store.bool(g.get("open_membership"))) {
        groups.add(store.groupView(g, id(u)));
      }
    }
    data.put("qliq_groups", groups);
    data.put("sip_server_info", sipServerInfo());
    Map<String, Object> user = store.userView(u, null);
    user.put("presence_status", u.get("presence_status"));
    data.put("user", user);
    data.put("file_server_info", fileServerInfo(r));
    if (u.containsKey("escalated_callnotify_info")) {
      data.put("escalated_callnotify_info", u.get("escalated_callnotify_info"));
    }
    return data;
  }

  private Object deviceStatus(Map<String, Object> d) throws ApiError {
    Map<String, Object> dev = device(auth(d), d);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("lock_state", dev.get("lock_state"));
    data.put("wipe_state", dev.get("wipe_state"));
    return data;
  }

  /** An administrator's order (locking, unlocking, wiping) holds until the device reports it done, or another order comes. */
  private static final Map<String, String> ORDERS = Map.of("locking", "locked", "unlocking", "unlocked", "wiping", "wiped");

  private Object setDeviceStatus(Map<String, Object> d) throws ApiError {
    Map<String, Object> dev = device(auth(d), d);
    for (String key : Arrays.asList("lock_state", "wipe_state", "app_in_background", "app_terminated",
        "push_notifications_enabled", "app_flavor", "received_push_notifies")) {
      String order = ORDERS.get(str(dev.get(key)));
      if (d.containsKey(key) && (order == null || order.equals(str(d.get(key))) || ORDERS.containsKey(str(d.get(key))))) {
        dev.put(key, d.get(key));
      }
    }
    return new LinkedHashMap<>();
  }

  private static Map<String, Object> page(List<Object> all, Map<String, Object> d, String key) {
    int perPage = Math.max(1, integer(d.get("per_page"), 200));
    int page = Math.max(1, integer(d.get("page"), 1));
    int total = Math.max(1, (all.size() + perPage - 1) / perPage);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put(key, all.subList(Math.min(all.size(), (page - 1) * perPage), Math.min(all.size(), page * perPage)));
    data.put("current_page", page);
    data.put("total_pages", total);
    return data;
  }

  private Object pagedContacts(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    List<Object> all = new ArrayList<>();
    for (Map<String, Object> c : store.contactsOf(u)) {
      all.add(store.userView(c, id(u)));
    }
    return page(all, d, "qliq_users");
  }

  /** Every word of search_by must start a first or last name, or be part of the e-mail or phone numbers. */
  private Object searchContacts(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    String[] words = str(d.get("search_by")).toLowerCase(Locale.ROOT).trim().split("\\s+");
    int perPage = Math.max(1, integer(d.get("per_page"), 50));
    List<Object> found = new ArrayList<>();
    for (Map<String, Object> c : store.users.values()) {
      if (c == u || "deleted".equals(c.get("user_status")) || found.size() >= perPage) {
        continue;
      }
      boolean all = words.length > 0 && !words[0].isEmpty();
      for (String w : words) {
        boolean match = false;
        for (String f : Arrays.asList("first_name", "last_name", "middle")) {
          match |= str(c.get(f)).toLowerCase(Locale.ROOT).startsWith(w);
        }
        match |= str(c.get("primary_email")).toLowerCase(Locale.ROOT).contains(w);
        String digits = w.replaceAll("\\D+", "");
        match |= !digits.isEmpty() && digits.length() == w.length()
            && (str(c.get("mobile")).replaceAll("\\D+", "").contains(digits) || str(c.get("phone")).replaceAll("\\D+", "").contains(digits));
        all &= match;
      }
      if (all) {
        found.add(store.userView(c, id(u)));
      }
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("qliq_users", found);
    return data;
  }

  private Map<String, Object> group(Object qliqId) throws ApiError {
    Map<String, Object> g = store.groups.get(str(qliqId));
    if (g == null) {
      throw new ApiError(103, "No such group");
    }
    return g;
  }

  private Object groupContacts(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> g = group(d.get("group_qliq_id"));
    List<Object> all = new ArrayList<>();
    for (String member : store.members(g)) {
      Map<String, Object> c = store.users.get(member);
      if (c != null && c != u) {
        all.add(store.userView(c, id(u)));
      }
    }
    return page(all, d, "qliq_users");
  }

  private Object contactInfo(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> c = null;
    if (d.containsKey("qliq_id")) {
      c = store.users.get(str(d.get("qliq_id")));
    } else if (d.containsKey("email")) {
      c = store.userByLogin(str(d.get("email")));
    } else if (d.containsKey("mobile")) {
      c = store.userByLogin(str(d.get("mobile")));
    }
    if (c == null || "deleted".equals(c.get("user_status"))) {
      throw new ApiError(103, "No such user");
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("qliq_user", store.userView(c, id(u)));
    return data;
  }

  private Object groupInfo(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    return store.groupView(group(d.get("qliq_id")), id(u));
  }

  private Map<String, Object> keys(String qliqId, Map<String, Object> d) {
    String password = new String(Base64.getMimeDecoder().decode(str(d.get("password"))), StandardCharsets.UTF_8);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("public_key", store.publicKeyPem(qliqId));
    data.put("private_key", store.privateKeyPem(qliqId, password));
    return data;
  }

  private Object groupKeyPair(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> g = group(d.get("group_qliq_id"));
    if (!store.members(g).contains(id(u))) {
      throw new ApiError(105, "Not a member of the group");
    }
    return keys(id(g), d);
  }

  private Object keyPair(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    if (d.containsKey("qliq_id") && !id(u).equals(str(d.get("qliq_id")))) {
      throw new ApiError(107, "Access denied");
    }
    return keys(id(u), d);
  }

  private Object contactPubKey(Map<String, Object> d) throws ApiError {
    auth(d);
    String qliqId = str(d.get("qliq_id"));
    if (store.recipientsOf(qliqId) == null && !store.qliqStors.containsKey(qliqId)) {
      throw new ApiError(104, "Not a contact");
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("qliq_id", qliqId);
    data.put("public_key", store.publicKeyPem(qliqId));
    return data;
  }

  private Map<String, Object> multipartyOf(Map<String, Object> u, Object qliqId) throws ApiError {
    Map<String, Object> mp = store.multiparties.get(str(qliqId));
    if (mp == null) {
      throw new ApiError(103, "No such multiparty");
    }
    if (!store.recipientsOf(id(mp)).contains(id(u))) {
      throw new ApiError(105, "Not a participant of the multiparty");
    }
    return mp;
  }

  private Map<String, Object> multipartyView(Map<String, Object> mp, Map<String, Object> d) {
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("qliq_id", mp.get("qliq_id"));
    data.put("sip_uri", mp.get("sip_uri"));
    data.put("multiparty_name", mp.get("multiparty_name"));
    data.putAll(keys(id(mp), d));
    data.put("participants", mp.get("participants"));
    return data;
  }

  private Object multiparty(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    return multipartyView(multipartyOf(u, d.get("multiparty_qliq_id")), d);
  }

  private Object createMultiparty(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> mp = new LinkedHashMap<>();
    String qliqId = store.newQliqId();
    mp.put("qliq_id", qliqId);
    mp.put("sip_uri", "sip:" + qliqId + "@" + store.domain);
    mp.put("multiparty_name", str(d.get("multiparty_name")));
    mp.put("personal_group", Store.bool(d.get("personal_group")));
    List<Object> participants = new ArrayList<>();
    participants.add(participant(id(u), "owner"));
    for (Object p : list(d.get("participants"))) {
      String pid = str(map(p).get("qliq_id"));
      if (!pid.equals(id(u)) && store.users.containsKey(pid)) {
        participants.add(participant(pid, "member"));
      }
    }
    mp.put("participants", participants);
    store.multiparties.put(qliqId, mp);
    Map<String, Object> data = multipartyView(mp, d);
    data.remove("participants");
    return data;
  }

  private static Map<String, Object> participant(String qliqId, String role) {
    Map<String, Object> p = new LinkedHashMap<>();
    p.put("qliq_id", qliqId);
    p.put("role", role);
    return p;
  }

  private Object modifyMultiparty(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> mp = multipartyOf(u, d.get("multiparty_qliq_id"));
    if (d.containsKey("multiparty_name")) {
      mp.put("multiparty_name", str(d.get("multiparty_name")));
    }
    List<Object> participants = list(mp.get("participants"));
    for (Object o : list(d.get("participants"))) {
      String pid = str(map(o).get("qliq_id"));
      participants.removeIf(p -> str(map(p).get("qliq_id")).equals(pid));
      if ("add".equals(map(o).get("operation")) && store.users.containsKey(pid)) {
        participants.add(participant(pid, "member"));
      }
    }
    return new LinkedHashMap<>();
  }

  private Object conversationsStatus(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> muted = map(u.computeIfAbsent("muted_conversations", k -> new LinkedHashMap<>()));
    for (Object o : list(d.get("conversations"))) {
      muted.put(str(map(o).get("conversation_uuid")), Store.bool(map(o).get("muted")));
    }
    return new LinkedHashMap<>();
  }

  private Object quickMessages(Map<String, Object> d) throws ApiError {
    auth(d);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("quick_messages", store.quickMessages);
    return data;
  }

  private Object presence(Map<String, Object> d) throws ApiError {
    auth(d);
    Map<String, Object> c = store.users.get(str(d.get("qliq_id")));
    if (c == null) {
      throw new ApiError(103, "No such user");
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("qliq_id", c.get("qliq_id"));
    data.put("presence_status", c.get("presence_status"));
    data.put("presence_message", str(c.get("presence_message")));
    data.put("forwarding_qliq_id", str(c.get("forwarding_qliq_id")));
    return data;
  }

  private Object setPresence(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    u.put("presence_status", str(d.get("status")));
    u.put("presence_message", str(d.get("message")));
    u.put("forwarding_qliq_id", str(d.get("forwarding_qliq_id")));
    notifyContactsOf(u, "presence");
    return new LinkedHashMap<>();
  }

  /** The notifier tells each user who has u as a contact (a group in common, or u among their own contacts) of a change to u. */
  private void notifyContactsOf(Map<String, Object> u, String subject) {
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("qliq_id", id(u));
    for (Map<String, Object> c : store.users.values()) {
      if (store.contactsOf(c).contains(u)) {
        sip.notifyUser(id(c), "notifier", "change-notification", subject, data);
      }
    }
  }

  private Object updateProfile(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    for (String key : Arrays.asList("city", "state", "mobile", "first_name", "last_name", "zip")) {
      if (d.containsKey(key)) {
        u.put(key, str(d.get(key)));
      }
    }
    if (d.containsKey("title")) {
      u.put("profession", str(d.get("title")));
    }
    notifyContactsOf(u, "user");
    return new LinkedHashMap<>();
  }

  /** The SIP password becomes the login password again (after a password change, REGISTER gets 401 until this). */
  private Object updateSipCredentials(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    u.put("sip_password", u.get("password"));
    return new LinkedHashMap<>();
  }

  private Object updatePassword(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    String password = new String(Base64.getMimeDecoder().decode(str(d.get("new_password"))), StandardCharsets.UTF_8);
    if (password.isEmpty()) {
      throw new ApiError(108, "The new password is empty");
    }
    u.put("password", password);
    u.put("temp_password", false);
    return new LinkedHashMap<>();
  }

  /** Gives the user a temporary password, sent by "e-mail" (Store.outbox). */
  private Object resetPassword(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = store.userByLogin(str(d.get("email")));
    if (u == null || (d.containsKey("qliq_id") && !id(u).equals(str(d.get("qliq_id"))))) {
      throw new ApiError(104, "No user with this e-mail");
    }
    String temporary = store.newToken(6);
    u.put("password", temporary);
    u.put("temp_password", true);
    outbox("email", str(u.get("primary_email")), "Your temporary password is " + temporary);
    return new LinkedHashMap<>();
  }

  private void outbox(String kind, String to, String text) {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put(kind, to);
    m.put("text", text);
    store.outbox.add(m);
    log("outbox " + kind + " to " + to + ": " + text);
  }

  private Object sendFeedback(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> f = new LinkedHashMap<>();
    f.put("qliq_id", id(u));
    f.put("subject", d.get("subject"));
    f.put("message", d.get("message"));
    store.feedback.add(f);
    return new LinkedHashMap<>();
  }

  private Object reportIncident(Request r) throws ApiError {
    Map<String, Object> u = auth(r.data);
    Map<String, Object> incident = new LinkedHashMap<>();
    incident.put("incident_number", String.valueOf(store.incidents.size() + 1));
    incident.put("qliq_id", id(u));
    incident.put("subject", r.data.get("subject"));
    incident.put("message", r.data.get("message"));
    incident.put("file_name", r.fileName);
    incident.put("bytes", r.file);
    store.incidents.add(incident);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("incident_number", incident.get("incident_number"));
    return data;
  }

  /** Keeps the image under /avatars/ (an empty file removes the avatar). */
  private Object setAvatar(Request r) throws ApiError {
    Map<String, Object> u = auth(r.data);
    store.files.remove(str(u.get("avatar")));
    if (r.file == null || r.file.length == 0) {
      u.put("avatar", "");
    } else {
      String path = "/avatars/" + id(u) + "-" + store.newToken(4) + ".png";
      Map<String, Object> f = new LinkedHashMap<>();
      f.put("bytes", r.file);
      f.put("type", r.fileType);
      store.files.put(path, f);
      u.put("avatar", path);
    }
    notifyContactsOf(u, "user");
    return new LinkedHashMap<>();
  }

  private Object putFile(Request r) throws ApiError {
    Map<String, Object> u = auth(r.data);
    if (r.file == null) {
      throw new ApiError(400, "No uploaded_file");
    }
    String saved = store.newToken(16) + "-" + r.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
    Map<String, Object> f = new LinkedHashMap<>();
    f.put("bytes", r.file);
    f.put("type", r.fileType);
    f.put("owner", id(u));
    f.put("recipient", str(r.data.get("recipient_qliq_id")));
    store.files.put(saved, f);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("saved_file_name", saved);
    return data;
  }

  /** The bytes of an uploaded file, for its uploader and its recipient (user, or group/multiparty member). */
  private Object getFile(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> f = store.files.get(str(d.get("file_name")));
    if (f == null || f.get("owner") == null) {
      throw new ApiError(103, "No such file");
    }
    List<String> recipients = store.recipientsOf(str(f.get("recipient")));
    if (!id(u).equals(f.get("owner")) && (recipients == null || !recipients.contains(id(u)))) {
      throw new ApiError(107, "Access denied");
    }
    return f.get("bytes");
  }

  /** The user with this e-mail or mobile; when there is none, a new non-member ("inactive"). */
  private Map<String, Object> userFor(Map<String, Object> details) {
    String email = str(details.get("email"));
    String mobile = str(details.get("mobile"));
    Map<String, Object> c = store.userByLogin(!email.isEmpty() ? email : mobile);
    if (c == null) {
      c = new LinkedHashMap<>();
      String qliqId = store.newQliqId();
      c.put("qliq_id", qliqId);
      c.put("primary_email", !email.isEmpty() ? email : mobile.replaceAll("\\D+", "") + "@contacts.example");
      c.put("mobile", mobile);
      c.put("first_name", str(details.get("first_name")));
      c.put("middle", str(details.get("middle")));
      c.put("last_name", str(details.get("last_name")));
      c.put("sip_uri", "sip:" + qliqId + "@" + store.domain);
      c.put("user_status", "inactive");
      c.put("contacts", new ArrayList<>());
      store.users.put(qliqId, c);
    }
    return c;
  }

  private Object createInvitation(Request r) throws ApiError {
    Map<String, Object> d = r.data;
    Map<String, Object> u = auth(d);
    Map<String, Object> c = userFor(map(d.get("recipient_details")));
    String guid = store.newToken(16);
    Map<String, Object> inv = new LinkedHashMap<>();
    inv.put("invitation_guid", guid);
    inv.put("sender_id", id(u));
    inv.put("receiver_qliq_id", id(c));
    inv.put("connection_state", "pending");
    store.invitations.put(guid, inv);
    String url = "https://" + r.host + "/invitations/" + guid;
    if (Store.bool(d.get("notify_recipient"))) {
      outbox(str(c.get("mobile")).isEmpty() ? "email" : "sms", str(c.get("mobile")).isEmpty() ? str(c.get("primary_email")) : str(c.get("mobile")),
          u.get("first_name") + " " + u.get("last_name") + " invites you: " + url);
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("invitation_url", url);
    data.put("invitation_guid", guid);
    data.put("receiver_qliq_id", id(c));
    data.put("sip_uri", c.get("sip_uri"));
    data.put("receiver_public_key", store.publicKeyPem(id(c)));
    data.put("connection_state", "pending");
    return data;
  }

  /** accept makes the two users personal contacts; deny and cancel close the invitation. */
  private Object invitationAction(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> inv = store.invitations.get(str(d.get("invitation_guid")));
    if (inv == null) {
      throw new ApiError(103, "No such invitation");
    }
    String action = str(d.get("action"));
    boolean receiver = id(u).equals(inv.get("receiver_qliq_id"));
    boolean sender = id(u).equals(inv.get("sender_id"));
    if ("cancel".equals(action) ? !sender : !receiver) {
      throw new ApiError(107, "Access denied");
    }
    inv.put("connection_state", "accept".equals(action) ? "accepted" : "deny".equals(action) ? "declined" : "canceled");
    if ("accept".equals(action)) {
      Map<String, Object> other = store.users.get(str(inv.get("sender_id")));
      store.personalContacts(u).add(id(other));
      store.personalContacts(other).add(id(u));
    }
    if (receiver) {
      // The notifier tells the inviter's devices of the answer.
      Map<String, Object> response = new LinkedHashMap<>();
      response.put("invitation_guid", d.get("invitation_guid"));
      response.put("connection_state", inv.get("connection_state"));
      response.put("qliq_id", id(u));
      sip.notifyUser(str(inv.get("sender_id")), "notifier", "change-notification", "invitation-response", response);
    }
    return new LinkedHashMap<>();
  }

  private Object messageToNonQliqUser(Request r) throws ApiError {
    Map<String, Object> d = r.data;
    Map<String, Object> u = auth(d);
    Map<String, Object> c = userFor(map(d.get("recipient_details")));
    String url = "https://" + r.host + "/messages/" + str(d.get("call_id"));
    outbox(str(c.get("mobile")).isEmpty() ? "email" : "sms", str(c.get("mobile")).isEmpty() ? str(c.get("primary_email")) : str(c.get("mobile")),
        u.get("first_name") + " " + u.get("last_name") + ": " + (d.containsKey("subject") ? d.get("subject") + ": " : "") + d.get("body") + " " + url);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("receiver_qliq_id", id(c));
    data.put("sip_uri", c.get("sip_uri"));
    data.put("receiver_public_key", store.publicKeyPem(id(c)));
    data.put("connection_state", "inactive".equals(c.get("user_status")) ? "pending" : "accepted");
    data.put("message_url", url);
    data.put("call_id", d.get("call_id"));
    data.put("conversation_id", d.get("conversation_id"));
    return data;
  }

  private Object messageForPush(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> m = sip.messageFor(str(d.get("callid")), id(u));
    if (m == null) {
      throw new ApiError(103, "No such message");
    }
    return m;
  }

  private Map<String, Object> onCallView(Map<String, Object> g, String status) {
    Map<String, Object> v = new LinkedHashMap<>(g);
    if (status != null) {
      v.put("status", status);
    }
    return v;
  }

  @SuppressWarnings("unchecked")
  private boolean onCallMember(Map<String, Object> g, Map<String, Object> u) {
    return ((List<Object>) g.getOrDefault("members", List.of())).contains(id(u));
  }

  private Object allOnCallGroups(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    List<Object> result = new ArrayList<>();
    for (Map<String, Object> g : store.oncallGroups.values()) {
      if (onCallMember(g, u)) {
        result.add(onCallView(g, null));
      }
    }
    return result;
  }

  private Object onCallGroup(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> g = store.oncallGroups.get(str(d.get("group_qliq_id")));
    if (g == null || !onCallMember(g, u)) {
      throw new ApiError(103, "No such on-call group");
    }
    return onCallView(g, null);
  }

  /** Groups the app knows come back "updated" when newer, "unknown" when gone; the user's others "added". */
  private Object onCallUpdates(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    List<Object> result = new ArrayList<>();
    List<String> known = new ArrayList<>();
    for (Object o : list(d.get("oncall_groups"))) {
      String qliqId = str(map(o).get("qliq_id"));
      known.add(qliqId);
      Map<String, Object> g = store.oncallGroups.get(qliqId);
      if (g == null || !onCallMember(g, u)) {
        Map<String, Object> gone = new LinkedHashMap<>();
        gone.put("qliq_id", qliqId);
        gone.put("status", "unknown");
        result.add(gone);
      } else if (integer(g.get("last_updated_epoch"), 0) > integer(map(o).get("last_updated_epoch"), 0)) {
        result.add(onCallView(g, "updated"));
      }
    }
    for (Map<String, Object> g : store.oncallGroups.values()) {
      if (onCallMember(g, u) && !known.contains(id(g))) {
        result.add(onCallView(g, "added"));
      }
    }
    return result;
  }

  private Object escalatedCallNotifyInfo(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> info = new LinkedHashMap<>();
    for (String key : Arrays.asList("callerid_name", "callerid_number", "escalation_number", "escalate_weekends",
        "escalate_weeknights", "escalate_weekdays")) {
      if (d.containsKey(key)) {
        info.put(key, d.get(key));
      }
    }
    u.put("escalated_callnotify_info", info);
    return new LinkedHashMap<>();
  }

  private Object groupMembership(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    for (Object o : list(d.get("groups"))) {
      Map<String, Object> g = group(map(o).get("qliq_id"));
      List<String> members = store.members(g);
      Set<String> told = new LinkedHashSet<>(members);
      if ("join".equals(map(o).get("operation"))) {
        if (!Store.bool(g.get("open_membership"))) {
          throw new ApiError(107, "The group " + id(g) + " is not open");
        }
        if (!members.contains(id(u))) {
          members.add(id(u));
        }
      } else {
        members.remove(id(u));
      }
      told.addAll(members);
      told.remove(id(u));
      Map<String, Object> cn = new LinkedHashMap<>();
      cn.put("qliq_id", id(g));
      cn.put("operation", "update");
      for (String member : told) {
        sip.notifyUser(member, "notifier", "change-notification", "group", cn);
      }
    }
    return new LinkedHashMap<>();
  }

  private Object deletePersonalContact(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    if (!store.personalContacts(u).remove(str(d.get("qliq_id")))) {
      throw new ApiError(104, "Not a personal contact");
    }
    return new LinkedHashMap<>();
  }

  /** Who a login name belongs to, before login (no password): name, picture, e-mail and first group. */
  private Object amiQliqUser(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = store.userByLogin(str(d.get("my_id")));
    if (u == null) {
      throw new ApiError(104, "Not a user");
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("first_name", u.get("first_name"));
    data.put("last_name", u.get("last_name"));
    data.put("thumb_url", str(u.get("avatar")));
    data.put("primary_email", u.get("primary_email"));
    List<Map<String, Object>> groups = store.groupsOf(id(u));
    if (!groups.isEmpty()) {
      Map<String, Object> g = new LinkedHashMap<>();
      g.put("name", groups.get(0).get("name"));
      g.put("sso_authentication", Store.bool(groups.get(0).get("sso_authentication")));
      data.put("primary_group", g);
    }
    return data;
  }

  private Object updateTracker(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    for (Object event : list(d.get("track_stream"))) {
      Map<String, Object> e = new LinkedHashMap<>(map(event));
      e.put("qliq_id", id(u));
      store.trackerEvents.add(e);
    }
    return new LinkedHashMap<>();
  }

  /** The user's visits whose expected start lies in time_range, a page of per_page. */
  private Object visitSchedules(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> range = map(d.get("time_range"));
    long min = range.get("min") instanceof Number ? ((Number) range.get("min")).longValue() : Long.MIN_VALUE;
    long max = range.get("max") instanceof Number ? ((Number) range.get("max")).longValue() : Long.MAX_VALUE;
    List<Object> all = new ArrayList<>();
    for (Map<String, Object> s : store.schedules) {
      long start = s.get("expected_start_time") instanceof Number ? ((Number) s.get("expected_start_time")).longValue() : 0;
      if (id(u).equals(str(s.get("caregiver_qliq_id"))) && start >= min && start <= max) {
        Map<String, Object> v = new LinkedHashMap<>(s);
        v.remove("caregiver_qliq_id");
        v.remove("coords");
        v.remove("visit");
        all.add(v);
      }
    }
    Map<String, Object> data = page(all, d, "schedules");
    data.remove("current_page");
    data.remove("total_pages");
    return data;
  }

  private Map<String, Object> schedule(Map<String, Object> u, Object id) throws ApiError {
    for (Map<String, Object> s : store.schedules) {
      if (str(s.get("id")).equals(str(id)) && id(u).equals(str(s.get("caregiver_qliq_id")))) {
        return s;
      }
    }
    throw new ApiError(103, "No such schedule");
  }

  private Object visitScheduleLocation(Map<String, Object> d) throws ApiError {
    Map<String, Object> s = schedule(auth(d), d.get("schedule_id"));
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("coords", s.get("coords"));
    return data;
  }

  private Object completeVisit(Map<String, Object> d) throws ApiError {
    Map<String, Object> s = schedule(auth(d), d.get("id"));
    s.put("completed", true);
    s.put("successful", "completed".equalsIgnoreCase(str(d.get("visit_status"))) || "successful".equalsIgnoreCase(str(d.get("visit_status"))));
    Map<String, Object> visit = new LinkedHashMap<>(d);
    visit.remove("username");
    visit.remove("password");
    s.put("visit", visit);
    return new LinkedHashMap<>();
  }

  /** A real server rings the caller's phone and connects it to the callee; here the call goes to Store.outbox. */
  private Object click2Call(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    if (str(d.get("caller")).isEmpty() || str(d.get("callee")).isEmpty()) {
      throw new ApiError(400, "No number to call");
    }
    outbox("call", str(d.get("caller")), "Call for " + u.get("first_name") + " " + u.get("last_name") + " to " + str(d.get("callee")));
    return new LinkedHashMap<>();
  }

  /** A new video call session between the caller and the user of qliq_id; the caller is in it and gets its token. */
  private Object rtcInitiate(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> callee = store.users.get(str(d.get("qliq_id")));
    if (callee == null || "deleted".equals(callee.get("user_status"))) {
      throw new ApiError(103, "No such user");
    }
    String sessionId = store.newToken(16);
    Map<String, Object> tokens = new LinkedHashMap<>();
    tokens.put(id(u), store.newToken(16));
    List<Object> joined = new ArrayList<>();
    joined.add(id(u));
    Map<String, Object> s = new LinkedHashMap<>();
    s.put("session_id", sessionId);
    s.put("caller", id(u));
    s.put("callee", id(callee));
    s.put("tokens", tokens);
    s.put("joined", joined);
    s.put("state", "ringing");
    store.rtcSessions.put(sessionId, s);
    videoChatEvent(id(callee), u, s, "invite", null);
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("session_id", sessionId);
    data.put("token", tokens.get(id(u)));
    return data;
  }

  private Map<String, Object> rtcSession(Map<String, Object> u, Object sessionId) throws ApiError {
    Map<String, Object> s = store.rtcSessions.get(str(sessionId));
    if (s == null) {
      throw new ApiError(103, "No such session");
    }
    if (!id(u).equals(s.get("caller")) && !id(u).equals(s.get("callee"))) {
      throw new ApiError(107, "Access denied");
    }
    return s;
  }

  /** The user's device is told of the call as the app's SIP video-chat event (from the user u, about session s). */
  private void videoChatEvent(String to, Map<String, Object> u, Map<String, Object> s, String event, String reason) {
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("event", event);
    data.put("session_id", s.get("session_id"));
    data.put("qliq_id", id(u));
    if (reason != null) {
      data.put("reason", reason);
    }
    sip.notifyUser(to, id(u), "event", "video-chat", data);
  }

  /** The other user of the session (the callee for the caller, and the other way round). */
  private static String otherOf(Map<String, Object> s, Map<String, Object> u) {
    return str(id(u).equals(s.get("caller")) ? s.get("callee") : s.get("caller"));
  }

  /** The user (the callee) joins a session that has not ended and gets its token. */
  private Object rtcJoin(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> s = rtcSession(u, d.get("session_id"));
    if ("ended".equals(s.get("state"))) {
      throw new ApiError(103, "The call has ended");
    }
    map(s.get("tokens")).putIfAbsent(id(u), store.newToken(16));
    List<Object> joined = list(s.get("joined"));
    if (!joined.contains(id(u))) {
      joined.add(id(u));
    }
    s.put("state", "connected");
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("session_id", s.get("session_id"));
    data.put("token", map(s.get("tokens")).get(id(u)));
    return data;
  }

  /** Ends the session, keeping who declined it and why; the other user is told. */
  private Object rtcDecline(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> s = rtcSession(u, d.get("session_id"));
    list(s.get("joined")).clear();
    s.put("state", "ended");
    s.put("declined_by", id(u));
    s.put("reason", str(d.get("reason")));
    videoChatEvent(otherOf(s, u), u, s, "decline", str(d.get("reason")));
    return new LinkedHashMap<>();
  }

  /** The user is no longer in the session; it ends when no one is. */
  private Object rtcLeave(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> s = rtcSession(u, d.get("session_id"));
    List<Object> joined = list(s.get("joined"));
    joined.remove(id(u));
    if (joined.isEmpty()) {
      s.put("state", "ended");
    }
    videoChatEvent(otherOf(s, u), u, s, "leave", null);
    return new LinkedHashMap<>();
  }

  /** A fax contact of one of the user's groups, or one the user made. */
  private boolean faxContactOf(Map<String, Object> c, Map<String, Object> u) {
    Map<String, Object> g = store.groups.get(str(c.get("group_qliq_id")));
    return id(u).equals(str(c.get("created_by"))) || (g != null && store.members(g).contains(id(u)));
  }

  private Object faxContacts(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    List<Object> result = new ArrayList<>();
    for (Map<String, Object> c : store.faxContacts) {
      if (faxContactOf(c, u)) {
        result.add(store.faxContactView(c, id(u)));
      }
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("fax_contacts", result);
    return data;
  }

  /** add keeps the contact as the user's (a new one, or one the user made, by uuid); remove drops one the user made. */
  private Object modifyFaxContacts(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    Map<String, Object> sent = map(d.get("fax_contact"));
    String uuid = str(sent.get("uuid"));
    Map<String, Object> old = null;
    for (Map<String, Object> c : store.faxContacts) {
      if (!uuid.isEmpty() && uuid.equals(str(c.get("uuid")))) {
        old = c;
      }
    }
    String operation = str(d.get("operation"));
    if (!"add".equals(operation) && !"remove".equals(operation)) {
      throw new ApiError(400, "Unknown operation " + operation);
    }
    if (old != null && !id(u).equals(str(old.get("created_by")))) {
      throw new ApiError(107, "Access denied");
    }
    if ("remove".equals(operation)) {
      if (old == null) {
        throw new ApiError(103, "No such fax contact");
      }
      store.faxContacts.remove(old);
      return new LinkedHashMap<>();
    }
    Map<String, Object> g = store.groups.get(str(sent.get("group_qliq_id")));
    if (!str(sent.get("group_qliq_id")).isEmpty() && (g == null || !store.members(g).contains(id(u)))) {
      throw new ApiError(105, "Not a member of the group");
    }
    Map<String, Object> c = new LinkedHashMap<>();
    for (String f : Store.FAX_CONTACT_FIELDS) {
      c.put(f, str(sent.get(f)));
    }
    if (uuid.isEmpty()) {
      c.put("uuid", UUID.randomUUID().toString());
    }
    c.put("created_by", id(u));
    if (old != null) {
      store.faxContacts.set(store.faxContacts.indexOf(old), c);
    } else {
      store.faxContacts.add(c);
    }
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("fax_contact", store.faxContactView(c, id(u)));
    return data;
  }

  /** A date as yyyy-MM-dd from yyyy-MM-dd..., MM/dd/yyyy or yyyyMMdd; other text as it is. */
  private static String day(String text) {
    String t = text.trim();
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matcher(t);
    if (m.matches()) {
      return String.format("%s-%02d-%02d", m.group(3), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }
    if (t.matches("\\d{8}")) {
      return t.substring(0, 4) + "-" + t.substring(4, 6) + "-" + t.substring(6);
    }
    return t.matches("\\d{4}-\\d{2}-\\d{2}.*") ? t.substring(0, 10) : t.toLowerCase(Locale.ROOT);
  }

  /** Names match from their start, ignoring case; the MRN or a visit id, the date of birth and of the last visit exactly. */
  private boolean patientMatches(Map<String, Object> p, Map<String, Object> d, Map<String, Object> u) {
    for (String f : Arrays.asList("first_name", "last_name")) {
      if (!str(p.get(f)).toLowerCase(Locale.ROOT).startsWith(str(d.get(f)).trim().toLowerCase(Locale.ROOT))) {
        return false;
      }
    }
    String dob = str(d.get("dob"));
    if (!dob.trim().isEmpty() && !day(dob).equals(day(str(p.get("dob"))))) {
      return false;
    }
    String lastVisit = "";
    List<String> ids = new ArrayList<>();
    ids.add(str(p.get("mrn")).toLowerCase(Locale.ROOT));
    for (Object v : list(p.get("visits"))) {
      ids.add(str(map(v).get("visit_id")).toLowerCase(Locale.ROOT));
      String date = day(str(map(v).get("date")));
      lastVisit = date.compareTo(lastVisit) > 0 ? date : lastVisit;
    }
    String mrn = str(d.get("mrn_or_visit_id")).trim().toLowerCase(Locale.ROOT);
    if (!mrn.isEmpty() && !ids.contains(mrn)) {
      return false;
    }
    if (!str(d.get("last_visit")).trim().isEmpty() && !day(str(d.get("last_visit"))).equals(lastVisit)) {
      return false;
    }
    return !Store.bool(d.get("my_patients_only")) || list(p.get("providers")).contains(id(u));
  }

  /** The patients of the qliqStor given (else of the first of the user's groups) that match, by name, a page of per_page. */
  private Object searchPatients(Map<String, Object> d) throws ApiError {
    Map<String, Object> u = auth(d);
    List<Map<String, Object>> stors = store.qliqStorsOf(id(u));
    String storId = str(d.get("qliqstor_qliq_id"));
    Map<String, Object> stor = !storId.isEmpty() ? store.qliqStors.get(storId) : stors.isEmpty() ? null : stors.get(0);
    if (stor == null) {
      throw new ApiError(103, "No such EMR source");
    }
    if (!stors.contains(stor)) {
      throw new ApiError(107, "Access denied");
    }
    List<Map<String, Object>> found = new ArrayList<>();
    for (Map<String, Object> p : store.patients) {
      if (id(stor).equals(str(p.get("qliqstor_qliq_id"))) && patientMatches(p, d, u)) {
        found.add(p);
      }
    }
    found.sort((a, b) -> (str(a.get("last_name")) + "\n" + str(a.get("first_name")))
        .compareToIgnoreCase(str(b.get("last_name")) + "\n" + str(b.get("first_name"))));
    List<Object> views = new ArrayList<>();
    for (Map<String, Object> p : found) {
      views.add(store.patientView(p));
    }
    Map<String, Object> paged = page(views, d, "patients");
    Map<String, Object> source = new LinkedHashMap<>();
    source.put("name", str(stor.get("name")));
    source.put("device_uuid", str(stor.get("device_uuid")));
    source.put("qliq_id", id(stor));
    source.put("public_key_md5", Store.md5(store.publicKeyPem(id(stor))));
    source.put("public_key", store.publicKeyPem(id(stor)));
    Map<String, Object> data = new LinkedHashMap<>();
    data.put("search_uuid", str(d.get("search_uuid")).isEmpty() ? UUID.randomUUID().toString() : str(d.get("search_uuid")));
    data.put("total_count", found.size());
    data.put("current_page", paged.get("current_page"));
    data.put("per_page", Math.max(1, integer(d.get("per_page"), 200)));
    data.put("total_pages", paged.get("total_pages"));
    data.put("emr_source", source);
    data.put("patients", paged.get("patients"));
    return data;
  }

  /** Keeps a file sent to a qliqStor of the user's groups, with what came with it, when its size and MD5 agree. */
  private Object uploadToQliqStor(Request r) throws ApiError {
    Map<String, Object> d = r.data;
    Map<String, Object> u = auth(d);
    if (r.file == null) {
      throw new ApiError(400, "No uploaded_file");
    }
    Map<String, Object> stor = store.qliqStors.get(str(d.get("qliqstor_qliq_id")));
    if (stor == null) {
      throw new ApiError(103, "No such qliqStor");
    }
    if (!store.qliqStorsOf(id(u)).contains(stor)) {
      throw new ApiError(107, "Access denied");
    }
    if (!str(d.get("size")).equals(String.valueOf(r.file.length))) {
      throw new ApiError(400, "The file has " + r.file.length + " bytes, not " + str(d.get("size")));
    }
    if (!Store.md5(r.file).equalsIgnoreCase(str(d.get("checksum")))) {
      throw new ApiError(400, "The checksum does not match the file");
    }
    Map<String, Object> upload = new LinkedHashMap<>(d);
    upload.remove("username");
    upload.remove("password");
    upload.put("qliq_id", id(u));
    upload.put("bytes", r.file);
    upload.put("type", r.fileType);
    store.qliqStorUploads.put(str(d.get("upload_uuid")), upload);
    return new LinkedHashMap<>();
  }
}
