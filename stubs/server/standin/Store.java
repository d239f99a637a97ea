package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in for the app's web server and SIP server (see WebServer, SipServer): the
 * data both serve, loaded from a seed JSON file (stubs/server/seed.json) and changed as requests
 * ask. It holds users (with passwords), groups, on-call groups, multiparties, quick messages,
 * invitations, files, visit schedules and tracker events, qliqStors with their EMR patients and
 * the files uploaded to them, fax contacts and video call sessions, and an RSA key pair (2048
 * bits, made when first needed) for every user, group, multiparty and qliqStor. Private keys go
 * out as OpenSSL PEM encrypted with AES-256-CBC under the asking user's password, the form the
 * app's Crypto reads. Logins get a JSON Web Token signed with a key of this run (HS256).
 */
final class Store {
  /** User fields that go to the app (USER/CONTACT of the web API); the rest stays here. */
  private static final List<String> USER_FIELDS = Arrays.asList("primary_email", "first_name", "middle", "last_name",
      "qliq_id", "sip_uri", "address", "city", "state", "zip", "phone", "mobile", "fax", "npi", "taxonomy_code",
      "credentials", "profession", "user_status", "pager_info", "pager_user", "service", "avatar", "presence_status",
      "presence_message", "forwarding_qliq_id");
  /** Group fields that go to the app (GROUP of the web API). */
  private static final List<String> GROUP_FIELDS = Arrays.asList("qliq_id", "name", "acronym", "address", "city",
      "state", "zip", "phone", "fax", "sip_uri", "npi", "taxonomy_code", "open_membership", "can_broadcast",
      "can_group_message", "parent_group", "qliq_stor_info");
  /** Patient fields that go to the app (PATIENT of search_patients); the rest stays here. */
  private static final List<String> PATIENT_FIELDS = Arrays.asList("uuid", "first_name", "last_name", "middle_name",
      "gender", "dob", "mrn", "master_patient_index", "patient_account_number", "ssn", "drivers_license_number",
      "alternate_patient_id", "hl7_id", "address", "phone_home", "phone_work", "email", "marital_status", "race",
      "nationality", "insurance", "language", "deceased", "date_of_death");
  /** Fax contact fields that go to the app; is_created_by_user is worked out for the viewer. */
  static final List<String> FAX_CONTACT_FIELDS = Arrays.asList("uuid", "contact_name", "fax_number", "voice_number",
      "organization", "group_qliq_id");

  final Map<String, Object> seed;
  /** SIP domain of every sip_uri and the digest realm of the SIP stand-in. */
  final String domain;
  final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> oncallGroups = new LinkedHashMap<>();
  final Map<String, Map<String, Object>> multiparties = new LinkedHashMap<>();
  final List<Map<String, Object>> quickMessages = new ArrayList<>();
  final Map<String, Map<String, Object>> invitations = new LinkedHashMap<>();
  final List<Map<String, Object>> schedules = new ArrayList<>();
  final List<Map<String, Object>> trackerEvents = new ArrayList<>();
  /** qliqStors (EMR sources) by qliq id: name and device uuid; a group reaches one by its qliq_stor_info. */
  final Map<String, Map<String, Object>> qliqStors = new LinkedHashMap<>();
  /** EMR patients, each of one qliqStor (qliqstor_qliq_id), with their providers and visits. */
  final List<Map<String, Object>> patients = new ArrayList<>();
  /** Fax contacts of a group (group_qliq_id) or made by a user (created_by). */
  final List<Map<String, Object>> faxContacts = new ArrayList<>();
  /** Video call sessions by session id: caller, callee, tokens, who is in, state. */
  final Map<String, Map<String, Object>> rtcSessions = new LinkedHashMap<>();
  /** Files uploaded to a qliqStor by upload uuid: bytes and the metadata sent with them. */
  final Map<String, Map<String, Object>> qliqStorUploads = new LinkedHashMap<>();
  /** Uploaded files by saved name: bytes, uploader and recipient. */
  final Map<String, Map<String, Object>> files = new LinkedHashMap<>();
  /** Devices by device uuid: owner, name, device key, lock and wipe state. */
  final Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
  /** API keys given at login, to the qliq id they belong to. */
  final Map<String, String> apiKeys = new LinkedHashMap<>();
  /** What a real server would send by e-mail or SMS, and what it would hand to its staff. */
  final List<Map<String, Object>> outbox = new ArrayList<>();
  final List<Map<String, Object>> incidents = new ArrayList<>();
  final List<Map<String, Object>> feedback = new ArrayList<>();
  private final Map<String, KeyPair> keys = new LinkedHashMap<>();
  private final SecureRandom random = new SecureRandom();
  /** The key the server signs its JSON Web Tokens with (HS256), new for each run. */
  private final byte[] jwtKey = new byte[32];
  private long lastId;

  @SuppressWarnings("unchecked")
  Store(Map<String, Object> seed) {
    this.seed = seed;
    random.nextBytes(jwtKey);
    this.domain = str(seed.getOrDefault("domain", "app.example"));
    for (Map<String, Object> u : (List<Map<String, Object>>) seed.getOrDefault("users", List.of())) {
      Map<String, Object> user = new LinkedHashMap<>(u);
      user.putIfAbsent("sip_uri", "sip:" + user.get("qliq_id") + "@" + domain);
      user.putIfAbsent("user_status", "active");
      user.putIfAbsent("presence_status", "online");
      user.putIfAbsent("sip_password", user.get("password"));
      user.putIfAbsent("contacts", new ArrayList<>());
      users.put(str(user.get("qliq_id")), user);
    }
    for (Map<String, Object> g : (List<Map<String, Object>>) seed.getOrDefault("groups", List.of())) {
      Map<String, Object> group = new LinkedHashMap<>(g);
      group.putIfAbsent("sip_uri", "sip:" + group.get("qliq_id") + "@" + domain);
      group.putIfAbsent("members", new ArrayList<>());
      groups.put(str(group.get("qliq_id")), group);
    }
    for (Map<String, Object> g : (List<Map<String, Object>>) seed.getOrDefault("oncall_groups", List.of())) {
      Map<String, Object> group = new LinkedHashMap<>(g);
      group.putIfAbsent("sip_uri", "sip:" + group.get("qliq_id") + "@" + domain);
      group.putIfAbsent("last_updated_epoch", System.currentTimeMillis() / 1000);
      oncallGroups.put(str(group.get("qliq_id")), group);
    }
    for (Map<String, Object> m : (List<Map<String, Object>>) seed.getOrDefault("quick_messages", List.of())) {
      quickMessages.add(new LinkedHashMap<>(m));
    }
    for (Map<String, Object> s : (List<Map<String, Object>>) seed.getOrDefault("schedules", List.of())) {
      schedules.add(new LinkedHashMap<>(s));
    }
    for (Map<String, Object> q : (List<Map<String, Object>>) seed.getOrDefault("qliqstors", List.of())) {
      qliqStors.put(str(q.get("qliq_id")), new LinkedHashMap<>(q));
    }
    for (Map<String, Object> p : (List<Map<String, Object>>) seed.getOrDefault("patients", List.of())) {
      patients.add(new LinkedHashMap<>(p));
    }
    for (Map<String, Object> c : (List<Map<String, Object>>) seed.getOrDefault("fax_contacts", List.of())) {
      faxContacts.add(new LinkedHashMap<>(c));
    }
    for (String id : users.keySet()) {
      lastId = Math.max(lastId, numeric(id));
    }
    for (String id : qliqStors.keySet()) {
      lastId = Math.max(lastId, numeric(id));
    }
    for (String id : groups.keySet()) {
      lastId = Math.max(lastId, numeric(id));
    }
    for (String id : oncallGroups.keySet()) {
      lastId = Math.max(lastId, numeric(id));
    }
  }

  private static long numeric(String id) {
    try {
      return Long.parseLong(id);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static String str(Object o) {
    return o == null ? "" : String.valueOf(o);
  }

  static boolean bool(Object o) {
    return o instanceof Boolean ? (Boolean) o : Boolean.parseBoolean(str(o));
  }

  synchronized String newQliqId() {
    return String.valueOf(++lastId);
  }

  synchronized String newToken(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    return new BigInteger(1, b).toString(16);
  }

  // ------------------------------------------------------------------ users and membership

  synchronized Map<String, Object> userByLogin(String login) {
    String l = login.trim().toLowerCase(Locale.ROOT);
    String digits = l.replaceAll("\\D+", "");
    for (Map<String, Object> u : users.values()) {
      if (str(u.get("primary_email")).toLowerCase(Locale.ROOT).equals(l) || str(u.get("qliq_id")).equals(l)
          || (!digits.isEmpty() && digits.length() == l.length() && str(u.get("mobile")).replaceAll("\\D+", "").equals(digits))) {
        return u;
      }
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  synchronized List<String> members(Map<String, Object> group) {
    return (List<String>) group.computeIfAbsent("members", k -> new ArrayList<>());
  }

  synchronized List<Map<String, Object>> groupsOf(String qliqId) {
    List<Map<String, Object>> result = new ArrayList<>();
    for (Map<String, Object> g : groups.values()) {
      if (members(g).contains(qliqId)) {
        result.add(g);
      }
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  synchronized List<String> personalContacts(Map<String, Object> user) {
    return (List<String>) user.computeIfAbsent("contacts", k -> new ArrayList<>());
  }

  /** Users who share a group with the user, and the user's personal contacts; not the user. */
  synchronized List<Map<String, Object>> contactsOf(Map<String, Object> user) {
    Set<String> ids = new LinkedHashSet<>();
    for (Map<String, Object> g : groupsOf(str(user.get("qliq_id")))) {
      ids.addAll(members(g));
    }
    ids.addAll(personalContacts(user));
    ids.remove(str(user.get("qliq_id")));
    List<Map<String, Object>> result = new ArrayList<>();
    for (String id : ids) {
      Map<String, Object> u = users.get(id);
      if (u != null) {
        result.add(u);
      }
    }
    return result;
  }

  /** The qliq ids a SIP message to this id goes to: the user, or each member of a group or multiparty. */
  @SuppressWarnings("unchecked")
  synchronized List<String> recipientsOf(String qliqId) {
    if (users.containsKey(qliqId)) {
      return List.of(qliqId);
    }
    Map<String, Object> g = groups.containsKey(qliqId) ? groups.get(qliqId) : oncallGroups.get(qliqId);
    if (g != null) {
      return new ArrayList<>(members(g));
    }
    Map<String, Object> mp = multiparties.get(qliqId);
    if (mp != null) {
      List<String> ids = new ArrayList<>();
      for (Map<String, Object> p : (List<Map<String, Object>>) mp.get("participants")) {
        ids.add(str(p.get("qliq_id")));
      }
      return ids;
    }
    return null;
  }

  /** The user as the web API gives it: USER/CONTACT fields and the groups shared with the viewer. */
  synchronized Map<String, Object> userView(Map<String, Object> u, String viewerId) {
    Map<String, Object> v = new LinkedHashMap<>();
    for (String f : USER_FIELDS) {
      if (u.containsKey(f)) {
        v.put(f, u.get(f));
      }
    }
    if (viewerId != null) {
      List<Map<String, Object>> shared = new ArrayList<>();
      for (Map<String, Object> g : groupsOf(str(u.get("qliq_id")))) {
        if (members(g).contains(viewerId)) {
          Map<String, Object> s = new LinkedHashMap<>();
          s.put("qliq_id", g.get("qliq_id"));
          s.put("access_type", g.getOrDefault("access_type", "member"));
          shared.add(s);
        }
      }
      v.put("shared_groups", shared);
    }
    return v;
  }

  synchronized Map<String, Object> groupView(Map<String, Object> g, String viewerId) {
    Map<String, Object> v = new LinkedHashMap<>();
    for (String f : GROUP_FIELDS) {
      if (g.containsKey(f)) {
        v.put(f, g.get(f) instanceof Boolean ? String.valueOf(g.get(f)) : g.get(f));
      }
    }
    boolean belongs = members(g).contains(viewerId);
    v.put("belongs", String.valueOf(belongs));
    v.put("access_type", belongs ? str(g.getOrDefault("access_type", "member")) : "non-member");
    return v;
  }

  /** The qliqStors of the groups the user belongs to (qliq_stor_info.qliq_id), each once. */
  @SuppressWarnings("unchecked")
  synchronized List<Map<String, Object>> qliqStorsOf(String qliqId) {
    List<Map<String, Object>> result = new ArrayList<>();
    for (Map<String, Object> g : groupsOf(qliqId)) {
      Object info = g.get("qliq_stor_info");
      Map<String, Object> q = info instanceof Map ? qliqStors.get(str(((Map<String, Object>) info).get("qliq_id"))) : null;
      if (q != null && !result.contains(q)) {
        result.add(q);
      }
    }
    return result;
  }

  synchronized Map<String, Object> patientView(Map<String, Object> p) {
    Map<String, Object> v = new LinkedHashMap<>();
    for (String f : PATIENT_FIELDS) {
      v.put(f, "deceased".equals(f) ? bool(p.get(f)) : str(p.get(f)));
    }
    return v;
  }

  synchronized Map<String, Object> faxContactView(Map<String, Object> c, String viewerId) {
    Map<String, Object> v = new LinkedHashMap<>();
    for (String f : FAX_CONTACT_FIELDS) {
      v.put(f, str(c.get(f)));
    }
    v.put("is_created_by_user", str(c.get("created_by")).equals(viewerId));
    return v;
  }

  // ------------------------------------------------------------------ keys

  /** A JSON Web Token (HS256) for the user, valid for a day: sub is the qliq id. */
  String jwt(String qliqId) {
    long now = System.currentTimeMillis() / 1000;
    Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
    String body = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
        + b64.encodeToString(("{\"sub\":\"" + qliqId + "\",\"iat\":" + now + ",\"exp\":" + (now + 86400) + "}").getBytes(StandardCharsets.UTF_8));
    return body + "." + b64.encodeToString(hmac(body));
  }

  /** The qliq id of a token jwt gave (an optional "Bearer " before it), while it is valid; else null. */
  String jwtUser(String token) {
    String[] parts = token == null ? new String[0] : token.replaceFirst("^Bearer ", "").trim().split("\\.");
    if (parts.length != 3 || !MessageDigest.isEqual(Base64.getUrlEncoder().withoutPadding().encodeToString(
        hmac(parts[0] + "." + parts[1])).getBytes(StandardCharsets.UTF_8), parts[2].getBytes(StandardCharsets.UTF_8))) {
      return null;
    }
    Map<String, Object> claims = Json.object(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
    return ((Number) claims.get("exp")).longValue() > System.currentTimeMillis() / 1000 ? str(claims.get("sub")) : null;
  }

  private byte[] hmac(String text) {
    try {
      javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
      return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  synchronized KeyPair keyPair(String qliqId) {
    return keys.computeIfAbsent(qliqId, id -> {
      try {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048, random);
        return g.generateKeyPair();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
  }

  /** The public key as the app's Crypto.getKeyAsString writes it, so MD5s of it agree. */
  String publicKeyPem(String qliqId) {
    return pem("PUBLIC KEY", null, keyPair(qliqId).getPublic().getEncoded());
  }

  static String md5(byte[] bytes) {
    try {
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static String md5(String text) {
    try {
      return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** OpenSSL "RSA PRIVATE KEY" PEM, encrypted with AES-256-CBC under the password (key from EVP_BytesToKey, MD5, salt = first 8 IV bytes). */
  String privateKeyPem(String qliqId, String password) {
    try {
      PrivateKey key = keyPair(qliqId).getPrivate();
      byte[] pkcs1 = pkcs1(key.getEncoded());
      byte[] iv = new byte[16];
      random.nextBytes(iv);
      byte[] aesKey = new byte[32];
      byte[] previous = new byte[0];
      MessageDigest md5 = MessageDigest.getInstance("MD5");
      for (int filled = 0; filled < aesKey.length; ) {
        md5.update(previous);
        md5.update(password.getBytes(StandardCharsets.UTF_8));
        md5.update(iv, 0, 8);
        previous = md5.digest();
        int n = Math.min(previous.length, aesKey.length - filled);
        System.arraycopy(previous, 0, aesKey, filled, n);
        filled += n;
      }
      Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
      c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
      String dek = "Proc-Type: 4,ENCRYPTED\nDEK-Info: AES-256-CBC," + String.format("%032X", new BigInteger(1, iv)) + "\n\n";
      return pem("RSA PRIVATE KEY", dek, c.doFinal(pkcs1));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static String pem(String type, String headers, byte[] der) {
    String b64 = Base64.getEncoder().encodeToString(der);
    StringBuilder sb = new StringBuilder("-----BEGIN " + type + "-----\n");
    if (headers != null) {
      sb.append(headers);
    }
    for (int i = 0; i < b64.length(); i += 64) {
      sb.append(b64, i, Math.min(i + 64, b64.length())).append('\n');
    }
    return sb.append("-----END ").append(type).append("-----\n").toString();
  }

  /** The PKCS#1 RSAPrivateKey inside a PKCS#8 PrivateKeyInfo (its OCTET STRING). */
  private static byte[] pkcs1(byte[] pkcs8) {
    int[] pos = {0};
    pos[0]++; // SEQUENCE
    derLength(pkcs8, pos);
    pos[0]++; // INTEGER version
    int skip = derLength(pkcs8, pos);
    pos[0] += skip;
    pos[0]++; // SEQUENCE algorithm
    skip = derLength(pkcs8, pos);
    pos[0] += skip;
    pos[0]++; // OCTET STRING
    int n = derLength(pkcs8, pos);
    return Arrays.copyOfRange(pkcs8, pos[0], pos[0] + n);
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
}
