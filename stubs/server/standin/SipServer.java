package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's SIP server (registrar, proxy and message store, and the "notifier" that
 * sends message status NOTIFYs), which cannot be had here. It listens on loopback over TCP and
 * UDP (and TLS when given a TLS port) and speaks the SIP text messages of the pjsua2 stand-in
 * (stubs/java/org/pjsip/pjsua2/pjsua2JNI.java). It registers accounts with digest authentication
 * against the SIP password the web stand-in keeps for each user (401 until update_sip_credentials
 * makes it the login password again); delivers a MESSAGE with its headers and body to each
 * registered device of the addressed user, or of each member of a group or multiparty that the
 * web stand-in knows, and answers the sender with the recipient's status (202 when it keeps the
 * message); keeps messages and NOTIFYs for users that are not registered and hands them out after
 * the next registration (not a refresh) between a "reginfo" and a "message-end" NOTIFY; and sends the X-Event
 * NOTIFYs the app handles: m-status, recipient-status, and opened/acked/deleted for the status
 * messages (X-status) of the app; the notifier's change notifications go to the user's registered
 * devices when asked (StandIns.changeNotification). Push notifications are not sent.
 */
final class SipServer {
  private final Store store;
  private final String host;
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "sip stand-in");
    t.setDaemon(true);
    return t;
  });
  private final Map<String, List<Binding>> bindings = new LinkedHashMap<>();
  private final Map<String, List<Pending>> pending = new LinkedHashMap<>();
  private final Map<String, Call> calls = new ConcurrentHashMap<>();
  private final Map<String, CompletableFuture<Integer>> waiting = new ConcurrentHashMap<>();
  private final Map<String, Peer> udpPeers = new ConcurrentHashMap<>();
  private final Set<String> nonces = ConcurrentHashMap.newKeySet();
  private final AtomicInteger cseq = new AtomicInteger();
  private final SecureRandom random = new SecureRandom();
  private ServerSocket tcp;
  private ServerSocket tls;
  private DatagramSocket udp;

  /** A registered device of a user. */
  private static final class Binding {
    String user;
    String instance;
    String contact;
    Peer peer;
    long expiresAt;
    String devkey;
    String xhash;
  }

  /** A message or NOTIFY kept for a user until a device of the user registers. */
  private static final class Pending {
    Msg message;
    String callId;
    String xEvent;
    List<String[]> extra;
    String originInstance;
  }

  /** What the server knows about a message it passed on, by Call-ID. */
  private static final class Call {
    String sender;
    String target;
    String body;
    String xhash;
    final Set<String> recipients = new LinkedHashSet<>();
    final Set<String> delivered = ConcurrentHashMap.newKeySet();
    final Set<String> opened = ConcurrentHashMap.newKeySet();
    final Set<String> acked = ConcurrentHashMap.newKeySet();
  }

  private abstract static class Peer {
    final String transport;

    Peer(String transport) {
      this.transport = transport;
    }

    abstract void send(byte[] data) throws IOException;
  }

  SipServer(Store store, String host) {
    this.store = store;
    this.host = host;
  }

  /** Starts listening: TCP and UDP on port, TLS on tlsPort when a context is given (0 = any free port). */
  void start(int port, SSLContext tlsContext, int tlsPort) throws IOException {
    InetAddress address = InetAddress.getByName(host);
    tcp = new ServerSocket(port, 50, address);
    udp = new DatagramSocket(new InetSocketAddress(address, tcp.getLocalPort()));
    accept(tcp, "TCP");
    if (tlsContext != null) {
      tls = tlsContext.getServerSocketFactory().createServerSocket(tlsPort, 50, address);
      accept(tls, "TLS");
    }
    Thread reader = new Thread(() -> {
      byte[] buffer = new byte[65536];
      while (!udp.isClosed()) {
        try {
          DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
          udp.receive(packet);
          InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
          Peer peer = udpPeers.computeIfAbsent(from.toString(), k -> new Peer("UDP") {
            @Override
            void send(byte[] data) throws IOException {
              udp.send(new DatagramPacket(data, data.length, from));
            }
          });
          byte[] raw = Arrays.copyOf(packet.getData(), packet.getLength());
          pool.execute(() -> handle(peer, raw));
        } catch (IOException ignored) {
        }
      }
    }, "sip stand-in UDP");
    reader.setDaemon(true);
    reader.start();
    log("SIP stand-in on " + host + ": TCP and UDP port " + tcp.getLocalPort() + (tls != null ? ", TLS port " + tls.getLocalPort() : ""));
  }

  int port() {
    return tcp.getLocalPort();
  }

  int tlsPort() {
    return tls == null ? 0 : tls.getLocalPort();
  }

  void stop() {
    try {
      tcp.close();
      udp.close();
      if (tls != null) {
        tls.close();
      }
    } catch (IOException ignored) {
    }
    pool.shutdownNow();
  }

  private void accept(ServerSocket server, String transport) {
    Thread acceptor = new Thread(() -> {
      while (!server.isClosed()) {
        try {
          Socket s = server.accept();
          pool.execute(() -> serve(s, transport));
        } catch (IOException ignored) {
        }
      }
    }, "sip stand-in " + transport);
    acceptor.setDaemon(true);
    acceptor.start();
  }

  private void serve(Socket s, String transport) {
    Peer peer;
    try {
      final OutputStream out = s.getOutputStream();
      peer = new Peer(transport) {
        @Override
        synchronized void send(byte[] data) throws IOException {
          out.write(data);
          out.flush();
        }
      };
      InputStream in = s.getInputStream();
      byte[] raw;
      while ((raw = readMessage(in)) != null) {
        byte[] message = raw;
        pool.execute(() -> handle(peer, message));
      }
    } catch (IOException ignored) {
      return;
    } finally {
      try {
        s.close();
      } catch (IOException ignored) {
      }
    }
    synchronized (this) {
      for (List<Binding> list : bindings.values()) {
        list.removeIf(b -> b.peer == peer);
      }
    }
  }

  private void handle(Peer peer, byte[] raw) {
    Msg m;
    try {
      m = new Msg(raw);
    } catch (RuntimeException e) {
      log("dropping unparsable message: " + e);
      return;
    }
    if (m.isResponse()) {
      CompletableFuture<Integer> f = waiting.remove(m.header("Call-ID") + "/" + m.cseq());
      if (f != null && m.code() >= 200) {
        f.complete(m.code());
      }
      return;
    }
    try {
      switch (m.method()) {
        case "REGISTER":
          register(peer, m);
          break;
        case "MESSAGE":
          message(peer, m);
          break;
        case "LOGOUT":
          logout(peer, m);
          break;
        case "OPTIONS":
          respond(peer, m, 200, "OK", List.of());
          break;
        default:
          respond(peer, m, 501, "Not Implemented", List.of());
      }
    } catch (RuntimeException e) {
      log(m.method() + " failed: " + e);
      respond(peer, m, 500, "Server Internal Error", List.of());
    }
  }

  // ------------------------------------------------------------------ REGISTER and LOGOUT

  private void register(Peer peer, Msg m) {
    String user = userOf(m.header("To"));
    Map<String, Object> u;
    synchronized (store) {
      u = store.users.get(user);
    }
    if (u == null) {
      respond(peer, m, 404, "Not Found", List.of());
      return;
    }
    if (!authorized(m, u)) {
      String nonce = new BigInteger(128, random).toString(16);
      nonces.add(nonce);
      respond(peer, m, 401, "Unauthorized", List.<String[]>of(new String[] {"WWW-Authenticate",
          "Digest realm=\"" + store.domain + "\", nonce=\"" + nonce + "\", algorithm=MD5"}));
      log("REGISTER " + user + ": 401");
      return;
    }
    String contactHeader = m.header("Contact");
    int expires = m.header("Expires") == null ? 300 : Integer.parseInt(m.header("Expires").trim());
    String contact = contactHeader.substring(contactHeader.indexOf('<') + 1, contactHeader.indexOf('>'));
    Matcher instance = Pattern.compile("\\+sip\\.instance=\"([^\"]*)\"").matcher(contactHeader);
    Binding b = new Binding();
    b.user = user;
    b.instance = instance.find() ? instance.group(1) : contact;
    b.contact = contact;
    b.peer = peer;
    b.expiresAt = System.currentTimeMillis() + expires * 1000L;
    b.devkey = m.header("X-devkey");
    b.xhash = m.header("X-hash");
    boolean refresh;
    synchronized (this) {
      List<Binding> list = bindings.computeIfAbsent(user, k -> new ArrayList<>());
      refresh = list.stream().anyMatch(old -> old.instance.equals(b.instance) && old.peer == peer);
      list.removeIf(old -> old.instance.equals(b.instance) || (old.peer == peer && old.contact.equals(contact)));
      if (expires > 0) {
        list.add(b);
      }
    }
    respond(peer, m, 200, "OK", List.of(new String[] {"Contact", "<" + contact + ">;expires=" + expires},
        new String[] {"Expires", String.valueOf(expires)}));
    log("REGISTER " + user + " " + b.instance + (expires > 0 ? " for " + expires + " s" : ": unregistered"));
    if (expires > 0 && !refresh) {
      pool.execute(() -> handOutPending(b));
    }
  }

  private boolean authorized(Msg m, Map<String, Object> u) {
    String auth = m.header("Authorization");
    if (auth == null) {
      return false;
    }
    String username = param(auth, "username");
    String realm = param(auth, "realm");
    String nonce = param(auth, "nonce");
    String uri = param(auth, "uri");
    String response = param(auth, "response");
    if (username == null || nonce == null || !nonces.contains(nonce)
        || !(username.equals(Store.str(u.get("qliq_id"))) || username.equalsIgnoreCase(Store.str(u.get("primary_email"))))) {
      return false;
    }
    String ha1 = Store.md5(username + ":" + realm + ":" + Store.str(u.get("sip_password")));
    return Store.md5(ha1 + ":" + nonce + ":" + Store.md5(m.method() + ":" + uri)).equals(response);
  }

  private void logout(Peer peer, Msg m) {
    String user = userOf(m.header("From"));
    String instance = m.header("X-instance");
    synchronized (this) {
      List<Binding> list = bindings.getOrDefault(user, new ArrayList<>());
      list.removeIf(b -> b.instance.equals(instance));
    }
    respond(peer, m, 200, "OK", List.of());
    log("LOGOUT " + user + " " + instance);
  }

  private synchronized List<Binding> live(String user) {
    List<Binding> list = bindings.getOrDefault(user, new ArrayList<>());
    list.removeIf(b -> b.expiresAt < System.currentTimeMillis());
    return new ArrayList<>(list);
  }

  private synchronized Binding bindingOf(Peer peer, String user) {
    for (Binding b : live(user)) {
      if (b.peer == peer) {
        return b;
      }
    }
    return null;
  }

  // ------------------------------------------------------------------ MESSAGE

  private void message(Peer peer, Msg m) {
    String sender = userOf(m.header("From"));
    Binding from = bindingOf(peer, sender);
    if (from == null) {
      respond(peer, m, 403, "Forbidden (not registered)", List.of());
      return;
    }
    String target = userOf(m.header("To"));
    String callId = m.header("Call-ID");
    String status = m.header("X-status");
    if (status != null && m.body.isEmpty()) {
      respond(peer, m, 200, "OK", List.of());
      statusReport(from, target, callId, status, m.header("X-also-notify"));
      return;
    }
    List<String> recipients = store.recipientsOf(target);
    if (recipients == null) {
      respond(peer, m, 404, "Not Found", List.of());
      return;
    }
    boolean toUser;
    synchronized (store) {
      toUser = store.users.containsKey(target);
    }
    Call call = new Call();
    call.sender = sender;
    call.target = target;
    call.body = m.body;
    call.xhash = m.header("X-hash");
    for (String r : recipients) {
      if (toUser || !r.equals(sender)) {
        call.recipients.add(r);
      }
    }
    calls.put(callId, call);
    if (toUser) {
      int code = deliver(target, m, from);
      respond(peer, m, code, code == 202 ? "Accepted" : "Delivered", List.of());
      if (code == 202 && !target.equals(sender)) {
        notify(sender, null, callId, "200; id=recipient-status; recipient-id=" + target + "; status=pending; status-code=202; rcount=1",
            List.<String[]>of(new String[] {"X-sent", "at=" + now() + ";"}));
      }
    } else {
      respond(peer, m, 202, "Accepted", List.of());
      for (String r : call.recipients) {
        int code = deliver(r, m, from);
        if (code != 202) {
          delivered(call, callId, r, code);
        }
      }
    }
    if (status != null) {
      statusReport(from, target, callId, status, m.header("X-also-notify"));
    }
  }

  /** Passes the message to the user's devices (not the sending one): their best status, or 202 when kept. */
  private int deliver(String user, Msg m, Binding from) {
    List<CompletableFuture<Integer>> results = new ArrayList<>();
    for (Binding b : live(user)) {
      if (b != from && !b.instance.equals(from.instance)) {
        results.add(CompletableFuture.supplyAsync(() -> forward(b, m), pool));
      }
    }
    int best = 0;
    for (CompletableFuture<Integer> r : results) {
      int code = r.join();
      if (code / 100 == 2 || (best / 100 != 2 && code > 0 && code != 408)) {
        best = code / 100 == 2 ? 200 : code;
      }
    }
    if (best == 0) {
      Pending p = new Pending();
      p.message = m;
      p.originInstance = from.instance;
      keep(user, p);
      return 202;
    }
    return best;
  }

  private int forward(Binding b, Msg m) {
    List<String[]> h = new ArrayList<>();
    h.add(via(b.peer));
    for (String[] header : m.headers) {
      String n = header[0];
      if (!(n.equalsIgnoreCase("Via") || n.equalsIgnoreCase("CSeq") || n.equalsIgnoreCase("Content-Length")
          || n.equalsIgnoreCase("Max-Forwards") || n.equalsIgnoreCase("Contact") || n.equalsIgnoreCase("Authorization"))) {
        h.add(header);
      }
    }
    return request(b, "MESSAGE", m.header("Call-ID"), h, m.body);
  }

  /** Sends a request to a device and waits up to 10 s for its final status (408 without one, -1 when the device is gone). */
  private int request(Binding b, String method, String callId, List<String[]> headers, String body) {
    int n = cseq.incrementAndGet();
    headers.add(new String[] {"CSeq", n + " " + method});
    CompletableFuture<Integer> f = new CompletableFuture<>();
    String key = callId + "/" + n;
    waiting.put(key, f);
    try {
      b.peer.send(build(method + " " + b.contact + " SIP/2.0", headers, body));
      return f.get(10, TimeUnit.SECONDS);
    } catch (IOException e) {
      synchronized (this) {
        bindings.getOrDefault(b.user, new ArrayList<>()).remove(b);
      }
      return -1;
    } catch (Exception e) {
      return 408;
    } finally {
      waiting.remove(key);
    }
  }

  /** Tells the sender that a recipient got the message (or refused it). */
  private void delivered(Call call, String callId, String recipient, int code) {
    if (code / 100 == 2) {
      call.delivered.add(recipient);
    }
    if (!recipient.equals(call.sender)) {
      notify(call.sender, null, callId, code + "; id=m-status; delivered-to=" + recipient + "; rcount=" + call.recipients.size()
          + "; dcount=" + call.delivered.size() + "; delivered-at=" + now(), List.of());
    }
    log("MESSAGE " + callId + " " + call.sender + " -> " + recipient + ": " + code);
  }

  /** A status message (opened, acked, deleted; reason=...) becomes a NOTIFY to the addressed users and also-notify ids. */
  private void statusReport(Binding from, String target, String callId, String status, String alsoNotify) {
    String type = status.split(";")[0].trim();
    Matcher reason = Pattern.compile("reason=([^;\\s]+)").matcher(status);
    Call call = calls.get(callId);
    Set<String> by = call == null ? new LinkedHashSet<>() : "acked".equals(type) ? call.acked : call.opened;
    by.add(from.user);
    int rcount = call == null ? 1 : Math.max(1, call.recipients.size());
    String xEvent = "200; id=" + type + "; by=" + from.user + "; at=" + now() + "; count=" + by.size() + "; rcount=" + rcount
        + (reason.find() ? "; reason=" + reason.group(1) : "");
    Set<String> to = new LinkedHashSet<>();
    List<String> recipients = store.recipientsOf(target);
    if (recipients != null) {
      to.addAll(recipients);
    }
    if (alsoNotify != null) {
      for (String id : alsoNotify.split("[;,]")) {
        if (!id.trim().isEmpty()) {
          to.add(id.trim());
        }
      }
    }
    for (String id : to) {
      notify(id, from, callId, xEvent, List.of());
    }
    log("status '" + status + "' of " + callId + " by " + from.user + " -> " + to);
  }

  /** Sends a NOTIFY with the X-Event to each device of the user (not the excluded one), or keeps it. */
  private void notify(String user, Binding exclude, String callId, String xEvent, List<String[]> extra) {
    List<Binding> targets = new ArrayList<>();
    for (Binding b : live(user)) {
      if (exclude == null || (b != exclude && !b.instance.equals(exclude.instance))) {
        targets.add(b);
      }
    }
    boolean sent = false;
    for (Binding b : targets) {
      int code = sendNotify(b, callId, xEvent, extra);
      sent |= code > 0 && code != 408;
    }
    if (!sent) {
      Pending p = new Pending();
      p.callId = callId;
      p.xEvent = xEvent;
      p.extra = extra;
      p.originInstance = exclude == null ? null : exclude.instance;
      keep(user, p);
    }
  }

  private int sendNotify(Binding b, String callId, String xEvent, List<String[]> extra) {
    List<String[]> h = new ArrayList<>();
    h.add(via(b.peer));
    h.add(new String[] {"From", "<sip:notifier@" + store.domain + ">;tag=" + new BigInteger(64, random).toString(36)});
    h.add(new String[] {"To", "<sip:" + b.user + "@" + store.domain + ">"});
    h.add(new String[] {"Call-ID", callId});
    h.add(new String[] {"Event", "message-status"});
    h.add(new String[] {"X-Event", xEvent});
    h.addAll(extra);
    return request(b, "NOTIFY", callId, h, "");
  }

  /** The notifier's change notification (a2a change-notification JSON, as plain text) to each device of the user. */
  void changeNotification(String user, String subject, String data) {
    String body = "{\"Message\":{\"Type\":\"a2a\",\"Command\":\"change-notification\",\"Subject\":"
        + Json.write(subject) + ",\"Data\":" + data + "}}";
    for (Binding b : live(user)) {
      String callId = newId();
      List<String[]> h = new ArrayList<>();
      h.add(via(b.peer));
      h.add(new String[] {"From", "<sip:notifier@" + store.domain + ">;tag=" + newId()});
      h.add(new String[] {"To", "<sip:" + user + "@" + store.domain + ">"});
      h.add(new String[] {"Call-ID", callId});
      h.add(new String[] {"Content-Type", "text/plain"});
      log("change notification '" + subject + "' -> " + user + ": " + request(b, "MESSAGE", callId, h, body));
    }
  }

  private synchronized void keep(String user, Pending p) {
    boolean known;
    synchronized (store) {
      known = store.users.containsKey(user);
    }
    if (known) {
      pending.computeIfAbsent(user, k -> new ArrayList<>()).add(p);
    }
  }

  /** After a registration: reginfo with the count, the kept messages and NOTIFYs, then message-end. */
  private void handOutPending(Binding b) {
    List<Pending> items = new ArrayList<>();
    synchronized (this) {
      List<Pending> list = pending.getOrDefault(b.user, new ArrayList<>());
      for (Pending p : new ArrayList<>(list)) {
        if (!b.instance.equals(p.originInstance)) {
          items.add(p);
          list.remove(p);
        }
      }
    }
    sendNotify(b, newId(), "200; id=reginfo; tse=" + now() + "; pending-messages=" + items.size(), List.of());
    for (Pending p : items) {
      if (p.message != null) {
        String callId = p.message.header("Call-ID");
        int code = forward(b, p.message);
        Call call = calls.get(callId);
        if (code <= 0 || code == 408) {
          keep(b.user, p);
        } else if (call != null) {
          delivered(call, callId, b.user, code);
        }
      } else {
        int code = sendNotify(b, p.callId, p.xEvent, p.extra);
        if (code <= 0 || code == 408) {
          keep(b.user, p);
        }
      }
    }
    if (!items.isEmpty()) {
      sendNotify(b, newId(), "200; id=message-end", List.of());
    }
  }

  /** For get_qliq_message_for_push: the body and X-hash of a message addressed to the user. */
  Map<String, Object> messageFor(String callId, String qliqId) {
    Call call = calls.get(callId);
    if (call == null || !call.recipients.contains(qliqId)) {
      return null;
    }
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("message", call.body);
    m.put("xhash", call.xhash == null ? "" : call.xhash);
    return m;
  }

  // ------------------------------------------------------------------ messages

  private void respond(Peer peer, Msg request, int code, String reason, List<String[]> extra) {
    List<String[]> h = new ArrayList<>();
    for (String[] header : request.headers) {
      String n = header[0];
      if (n.equalsIgnoreCase("Via") || n.equalsIgnoreCase("From") || n.equalsIgnoreCase("Call-ID") || n.equalsIgnoreCase("CSeq")) {
        h.add(header);
      } else if (n.equalsIgnoreCase("To")) {
        h.add(new String[] {"To", header[1].contains(";tag=") ? header[1] : header[1] + ";tag=" + newId()});
      }
    }
    h.addAll(extra);
    h.add(new String[] {"Server", "SIP stand-in"});
    try {
      peer.send(build("SIP/2.0 " + code + " " + reason, h, ""));
    } catch (IOException e) {
      log("cannot answer " + request.method() + ": " + e);
    }
  }

  private String[] via(Peer peer) {
    return new String[] {"Via", "SIP/2.0/" + peer.transport + " " + host + ":" + port() + ";branch=z9hG4bK" + newId()};
  }

  private String newId() {
    return new BigInteger(64, random).toString(36);
  }

  private static long now() {
    return System.currentTimeMillis() / 1000;
  }

  private static void log(String text) {
    System.out.println("[sip] " + text);
  }

  private static String userOf(String headerOrUri) {
    if (headerOrUri == null) {
      return "";
    }
    String u = headerOrUri;
    int lt = u.indexOf('<');
    if (lt >= 0) {
      u = u.substring(lt + 1, u.indexOf('>', lt));
    }
    u = u.replaceFirst("^sips?:", "");
    int at = u.indexOf('@');
    return at >= 0 ? u.substring(0, at) : "";
  }

  private static String param(String header, String name) {
    Matcher m = Pattern.compile("\\b" + name + "=\"?([^\",]*)\"?").matcher(header);
    return m.find() ? m.group(1) : null;
  }

  private static final class Msg {
    final String firstLine;
    final List<String[]> headers = new ArrayList<>();
    final String body;

    Msg(byte[] raw) {
      String text = new String(raw, StandardCharsets.UTF_8);
      int end = text.indexOf("\r\n\r\n");
      String head = end < 0 ? text : text.substring(0, end);
      body = end < 0 ? "" : text.substring(end + 4);
      String[] lines = head.split("\r\n");
      firstLine = lines[0];
      for (int i = 1; i < lines.length; i++) {
        int colon = lines[i].indexOf(':');
        if (colon > 0) {
          headers.add(new String[] {lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim()});
        }
      }
    }

    String header(String name) {
      for (String[] h : headers) {
        if (h[0].equalsIgnoreCase(name)) {
          return h[1];
        }
      }
      return null;
    }

    boolean isResponse() {
      return firstLine.startsWith("SIP/2.0 ");
    }

    int code() {
      return Integer.parseInt(firstLine.substring(8, 11));
    }

    String method() {
      return firstLine.split(" ")[0];
    }

    int cseq() {
      return Integer.parseInt(header("CSeq").split("\\s+")[0]);
    }
  }

  private static byte[] readMessage(InputStream in) throws IOException {
    ByteArrayOutputStream head = new ByteArrayOutputStream();
    int matched = 0;
    while (matched < 4) {
      int b = in.read();
      if (b < 0) {
        return null;
      }
      if (head.size() == 0 && (b == '\r' || b == '\n')) {
        continue;
      }
      head.write(b);
      if (b == (matched % 2 == 0 ? '\r' : '\n')) {
        matched++;
      } else {
        matched = b == '\r' ? 1 : 0;
      }
    }
    int length = 0;
    for (String line : head.toString(StandardCharsets.ISO_8859_1).split("\r\n")) {
      int colon = line.indexOf(':');
      if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
        length = Integer.parseInt(line.substring(colon + 1).trim());
      }
    }
    byte[] body = in.readNBytes(length);
    if (body.length < length) {
      return null;
    }
    head.write(body);
    return head.toByteArray();
  }

  private static byte[] build(String firstLine, List<String[]> headers, String body) {
    StringBuilder sb = new StringBuilder(firstLine).append("\r\n");
    for (String[] h : headers) {
      sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
    }
    byte[] content = body.getBytes(StandardCharsets.UTF_8);
    sb.append("Content-Length: ").append(content.length).append("\r\n\r\n");
    byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
    byte[] all = Arrays.copyOf(head, head.length + content.length);
    System.arraycopy(content, 0, all, head.length, content.length);
    return all;
  }
}
