/*
 * Implements in plain Java, on sockets and a one-thread scheduler, what pjsua2's JNI bridge gets
 * from native methods into the pjsip library: the SWIG pointer table and a small SIP user agent
 * that registers, sends MESSAGE, receives MESSAGE and NOTIFY and answers OPTIONS. Each request
 * from send waits in the shared transactions map until one of three things completes it on the
 * worker thread: handle matching a final response, a 32-second timer (408), or a transport failure
 * (503). Endpoint_libCreate, Endpoint_libInit and Endpoint_transportCreate must run in that order
 * before Account_create.
 */
package org.pjsip.pjsua2;

import standin.SipMessage;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for pjsua2JNI, the JNI bridge into the native pjsip/pjsua2 library (libpjsua2.so with
 * the app's QliqSip module), which no registry serves. Here the native side is plain Java:
 * a pointer table for the SWIG classes of the tree (OnNotifyParam, QliqSip, SipRxData), and a
 * small SIP user agent that speaks SIP text messages over TCP, TLS or UDP with the SIP stand-in
 * server (stubs/server/standin/SipServer.java): REGISTER with digest authentication, refresh and
 * retry; MESSAGE out with its headers and body and its final status back; MESSAGE and NOTIFY in;
 * OPTIONS pings; a LOGOUT request for the device. Callbacks run on one worker thread, as pjsip's.
 * Like QliqSip, an incoming encrypted MESSAGE to the user that the user's private key cannot
 * decrypt is answered 493 and handed on with the undecipherable content type. Media, dialogs,
 * presence and NAT traversal of pjsip are not reproduced.
 */
public class pjsua2JNI {
  static final String VERSION = "stand-in";
  private static final String MIME_ENCRYPTED = "application/octet-stream";
  private static final String MIME_UNDECIPHERABLE = "application/x-undecipherable";

  // ------------------------------------------------------------------ pointers of SWIG objects

  private static final AtomicLong lastPtr = new AtomicLong();
  private static final Map<Long, Object> objects = new ConcurrentHashMap<>();

  private static long newPtr(Object o) {
    long p = lastPtr.incrementAndGet();
    objects.put(p, o);
    return p;
  }

  /**
   * A pointer missing from the table, or one of another class, throws NullPointerException here.
   * The native bridge casts the raw pointer and reads the memory it names, so a stale pointer is
   * not detected there.
   */
  private static <T> T ptr(long p, Class<T> type) {
    Object o = objects.get(p);
    if (!type.isInstance(o)) {
      throw new NullPointerException("Invalid " + type.getSimpleName() + " pointer: " + p);
    }
    return type.cast(o);
  }

  private static final class NotifyParam {
    String fromUri = "";
    String toUri = "";
    long rdata;
  }

  /** A received message; its pointer lives while the callback that gets it runs. */
  private static final class RxData {
    final byte[] raw;

    RxData(byte[] raw) {
      this.raw = raw;
    }
  }

  private static final class QliqSipData {
    String qliqId;
    String email;
    String publicKey;
    String privateKey;
    String privateKeyPassword;
    String logFilePath;
    String pingHost;
    int pingPort;
    int pingTransportType;
  }

  /** The QliqSip module the stack uses: the one initialised last. */
  private static volatile QliqSipData qliqSip;

  public static long new_OnNotifyParam() {
    return newPtr(new NotifyParam());
  }

  public static void delete_OnNotifyParam(long p) {
    objects.remove(p);
  }

  public static String OnNotifyParam_fromUri_get(long p, OnNotifyParam self) {
    return ptr(p, NotifyParam.class).fromUri;
  }

  public static void OnNotifyParam_fromUri_set(long p, OnNotifyParam self, String value) {
    ptr(p, NotifyParam.class).fromUri = value;
  }

  public static String OnNotifyParam_toUri_get(long p, OnNotifyParam self) {
    return ptr(p, NotifyParam.class).toUri;
  }

  public static void OnNotifyParam_toUri_set(long p, OnNotifyParam self, String value) {
    ptr(p, NotifyParam.class).toUri = value;
  }

  public static long OnNotifyParam_rdata_get(long p, OnNotifyParam self) {
    return ptr(p, NotifyParam.class).rdata;
  }

  public static void OnNotifyParam_rdata_set(long p, OnNotifyParam self, long rdata, SipRxData rdataObject) {
    ptr(p, NotifyParam.class).rdata = rdata;
  }

  public static String SipRxData_wholeMsg_get(long p, SipRxData self) {
    return new String(ptr(p, RxData.class).raw, StandardCharsets.UTF_8);
  }

  public static long new_QliqSip() {
    return newPtr(new QliqSipData());
  }

  public static void delete_QliqSip(long p) {
    if (objects.remove(p) == qliqSip) {
      qliqSip = null;
    }
  }

  /** The keys are held by the QliqSip module itself; there is no separate crypto object. */
  public static long QliqSip_crypto(long p, QliqSip self) {
    return 0;
  }

  public static void QliqSip_init(long p, QliqSip self, String qliqId, String email, String publicKey, String privateKey, String privateKeyPassword, String logFilePath) {
    QliqSipData q = ptr(p, QliqSipData.class);
    q.qliqId = qliqId;
    q.email = email;
    q.publicKey = publicKey;
    q.privateKey = privateKey;
    q.privateKeyPassword = privateKeyPassword;
    q.logFilePath = logFilePath;
    qliqSip = q;
    qliqLog(q, "init for " + qliqId + " (" + email + ")");
  }

  public static boolean QliqSip_initPingServer(long p, QliqSip self, String host, int port, int transportType) {
    QliqSipData q = ptr(p, QliqSipData.class);
    q.pingHost = host;
    q.pingPort = port;
    q.pingTransportType = transportType;
    return true;
  }

  /** Sends an OPTIONS request to the ping server; false when it cannot be sent. */
  public static boolean QliqSip_pingServer(long p, QliqSip self) {
    QliqSipData q = ptr(p, QliqSipData.class);
    Transport tp = null;
    synchronized (lock) {
      for (Transport t : transports) {
        if (tp == null || t.type.swigValue() == q.pingTransportType) {
          tp = t;
        }
      }
    }
    if (tp == null || q.pingHost == null) {
      qliqLog(q, "ping: no transport or no ping server");
      return false;
    }
    try {
      Conn c = connection(tp, q.pingHost, q.pingPort);
      Tx tx = new Tx(null, "OPTIONS", newId(), 1);
      List<String[]> h = new ArrayList<>();
      h.add(via(c));
      h.add(new String[] {"From", "<sip:" + q.qliqId + "@" + q.pingHost + ">;tag=" + newId()});
      h.add(new String[] {"To", "<sip:" + q.pingHost + ">"});
      h.add(new String[] {"Call-ID", tx.callId});
      h.add(new String[] {"CSeq", "1 OPTIONS"});
      return send(c, tx, "OPTIONS sip:" + q.pingHost + ":" + q.pingPort + " SIP/2.0", h, "");
    } catch (IOException e) {
      qliqLog(q, "ping failed: " + e);
      return false;
    }
  }

  public static boolean QliqSip_saveKeysForUser(long p, QliqSip self, String userName, String password, String privateKey, String publicKey) {
    QliqSipData q = ptr(p, QliqSipData.class);
    q.email = userName;
    q.privateKeyPassword = password;
    q.privateKey = privateKey;
    q.publicKey = publicKey;
    qliqLog(q, "saved new keys for " + userName);
    return true;
  }

  public static int QliqSip_currentThreadId() {
    return (int) Thread.currentThread().getId();
  }

  public static boolean QliqSip_isValidUtf8(long p, SipRxData rxData) {
    Object o = objects.get(p);
    if (!(o instanceof RxData)) {
      return false;
    }
    try {
      StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(((RxData) o).raw));
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static String QliqSip_mimeTypeEncrypted() {
    return MIME_ENCRYPTED;
  }

  public static String QliqSip_mimeTypeUndecipherable() {
    return MIME_UNDECIPHERABLE;
  }

  /** Tells the server that this device (its uuid) logs out, so it drops the device's binding. */
  public static void QliqSip_sendLogoutRequest(int accId, String deviceKey) {
    Acc a;
    synchronized (lock) {
      a = accounts.get(accId);
    }
    if (a == null) {
      log(2, "qliqsip", "Logout request: no account with id " + accId);
      return;
    }
    try {
      Conn c = connection(a);
      Tx tx = new Tx(a, "LOGOUT", newId(), nextCseq(a));
      List<String[]> h = new ArrayList<>();
      h.add(via(c));
      h.add(new String[] {"From", angle(a.idUri) + ";tag=" + newId()});
      h.add(new String[] {"To", angle(a.idUri)});
      h.add(new String[] {"Call-ID", tx.callId});
      h.add(new String[] {"CSeq", tx.cseq + " LOGOUT"});
      h.add(new String[] {"X-instance", "<urn:uuid:" + deviceKey + ">"});
      send(c, tx, "LOGOUT " + bare(a.registrar) + " SIP/2.0", h, "");
    } catch (IOException e) {
      log(2, "qliqsip", "Cannot send logout request: " + e);
    }
  }

  /** True when the host has IPv6 addresses only. */
  public static boolean QliqSip_shouldUseIPv6(String host) {
    try {
      boolean v6 = false;
      for (InetAddress address : InetAddress.getAllByName(host)) {
        if (address instanceof Inet4Address) {
          return false;
        }
        v6 |= address instanceof Inet6Address;
      }
      return v6;
    } catch (IOException e) {
      return false;
    }
  }

  public static void QliqSip_shutdownAllTransports() {
    List<Conn> all = new ArrayList<>();
    synchronized (lock) {
      for (Transport tp : transports) {
        all.addAll(tp.conns.values());
      }
    }
    for (Conn c : all) {
      c.close();
    }
  }

  private static void qliqLog(QliqSipData q, String text) {
    log(4, "qliqsip", text);
    if (q.logFilePath != null) {
      try (FileWriter w = new FileWriter(q.logFilePath, true)) {
        w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + text + "\n");
      } catch (IOException ignored) {
      }
    }
  }

  // ------------------------------------------------------------------ the stack

  private static final Object lock = new Object();
  private static boolean created;
  private static ScheduledThreadPoolExecutor worker;
  private static volatile LogConfig logConfig;
  private static String userAgent = "";
  private static final List<Transport> transports = new ArrayList<>();
  private static final Map<Integer, Acc> accounts = new LinkedHashMap<>();
  private static int lastAccId = -1;
  private static final Map<String, Tx> transactions = new ConcurrentHashMap<>();
  private static final SecureRandom random = new SecureRandom();

  private static final class Transport {
    final int id;
    final pjsip_transport_type_e type;
    final pjsip_ssl_method tlsMethod;
    DatagramSocket udpSocket;
    final Map<String, Conn> conns = new LinkedHashMap<>();

    Transport(int id, pjsip_transport_type_e type, pjsip_ssl_method tlsMethod) {
      this.id = id;
      this.type = type;
      this.tlsMethod = tlsMethod;
    }

    boolean udp() {
      return type == pjsip_transport_type_e.PJSIP_TRANSPORT_UDP;
    }

    boolean tls() {
      return type == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS || type == pjsip_transport_type_e.PJSIP_TRANSPORT_TLS6;
    }

    String name() {
      return udp() ? "UDP" : tls() ? "TLS" : "TCP";
    }
  }

  /** A TCP or TLS connection to a server, or, for UDP, the transport's socket and the server's address. */
  private static final class Conn {
    final Transport tp;
    final InetSocketAddress remote;
    Socket socket;
    OutputStream out;
    String local;
    volatile boolean closed;

    Conn(Transport tp, InetSocketAddress remote) {
      this.tp = tp;
      this.remote = remote;
    }

    void open() throws IOException {
      if (remote.isUnresolved()) {
        throw new IOException("Cannot resolve " + remote.getHostString());
      }
      if (tp.udp()) {
        try (DatagramSocket probe = new DatagramSocket()) {
          probe.connect(remote);
          local = probe.getLocalAddress().getHostAddress() + ":" + tp.udpSocket.getLocalPort();
        }
        return;
      }
      Socket s = new Socket();
      s.connect(remote, 5000);
      if (tp.tls()) {
        // The handshake relies on the JVM's default SSLSocketFactory, so a server certificate that
        // the default trust store rejects fails the connection. pjsip's TLS transport does not
        // verify the server certificate unless verifyServer is set in its TlsConfig, and that
        // setting is off by default.
        s = ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(s, remote.getHostString(), remote.getPort(), true);
        if (tp.tlsMethod == pjsip_ssl_method.PJSIP_TLSV1_2_METHOD) {
          ((SSLSocket) s).setEnabledProtocols(new String[] {"TLSv1.2"});
        }
        s.setSoTimeout(10000);
        ((SSLSocket) s).startHandshake();
        s.setSoTimeout(0);
      }
      socket = s;
      out = new BufferedOutputStream(s.getOutputStream());
      local = s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort();
      final InputStream in = s.getInputStream();
      Thread reader = new Thread(() -> {
        try {
          byte[] raw;
          while ((raw = SipMessage.read(in)) != null) {
            received(this, raw);
          }
        } catch (IOException ignored) {
        }
        closedByPeer(this);
      }, "pjsua " + tp.name() + " " + remote);
      reader.setDaemon(true);
      reader.start();
    }

    synchronized void send(byte[] data) throws IOException {
      if (closed) {
        throw new IOException("Connection to " + remote + " is closed");
      }
      // Over UDP each request is sent once and never retransmitted, so a lost datagram only ends
      // in the 408 timeout. pjsip's transaction layer resends unanswered UDP requests under the
      // RFC 3261 retransmission timers until its own timeout.
      if (tp.udp()) {
        tp.udpSocket.send(new DatagramPacket(data, data.length, remote));
      } else {
        out.write(data);
        out.flush();
      }
    }

    void close() {
      closed = true;
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException ignored) {
        }
      }
    }
  }

  /** The state of a created account. */
  static final class Acc {
    final int id;
    final Account account;
    final String idUri;
    final String user;
    final String registrar;
    final String proxy;
    final List<SipHeader> regHeaders;
    final List<AuthCredInfo> creds;
    final int transportId;
    final String instanceId;
    final int timeoutSec;
    final int firstRetrySec;
    final int retrySec;
    final String regCallId = newId();
    final String tag = newId();
    int cseq;
    boolean registered;
    boolean regWanted;
    String realm;
    String nonce;
    int failedRegs;
    ScheduledFuture<?> regTimer;

    Acc(int id, Account account, AccountConfig cfg, int transportId) {
      this.id = id;
      this.account = account;
      this.idUri = cfg.idUri;
      this.user = userOf(cfg.idUri);
      this.registrar = cfg.getRegConfig().registrarUri;
      List<String> proxies = cfg.getSipConfig().getProxies().items;
      this.proxy = proxies.isEmpty() ? "" : proxies.get(0);
      this.regHeaders = new ArrayList<>(cfg.getRegConfig().headers.items);
      this.creds = new ArrayList<>(cfg.getSipConfig().getAuthCreds().items);
      this.transportId = transportId;
      this.instanceId = cfg.getNatConfig().sipOutboundInstanceId;
      this.timeoutSec = cfg.getRegConfig().timeoutSec;
      this.firstRetrySec = cfg.getRegConfig().firstRetryIntervalSec;
      this.retrySec = cfg.getRegConfig().retryIntervalSec;
    }
  }

  /** A request waiting for its final response. */
  private static final class Tx {
    final Acc acc;
    final String method;
    final String callId;
    final int cseq;
    boolean on;
    boolean withAuth;
    boolean silent;
    String toUri;
    SWIGTYPE_p_void userData;
    Conn conn;
    ScheduledFuture<?> timer;

    Tx(Acc acc, String method, String callId, int cseq) {
      this.acc = acc;
      this.method = method;
      this.callId = callId;
      this.cseq = cseq;
    }

    String key() {
      return callId + "/" + cseq + "/" + method;
    }
  }

  static void Endpoint_libCreate() throws Exception {
    synchronized (lock) {
      if (created) {
        throw new Exception("libCreate(): the library is already created");
      }
      created = true;
      worker = new ScheduledThreadPoolExecutor(1, r -> {
        Thread t = new Thread(r, "pjsua worker");
        t.setDaemon(true);
        return t;
      });
      worker.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }
  }

  static void Endpoint_libInit(EpConfig cfg) throws Exception {
    synchronized (lock) {
      if (!created) {
        throw new Exception("libInit(): libCreate() was not called");
      }
      logConfig = cfg.getLogConfig();
      userAgent = cfg.getUaConfig().userAgent;
    }
    log(3, "pjsua_core.c", "pjsua version " + VERSION + " initialized, User-Agent: " + userAgent);
  }

  static int Endpoint_transportCreate(pjsip_transport_type_e type, TransportConfig cfg) throws Exception {
    Transport tp;
    synchronized (lock) {
      if (logConfig == null) {
        throw new Exception("transportCreate(): libInit() was not called");
      }
      tp = new Transport(transports.size(), type, cfg.getTlsConfig().method);
      if (tp.udp()) {
        final Transport udp = tp;
        udp.udpSocket = new DatagramSocket(cfg.port);
        Thread reader = new Thread(() -> {
          byte[] buffer = new byte[65536];
          while (!udp.udpSocket.isClosed()) {
            try {
              DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
              udp.udpSocket.receive(packet);
              InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
              Conn c;
              synchronized (lock) {
                c = udp.conns.get(from.getHostString() + ":" + from.getPort());
              }
              if (c != null) {
                received(c, Arrays.copyOf(packet.getData(), packet.getLength()));
              }
            } catch (IOException ignored) {
            }
          }
        }, "pjsua UDP " + udp.udpSocket.getLocalPort());
        reader.setDaemon(true);
        reader.start();
      }
      transports.add(tp);
    }
    log(3, "sip_transport.c", tp.name() + " transport " + tp.id + " created"
        + (tp.udp() ? " on port " + tp.udpSocket.getLocalPort() : ""));
    return tp.id;
  }

  static void Endpoint_libDestroy() {
    List<Acc> registered = new ArrayList<>();
    synchronized (lock) {
      for (Acc a : accounts.values()) {
        if (a.registered) {
          registered.add(a);
        }
      }
    }
    for (Acc a : registered) {
      sendRegister(a, false, true);
    }
    synchronized (lock) {
      for (Transport tp : transports) {
        for (Conn c : tp.conns.values()) {
          c.close();
        }
        if (tp.udpSocket != null) {
          tp.udpSocket.close();
        }
      }
      transports.clear();
      accounts.clear();
      transactions.clear();
      if (worker != null) {
        worker.shutdown();
      }
      worker = null;
      created = false;
    }
    log(3, "pjsua_core.c", "pjsua destroyed");
    logConfig = null;
  }

  static void Account_create(Account account, AccountConfig cfg) throws Exception {
    Acc a;
    synchronized (lock) {
      if (logConfig == null) {
        throw new Exception("Account.create(): libInit() was not called");
      }
      if (account.acc != null && accounts.get(account.acc.id) == account.acc) {
        throw new Exception("Account.create(): the account is already created");
      }
      int transportId = cfg.getSipConfig().transportId;
      if (transportId < 0 && !transports.isEmpty()) {
        transportId = 0;
      }
      if (transportId < 0 || transportId >= transports.size()) {
        throw new Exception("Account.create(): no transport " + transportId);
      }
      a = new Acc(++lastAccId, account, cfg, transportId);
      accounts.put(a.id, a);
      account.acc = a;
    }
    log(3, "pjsua_acc.c", "Account " + a.idUri + " added with id " + a.id);
    if (!a.registrar.isEmpty() && cfg.getRegConfig().registerOnAdd) {
      register(a, true);
    }
  }

  static boolean Account_isValid(Account account) {
    synchronized (lock) {
      return account.acc != null && accounts.get(account.acc.id) == account.acc;
    }
  }

  static void Account_setRegistration(Account account, boolean renew) throws Exception {
    if (!Account_isValid(account)) {
      throw new Exception("setRegistration(): invalid account");
    }
    if (account.acc.registrar.isEmpty()) {
      throw new Exception("setRegistration(): the account has no registrar");
    }
    register(account.acc, renew);
  }

  static void Account_delete(Account account) {
    Acc a;
    synchronized (lock) {
      a = account.acc;
      if (a == null || accounts.get(a.id) != a) {
        return;
      }
      accounts.remove(a.id);
      a.regWanted = false;
      if (a.regTimer != null) {
        a.regTimer.cancel(false);
      }
    }
    if (a.registered) {
      sendRegister(a, false, true);
    }
    log(3, "pjsua_acc.c", "Account " + a.idUri + " deleted");
  }

  static void Account_sendInstantMessage(Account account, String uri, SendInstantMessageParam prm, String callId) throws Exception {
    if (!Account_isValid(account)) {
      throw new Exception("sendInstantMessage(): invalid account");
    }
    Acc a = account.acc;
    Tx tx = new Tx(a, "MESSAGE", callId == null || callId.isEmpty() ? newId() : callId, nextCseq(a));
    tx.toUri = uri;
    tx.userData = prm.userData;
    Conn c;
    try {
      c = connection(a);
    } catch (IOException e) {
      log(2, "pjsua_im.c", "Cannot send MESSAGE to " + uri + ": " + e);
      post(() -> complete(tx, 503, null));
      return;
    }
    List<String[]> h = new ArrayList<>();
    h.add(via(c));
    h.add(new String[] {"Max-Forwards", "70"});
    h.add(new String[] {"From", angle(a.idUri) + ";tag=" + newId()});
    h.add(new String[] {"To", angle(uri)});
    h.add(new String[] {"Call-ID", tx.callId});
    h.add(new String[] {"CSeq", tx.cseq + " MESSAGE"});
    h.add(new String[] {"User-Agent", userAgent});
    h.add(new String[] {"Content-Type", prm.contentType});
    for (SipHeader header : prm.getTxOption().headers.items) {
      h.add(new String[] {header.hName, header.hValue});
    }
    send(c, tx, "MESSAGE " + bare(uri) + " SIP/2.0", h, prm.content);
  }

  private static int nextCseq(Acc a) {
    synchronized (lock) {
      return ++a.cseq;
    }
  }

  private static void register(Acc a, boolean on) {
    synchronized (lock) {
      a.regWanted = on;
      if (a.regTimer != null) {
        a.regTimer.cancel(false);
        a.regTimer = null;
      }
    }
    sendRegister(a, on, false);
  }

  private static void sendRegister(Acc a, boolean on, boolean silent) {
    Tx tx = new Tx(a, "REGISTER", a.regCallId, nextCseq(a));
    tx.on = on;
    tx.silent = silent;
    Conn c;
    try {
      c = connection(a);
    } catch (IOException e) {
      log(2, "pjsua_acc.c", "Cannot send REGISTER for " + a.idUri + ": " + e);
      post(() -> complete(tx, 503, null));
      return;
    }
    Transport tp = c.tp;
    List<String[]> h = new ArrayList<>();
    h.add(via(c));
    h.add(new String[] {"Max-Forwards", "70"});
    h.add(new String[] {"From", angle(a.idUri) + ";tag=" + a.tag});
    h.add(new String[] {"To", angle(a.idUri)});
    h.add(new String[] {"Call-ID", a.regCallId});
    h.add(new String[] {"CSeq", tx.cseq + " REGISTER"});
    h.add(new String[] {"Contact", "<sip:" + a.user + "@" + c.local + ";transport=" + tp.name().toLowerCase() + ">"
        + (a.instanceId.isEmpty() ? "" : ";+sip.instance=\"" + a.instanceId + "\"")});
    h.add(new String[] {"Expires", String.valueOf(on ? a.timeoutSec : 0)});
    h.add(new String[] {"User-Agent", userAgent});
    for (SipHeader header : a.regHeaders) {
      h.add(new String[] {header.hName, header.hValue});
    }
    String realm;
    String nonce;
    synchronized (lock) {
      realm = a.realm;
      nonce = a.nonce;
    }
    AuthCredInfo cred = nonce == null ? null : credential(a, realm);
    if (cred != null) {
      String uri = bare(a.registrar);
      // The digest follows RFC 2617 without qop: there is no cnonce or nc, even when the challenge
      // offers qop=auth, and the algorithm is always MD5. pjsip answers a qop=auth challenge with
      // cnonce, nc and qop, so a registrar that insists on qop accepts pjsip's REGISTER but not
      // this one.
      String ha1 = cred.dataType == 1 ? cred.data : md5(cred.username + ":" + realm + ":" + cred.data);
      String response = md5(ha1 + ":" + nonce + ":" + md5("REGISTER:" + uri));
      h.add(new String[] {"Authorization", "Digest username=\"" + cred.username + "\", realm=\"" + realm
          + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\", response=\"" + response + "\", algorithm=MD5"});
      tx.withAuth = true;
    }
    send(c, tx, "REGISTER " + bare(a.registrar) + " SIP/2.0", h, "");
  }

  private static AuthCredInfo credential(Acc a, String realm) {
    for (AuthCredInfo cred : a.creds) {
      if ("*".equals(cred.realm) || cred.realm == null || cred.realm.isEmpty() || cred.realm.equals(realm)) {
        return cred;
      }
    }
    return null;
  }

  private static void registerResult(Tx tx, int code, SipMessage response) {
    Acc a = tx.acc;
    boolean valid;
    synchronized (lock) {
      valid = accounts.get(a.id) == a;
    }
    if ((code == 401 || code == 407) && response != null && valid) {
      String challenge = response.header(code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
      String realm = param(challenge, "realm");
      if (challenge != null && (!tx.withAuth || challenge.contains("stale=true")) && credential(a, realm) != null) {
        synchronized (lock) {
          a.realm = realm;
          a.nonce = param(challenge, "nonce");
        }
        sendRegister(a, tx.on, tx.silent);
        return;
      }
    }
    int expiration = -1;
    synchronized (lock) {
      if (a.regTimer != null) {
        a.regTimer.cancel(false);
        a.regTimer = null;
      }
      if (code / 100 == 2 && tx.on) {
        expiration = a.timeoutSec;
        String expires = response == null ? null : response.header("Expires");
        if (expires != null) {
          expiration = Integer.parseInt(expires.trim());
        }
        a.registered = true;
        a.failedRegs = 0;
        if (valid && a.regWanted && expiration > 0 && worker != null) {
          a.regTimer = worker.schedule(() -> sendRegister(a, true, false), Math.max(expiration - 10, expiration * 9 / 10), TimeUnit.SECONDS);
        }
      } else {
        a.registered = false;
        if (code / 100 != 2 && tx.on && valid && a.regWanted && worker != null) {
          int delay = a.failedRegs++ == 0 && a.firstRetrySec > 0 ? a.firstRetrySec : a.retrySec;
          if (delay > 0) {
            a.regTimer = worker.schedule(() -> sendRegister(a, true, false), delay, TimeUnit.SECONDS);
          }
        }
      }
    }
    log(code / 100 == 2 ? 3 : 2, "pjsua_acc.c", (tx.on ? "Registration" : "Unregistration") + " of " + a.idUri + ": status " + code
        + (expiration > 0 ? ", expires " + expiration : ""));
    if (valid && !tx.silent) {
      int exp = expiration;
      try {
        a.account.onRegState(new OnRegStateParam(code, exp));
      } catch (Throwable t) {
        log(1, "pjsua_acc.c", "onRegState threw " + t);
      }
    }
  }

  /** Hands the final status of a request to the account; runs on the worker thread. */
  private static void complete(Tx tx, int code, SipMessage response) {
    if (tx.timer != null) {
      tx.timer.cancel(false);
    }
    if ("REGISTER".equals(tx.method)) {
      registerResult(tx, code, response);
    } else if ("MESSAGE".equals(tx.method)) {
      // A 401 or 407 to a MESSAGE is handed to onInstantMessageStatus as the final status, because
      // only REGISTER retries with credentials in this code. pjsua resends a challenged MESSAGE
      // with the account's credentials before it reports a status.
      log(code / 100 == 2 ? 4 : 2, "pjsua_im.c", "MESSAGE to " + tx.toUri + " (Call-ID " + tx.callId + "): status " + code);
      long rx = newPtr(new RxData(response == null ? new byte[0] : response.raw));
      try {
        tx.acc.account.onInstantMessageStatus(new OnInstantMessageStatusParam(tx.userData, tx.toUri, code, rx));
      } catch (Throwable t) {
        log(1, "pjsua_im.c", "onInstantMessageStatus threw " + t);
      } finally {
        objects.remove(rx);
      }
    } else {
      log(4, "pjsua_core.c", tx.method + " (Call-ID " + tx.callId + "): status " + code);
    }
  }

  private static Conn connection(Acc a) throws IOException {
    Transport tp;
    synchronized (lock) {
      if (a.transportId >= transports.size()) {
        throw new IOException("The transport of the account is gone");
      }
      tp = transports.get(a.transportId);
    }
    String target = bare(a.proxy.isEmpty() ? a.registrar : a.proxy);
    String hostPort = target.replaceFirst("^sips?:", "").replaceFirst(";.*$", "");
    hostPort = hostPort.substring(hostPort.indexOf('@') + 1);
    int colon = hostPort.lastIndexOf(':');
    boolean hasPort = colon > 0 && hostPort.indexOf(']') < colon;
    String host = hasPort ? hostPort.substring(0, colon) : hostPort;
    int port = hasPort ? Integer.parseInt(hostPort.substring(colon + 1)) : tp.tls() ? 5061 : 5060;
    return connection(tp, host.replace("[", "").replace("]", ""), port);
  }

  private static Conn connection(Transport tp, String host, int port) throws IOException {
    synchronized (lock) {
      String key = host + ":" + port;
      Conn c = tp.conns.get(key);
      if (c != null && !c.closed) {
        return c;
      }
      c = new Conn(tp, new InetSocketAddress(host, port));
      c.open();
      tp.conns.put(key, c);
      if (tp.udp()) {
        tp.conns.put(c.remote.getAddress().getHostAddress() + ":" + port, c);
      }
      log(4, "sip_transport.c", tp.name() + " connection " + c.local + " -> " + c.remote + " ready");
      return c;
    }
  }

  private static boolean send(Conn c, Tx tx, String firstLine, List<String[]> headers, String body) {
    byte[] data = SipMessage.build(firstLine, headers, body);
    tx.conn = c;
    transactions.put(tx.key(), tx);
    ScheduledThreadPoolExecutor w = worker;
    if (w != null) {
      tx.timer = w.schedule(() -> {
        if (transactions.remove(tx.key()) != null) {
          complete(tx, 408, null);
        }
      }, 32, TimeUnit.SECONDS);
    }
    try {
      c.send(data);
      log(5, "sip_transport.c", "TX " + data.length + " bytes to " + c.tp.name() + " " + c.remote + ":\n" + new String(data, StandardCharsets.UTF_8));
      return true;
    } catch (IOException e) {
      log(2, "sip_transport.c", "Cannot send to " + c.remote + ": " + e);
      c.close();
      if (transactions.remove(tx.key()) != null) {
        post(() -> complete(tx, 503, null));
      }
      return false;
    }
  }

  private static void post(Runnable r) {
    ScheduledThreadPoolExecutor w = worker;
    if (w != null) {
      try {
        w.execute(r);
      } catch (RuntimeException ignored) {
      }
    }
  }

  private static void received(Conn c, byte[] raw) {
    post(() -> handle(c, raw));
  }

  private static void closedByPeer(Conn c) {
    boolean ours = c.closed;
    c.closed = true;
    log(ours ? 4 : 2, "sip_transport.c", c.tp.name() + " connection to " + c.remote + " closed");
    post(() -> {
      for (Tx tx : new ArrayList<>(transactions.values())) {
        if (tx.conn == c && transactions.remove(tx.key()) != null) {
          complete(tx, 503, null);
        }
      }
      List<Acc> again = new ArrayList<>();
      synchronized (lock) {
        for (Acc a : accounts.values()) {
          if (a.registered && a.regWanted) {
            again.add(a);
          }
        }
      }
      for (Acc a : again) {
        sendRegister(a, true, false);
      }
    });
  }

  private static void handle(Conn c, byte[] raw) {
    SipMessage m;
    try {
      m = new SipMessage(raw);
    } catch (RuntimeException e) {
      log(2, "sip_transport.c", "Dropping unparsable message from " + c.remote + ": " + e);
      return;
    }
    log(5, "sip_transport.c", "RX " + raw.length + " bytes from " + c.tp.name() + " " + c.remote + ":\n" + new String(raw, StandardCharsets.UTF_8));
    if (m.isResponse()) {
      if (m.code() < 200) {
        return;
      }
      Tx tx = transactions.remove(m.header("Call-ID") + "/" + m.cseq() + "/" + m.cseqMethod());
      if (tx != null) {
        complete(tx, m.code(), m);
      }
      return;
    }
    switch (m.method()) {
      case "MESSAGE":
        incomingMessage(c, m);
        break;
      case "NOTIFY":
        incomingNotify(c, m);
        break;
      case "OPTIONS":
        respond(c, m, 200, "OK");
        break;
      default:
        respond(c, m, 501, "Not Implemented");
    }
  }

  private static Acc accountFor(SipMessage m) {
    String ruser = userOf(m.requestUri());
    String tuser = userOf(uriOf(m.header("To")));
    synchronized (lock) {
      for (Acc a : accounts.values()) {
        if (a.user.equals(ruser)) {
          return a;
        }
      }
      for (Acc a : accounts.values()) {
        if (a.user.equals(tuser)) {
          return a;
        }
      }
    }
    return null;
  }

  private static void incomingMessage(Conn c, SipMessage m) {
    Acc a = accountFor(m);
    if (a == null) {
      respond(c, m, 404, "Not Found");
      return;
    }
    String contentType = m.header("Content-Type");
    if (contentType == null) {
      contentType = "text/plain";
    }
    String to = uriOf(m.header("To"));
    int code = 200;
    QliqSipData q = qliqSip;
    if (q != null && MIME_ENCRYPTED.equals(contentType) && !m.body.isEmpty() && userOf(to).equals(q.qliqId)
        && !decryptable(q, m.body)) {
      code = 493;
      contentType = MIME_UNDECIPHERABLE;
      qliqLog(q, "Cannot decrypt message " + m.header("Call-ID") + " with the key of " + q.qliqId);
    }
    respond(c, m, code, code == 200 ? "OK" : "Undecipherable");
    long rx = newPtr(new RxData(m.raw));
    try {
      a.account.onInstantMessage(new OnInstantMessageParam(uriOf(m.header("From")), to, contentType, m.body, rx));
    } catch (Throwable t) {
      log(1, "pjsua_im.c", "onInstantMessage threw " + t);
    } finally {
      objects.remove(rx);
    }
  }

  private static void incomingNotify(Conn c, SipMessage m) {
    Acc a = accountFor(m);
    if (a == null) {
      respond(c, m, 404, "Not Found");
      return;
    }
    respond(c, m, 200, "OK");
    long rx = newPtr(new RxData(m.raw));
    OnNotifyParam prm = new OnNotifyParam();
    try {
      prm.setFromUri(uriOf(m.header("From")));
      prm.setToUri(uriOf(m.header("To")));
      prm.setRdata(new SipRxData(rx, false));
      a.account.onNotify(prm);
    } catch (Throwable t) {
      log(1, "pjsua_acc.c", "onNotify threw " + t);
    } finally {
      prm.delete();
      objects.remove(rx);
    }
  }

  private static void respond(Conn c, SipMessage request, int code, String reason) {
    List<String[]> h = new ArrayList<>();
    for (String[] header : request.headers) {
      String name = header[0];
      if (name.equalsIgnoreCase("Via") || name.equalsIgnoreCase("From") || name.equalsIgnoreCase("Call-ID")
          || name.equalsIgnoreCase("CSeq")) {
        h.add(header);
      } else if (name.equalsIgnoreCase("To")) {
        h.add(new String[] {"To", header[1].contains(";tag=") ? header[1] : header[1] + ";tag=" + newId()});
      }
    }
    h.add(new String[] {"User-Agent", userAgent});
    byte[] data = SipMessage.build("SIP/2.0 " + code + " " + reason, h, "");
    try {
      c.send(data);
      log(5, "sip_transport.c", "TX " + data.length + " bytes to " + c.tp.name() + " " + c.remote + ":\n" + new String(data, StandardCharsets.UTF_8));
    } catch (IOException e) {
      log(2, "sip_transport.c", "Cannot send response to " + c.remote + ": " + e);
    }
  }

  // ------------------------------------------------------------------ decryption check of QliqSip

  private static boolean decryptable(QliqSipData q, String body) {
    if (q.privateKey == null || q.privateKey.isEmpty()) {
      return true;
    }
    try {
      PrivateKey key = privateKey(q.privateKey, q.privateKeyPassword);
      byte[] data = Base64.getMimeDecoder().decode(body);
      int block = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, key);
      for (int i = 0; i < data.length; i += block) {
        cipher.doFinal(data, i, Math.min(block, data.length - i));
      }
      return data.length > 0;
    } catch (Exception e) {
      return false;
    }
  }

  /** Reads an OpenSSL "RSA PRIVATE KEY" PEM (encrypted with the password or not) or a bare Base64 PKCS#8 key. */
  private static PrivateKey privateKey(String text, String password) throws Exception {
    KeyFactory rsa = KeyFactory.getInstance("RSA");
    if (!text.startsWith("-----BEGIN RSA ")) {
      return rsa.generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(text)));
    }
    String dekInfo = null;
    StringBuilder base64 = new StringBuilder();
    for (String line : text.split("\r?\n")) {
      if (line.startsWith("DEK-Info:")) {
        dekInfo = line.substring(9).trim();
      } else if (!line.startsWith("-----") && !line.contains(":")) {
        base64.append(line.trim());
      }
    }
    byte[] der = Base64.getDecoder().decode(base64.toString());
    if (dekInfo != null) {
      String[] parts = dekInfo.split(",");
      byte[] iv = new BigInteger("01" + parts[1].trim(), 16).toByteArray();
      iv = Arrays.copyOfRange(iv, 1, iv.length);
      String name = parts[0].trim().toUpperCase();
      boolean aes = name.startsWith("AES-");
      int keyLength = aes ? Integer.parseInt(name.substring(4, 7)) / 8 : 24;
      byte[] key = new byte[keyLength];
      byte[] previous = new byte[0];
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      for (int filled = 0; filled < keyLength; ) {
        md5.update(previous);
        md5.update(password.getBytes(StandardCharsets.UTF_8));
        md5.update(iv, 0, 8);
        previous = md5.digest();
        int n = Math.min(previous.length, keyLength - filled);
        System.arraycopy(previous, 0, key, filled, n);
        filled += n;
      }
      Cipher cipher = Cipher.getInstance(aes ? "AES/CBC/PKCS5Padding" : "DESede/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, aes ? "AES" : "DESede"), new IvParameterSpec(iv));
      der = cipher.doFinal(der);
    }
    int[] pos = {0};
    if ((der[pos[0]++] & 0xff) != 0x30) {
      throw new IllegalArgumentException("Not an RSA private key");
    }
    derLength(der, pos);
    BigInteger[] v = new BigInteger[9];
    for (int i = 0; i < 9; i++) {
      if ((der[pos[0]++] & 0xff) != 0x02) {
        throw new IllegalArgumentException("Not an RSA private key");
      }
      int n = derLength(der, pos);
      v[i] = new BigInteger(Arrays.copyOfRange(der, pos[0], pos[0] + n));
      pos[0] += n;
    }
    return rsa.generatePrivate(new RSAPrivateCrtKeySpec(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]));
  }

  private static int derLength(byte[] der, int[] pos) {
    int b = der[pos[0]++] & 0xff;
    if (b < 0x80) {
      return b;
    }
    int n = 0;
    for (int i = 0; i < (b & 0x7f); i++) {
      n = (n << 8) | (der[pos[0]++] & 0xff);
    }
    return n;
  }

  // ------------------------------------------------------------------ messages and helpers


  private static String[] via(Conn c) {
    return new String[] {"Via", "SIP/2.0/" + c.tp.name() + " " + c.local + ";rport;branch=z9hG4bK" + newId()};
  }

  private static String newId() {
    return new BigInteger(64, random).toString(36);
  }

  /** "<sip:u@h>" for a URI with or without angle brackets. */
  private static String angle(String uri) {
    return uri.trim().startsWith("<") || uri.contains("<") ? uri.trim() : "<" + uri.trim() + ">";
  }

  /** The URI without angle brackets (and without a display name). */
  private static String bare(String uri) {
    String u = uri.trim();
    int lt = u.indexOf('<');
    if (lt >= 0) {
      u = u.substring(lt + 1, u.indexOf('>', lt));
    }
    return u;
  }

  /** The URI of a From or To header value, with its display name but without the tag. */
  private static String uriOf(String headerValue) {
    if (headerValue == null) {
      return "";
    }
    int gt = headerValue.indexOf('>');
    if (gt >= 0) {
      return headerValue.substring(0, gt + 1).trim();
    }
    int semi = headerValue.indexOf(';');
    return (semi >= 0 ? headerValue.substring(0, semi) : headerValue).trim();
  }

  private static String userOf(String uri) {
    String u = bare(uri).replaceFirst("^sips?:", "");
    int at = u.indexOf('@');
    return at >= 0 ? u.substring(0, at) : "";
  }

  private static String param(String header, String name) {
    if (header == null) {
      return null;
    }
    java.util.regex.Matcher m = java.util.regex.Pattern.compile(name + "=\"?([^\",]*)\"?").matcher(header);
    return m.find() ? m.group(1) : null;
  }

  private static String md5(String text) {
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      return String.format("%032x", new BigInteger(1, d));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** Writes a log line through the configured writer, decorated as pjlib does. */
  private static void log(int level, String sender, String text) {
    LogConfig lc = logConfig;
    if (lc == null || level > lc.level) {
      return;
    }
    StringBuilder line = new StringBuilder();
    if ((lc.decor & pj_log_decoration.PJ_LOG_HAS_TIME.swigValue()) != 0) {
      line.append(new SimpleDateFormat((lc.decor & pj_log_decoration.PJ_LOG_HAS_MICRO_SEC.swigValue()) != 0
          ? "HH:mm:ss.SSS" : "HH:mm:ss").format(new Date())).append(' ');
    }
    if ((lc.decor & pj_log_decoration.PJ_LOG_HAS_SENDER.swigValue()) != 0) {
      line.append(String.format("%-20s", sender)).append(' ');
    }
    if ((lc.decor & pj_log_decoration.PJ_LOG_HAS_SPACE.swigValue()) != 0) {
      line.append(' ');
    }
    line.append(text);
    if ((lc.decor & pj_log_decoration.PJ_LOG_HAS_CR.swigValue()) != 0) {
      line.append('\r');
    }
    if ((lc.decor & pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()) != 0) {
      line.append('\n');
    }
    // A configured writer gets every entry up to LogConfig.level, and only without a writer is
    // consoleLevel applied, to stdout. In pjsua the log callback replaces console output and
    // receives only entries up to console level, while level bounds the log file.
    LogWriter writer = lc.writer;
    if (writer != null) {
      try {
        writer.write(new LogEntry(level, line.toString()));
      } catch (Throwable ignored) {
      }
    } else if (level <= lc.consoleLevel) {
      System.out.print(line);
    }
  }
}
