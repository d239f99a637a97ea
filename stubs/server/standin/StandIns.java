package standin;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-ins for the app's outside servers on this machine: the web server (WebServer,
 * HTTPS) and the SIP server (SipServer), sharing the data of a seed file (Store). Used by the
 * start and the tests (StandIns.start) and from the command line. Its instance methods are what
 * the office reads and does on the server (the administrator's actions notify the devices through
 * the SIP server's notifier):
 *
 *   java -cp CLASSES standin.StandIns [seed.json] [--host 127.0.0.1] [--web-port 443]
 *        [--sip-port 5060] [--sip-tls-port 5061]
 *
 * The certificate (CN=*.app.example) is read from standin.p12 beside the seed file (password
 * "standin"); truststore.p12 beside it holds the same certificate for the client side.
 */
public final class StandIns {
  public static final String KEYSTORE_PASSWORD = "standin";
  /** The servers started last in this JVM (null before the first start). */
  private static volatile StandIns running;

  private final Store store;
  private final SipServer sip;
  private final WebServer web;

  private StandIns(Store store, SipServer sip, WebServer web) {
    this.store = store;
    this.sip = sip;
    this.web = web;
  }

  public static StandIns start(Path seed, String host, int webPort, int sipPort, int sipTlsPort) throws Exception {
    Store store = new Store(Json.object(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
    SSLContext tls = SSLContext.getInstance("TLS");
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(seed.toAbsolutePath().getParent().resolve("standin.p12"))) {
      keys.load(in, KEYSTORE_PASSWORD.toCharArray());
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, KEYSTORE_PASSWORD.toCharArray());
    tls.init(kmf.getKeyManagers(), null, null);
    SipServer sip = new SipServer(store, host);
    sip.start(sipPort, tls, sipTlsPort);
    WebServer web = new WebServer(store, sip, host);
    web.start(host, webPort, tls);
    return running = new StandIns(store, sip, web);
  }

  /** The servers started last in this JVM, or null. */
  public static StandIns running() {
    return running;
  }

  public int webPort() {
    return web.port();
  }

  public int sipPort() {
    return sip.port();
  }

  public void stop() {
    web.stop();
    sip.stop();
  }

  /** What the servers sent by e-mail or SMS, as JSON. */
  public String outbox() {
    synchronized (store) {
      return Json.write(store.outbox);
    }
  }

  /** The incidents the users' devices reported (report_incident), each with its subject, file name and file (Base64), as JSON. */
  public String incidents() {
    synchronized (store) {
      java.util.List<Object> incidents = new java.util.ArrayList<>();
      for (java.util.Map<String, Object> incident : store.incidents) {
        java.util.Map<String, Object> view = new java.util.LinkedHashMap<>(incident);
        view.put("bytes", incident.get("bytes") == null ? "" : java.util.Base64.getEncoder().encodeToString((byte[]) incident.get("bytes")));
        incidents.add(view);
      }
      return Json.write(incidents);
    }
  }

  /** The tracker events the users' devices reported (update_tracker), each with its qliq_id, as JSON. */
  public String trackerEvents() {
    synchronized (store) {
      return Json.write(store.trackerEvents);
    }
  }

  /** The visit schedules, with what complete_visit recorded of each, as JSON. */
  public String schedules() {
    synchronized (store) {
      return Json.write(store.schedules);
    }
  }

  /** The files kept by the qliqStors (upload_to_qliqstor), each with what came with it and its byte count instead of its bytes, as JSON. */
  public String qliqStorUploads() {
    synchronized (store) {
      java.util.List<Object> uploads = new java.util.ArrayList<>();
      for (java.util.Map<String, Object> upload : store.qliqStorUploads.values()) {
        java.util.Map<String, Object> view = new java.util.LinkedHashMap<>(upload);
        view.put("bytes", ((byte[]) upload.get("bytes")).length);
        uploads.add(view);
      }
      return Json.write(uploads);
    }
  }

  /** Schedules a visit, as the agency's office does (the fields of a seed file's "schedules" entry, as JSON). */
  public void addSchedule(String schedule) {
    synchronized (store) {
      store.schedules.add(new java.util.LinkedHashMap<>(Json.object(schedule)));
    }
  }

  /**
   * The administrator locks or wipes a device, or lifts the lock ("locking"/"unlocked",
   * "wiping"/"none"), as the office does: the device's owner is sent a "device" change notification.
   */
  public void setDeviceStatus(String deviceUuid, String lockState, String wipeState) {
    String owner;
    synchronized (store) {
      java.util.Map<String, Object> dev = store.devices.computeIfAbsent(deviceUuid, k -> new java.util.LinkedHashMap<>());
      dev.put("lock_state", lockState);
      dev.put("wipe_state", wipeState);
      owner = Store.str(dev.get("qliq_id"));
    }
    sip.notifyUser(owner, "notifier", "change-notification", "device", java.util.Map.of("device_uuid", deviceUuid));
  }

  /** A new version of the app is out: logins report it, and every user is sent an "application" change notification. */
  public void newAppVersion(int versionNumber) {
    java.util.List<String> users;
    synchronized (store) {
      store.seed.put("current_version", String.valueOf(versionNumber));
      users = new java.util.ArrayList<>(store.users.keySet());
    }
    for (String user : users) {
      sip.notifyUser(user, "notifier", "change-notification", "application",
          java.util.Map.of("qliq_id", user, "version_number", String.valueOf(versionNumber)));
    }
  }

  /** The quick messages change (as JSON, the seed's "quick_messages" form): every user is sent a "quick_messages" change notification. */
  public void setQuickMessages(String quickMessages) {
    java.util.List<String> users;
    synchronized (store) {
      store.quickMessages.clear();
      for (Object m : (java.util.List<?>) Json.parse(quickMessages)) {
        store.quickMessages.add(new java.util.LinkedHashMap<>(Json.object(Json.write(m))));
      }
      users = new java.util.ArrayList<>(store.users.keySet());
    }
    for (String user : users) {
      sip.notifyUser(user, "notifier", "change-notification", "quick_messages", java.util.Map.of("qliq_id", user));
    }
  }

  /** The administrator pulls a device's logs: its owner is sent a pl-request for the device, valid for an hour. */
  public void pullLogs(String deviceUuid, boolean attachDatabase) {
    String owner;
    synchronized (store) {
      owner = Store.str(store.devices.getOrDefault(deviceUuid, java.util.Map.of()).get("qliq_id"));
    }
    java.util.Map<String, Object> data = new java.util.LinkedHashMap<>();
    data.put("device_uuid", deviceUuid);
    data.put("attach_database", attachDatabase);
    data.put("valid_until", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
        .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.now().plusSeconds(3600)));
    sip.notifyUser(owner, "notifier", "pl-request", "pl-request", data);
  }

  /** The server's notifier tells the user's devices of a change (subject, data as JSON), as the office's other actions do. */
  public void changeNotification(String qliqId, String subject, String data) {
    sip.notifyUser(qliqId, "notifier", "change-notification", subject, Json.object(data));
  }

  public static void main(String[] args) throws Exception {
    Path seed = Paths.get("stubs/server/seed.json");
    String host = "127.0.0.1";
    int webPort = 443;
    int sipPort = 5060;
    int sipTlsPort = 5061;
    for (int i = 0; i < args.length; i++) {
      switch (args[i]) {
        case "--host": host = args[++i]; break;
        case "--web-port": webPort = Integer.parseInt(args[++i]); break;
        case "--sip-port": sipPort = Integer.parseInt(args[++i]); break;
        case "--sip-tls-port": sipTlsPort = Integer.parseInt(args[++i]); break;
        default: seed = Paths.get(args[i]);
      }
    }
    start(seed, host, webPort, sipPort, sipTlsPort);
    Thread.currentThread().join();
  }
}
