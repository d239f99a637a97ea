package standin.qx;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravilin.qx.web.qxwebJNI;
import com.bravilin.qx.web.BaseWebService;
import com.bravilin.qx.web.ChangeNotificationListener;
import com.bravilin.qx.web.ChangeNotificationProcessor;
import com.bravilin.qx.web.Encounter;
import com.bravilin.qx.web.ExportConversation;
import com.bravilin.qx.web.FaxContact;
import com.bravilin.qx.web.GetContactPubKeyWebService;
import com.bravilin.qx.web.GetDeviceStatusWebService;
import com.bravilin.qx.web.GetFaxContactsWebService;
import com.bravilin.qx.web.GetFileWebService;
import com.bravilin.qx.web.LocationHl7;
import com.bravilin.qx.web.MediaFile;
import com.bravilin.qx.web.MediaFileManager;
import com.bravilin.qx.web.MediaFileUpload;
import com.bravilin.qx.web.MediaFileUploadNotifier;
import com.bravilin.qx.web.MediaFileUploadSubscriber;
import com.bravilin.qx.web.ModifyFaxContactsWebService;
import com.bravilin.qx.web.NetworkMonitor;
import com.bravilin.qx.web.Patient;
import com.bravilin.qx.web.QliqStorClient;
import com.bravilin.qx.web.QliqWebError;
import com.bravilin.qx.web.RtcDeclineWebService;
import com.bravilin.qx.web.RtcInitiateWebService;
import com.bravilin.qx.web.RtcLeaveWebService;
import com.bravilin.qx.web.SearchPatientsWebService;
import com.bravilin.qx.web.Session;
import com.bravilin.qx.web.UploadToQliqStorTask;
import com.bravilin.qx.web.UploadToQliqStorWebService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the native qx core (libqxlib), which no registry serves: the work behind the natives
 * of qxwebJNI and AndroidQxPlatform that the app reaches. The platform settings (paths, user,
 * device, web client, database, key pair) are kept as set; the DAOs keep their records in memory
 * (QliqStorDao and QliqStorClient read the group_qliqstor, user_group and qliq_group tables of the
 * database the platform opens, where the app's Java code writes them; a FHIR encounter that comes
 * with a message goes into its fhir_encounter and fhir_patient tables); each web service posts
 * {"Message":{"Data":{...}}} through the app's JavaAndroidWebClient to <server>/services/NAME
 * and hands the reply that comes back through JavaAndroidWebClient.nativeJsonCallback to its
 * Java listener (SwigDirector_*); the change-notification processor hands the notifications it is
 * given to its Java ChangeNotificationListener one at a time. Files are not encrypted for upload.
 */
public final class QxCore {

  private static final Object LOCK = new Object();

  // ------------------------------------------------------------------ platform (AndroidQxPlatform)

  static String temporaryDirPath;
  static String dataDirPath;
  static Object webClient;
  static String deviceName;
  static String deviceId;
  static String userId;
  static String userName;
  static String userAccessToken;
  static String password;
  static String databasePath;
  static String databaseKey;
  static SQLiteDatabase database;
  static String publicKeyPem;
  static String privateKeyPem;
  static String privateKeyPassphrase;
  static boolean initialized;

  // ------------------------------------------------------------------ records

  static String decryptedDirPath = "";
  static String mediaFilesDirPath = "";
  static final TreeMap<Integer, Long> mediaFiles = new TreeMap<>();
  static final TreeMap<Integer, Long> uploads = new TreeMap<>();
  static final List<Long> faxContacts = new ArrayList<>();
  static final Map<String, Long> encounters = new LinkedHashMap<>();
  static int lastMediaFileId;
  static int lastUploadId;
  static int lastChangeNotificationId;
  static long defaultQliqStor;
  static long session;
  static long networkMonitor;
  static long uploadNotifier;
  static final List<Long> subscribers = new ArrayList<>();
  static final List<Long> processors = new ArrayList<>();

  private QxCore() {
  }

  static void reset() {
    synchronized (LOCK) {
      if (database != null) {
        database.close();
      }
      temporaryDirPath = dataDirPath = deviceName = deviceId = null;
      userId = userName = userAccessToken = password = null;
      databasePath = databaseKey = null;
      database = null;
      publicKeyPem = privateKeyPem = privateKeyPassphrase = null;
      webClient = null;
      initialized = false;
      decryptedDirPath = mediaFilesDirPath = "";
      mediaFiles.clear();
      uploads.clear();
      faxContacts.clear();
      encounters.clear();
      lastMediaFileId = lastUploadId = lastChangeNotificationId = 0;
      defaultQliqStor = session = networkMonitor = uploadNotifier = 0;
      subscribers.clear();
      processors.clear();
      NativeHeap.reset();
    }
  }

  static boolean openDatabase(String path, String key) {
    synchronized (LOCK) {
      if (path == null) {
        return false;
      }
      try {
        database = SQLiteDatabase.openDatabase(path, null,
            SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
      } catch (RuntimeException e) {
        System.err.println("[qx] cannot open database " + path + ": " + e);
        return false;
      }
      databasePath = path;
      databaseKey = key;
      return true;
    }
  }

  static void closeDatabase() {
    synchronized (LOCK) {
      if (database != null) {
        database.close();
      }
      database = null;
    }
  }

  static boolean isDatabaseOpen() {
    synchronized (LOCK) {
      return database != null && database.isOpen();
    }
  }

  /** Rows of a query on the platform's database; none when it is closed or lacks the table. */
  static List<String[]> query(String sql, String... args) {
    List<String[]> rows = new ArrayList<>();
    synchronized (LOCK) {
      if (database == null) {
        return rows;
      }
      try (Cursor c = database.rawQuery(sql, args)) {
        while (c.moveToNext()) {
          String[] row = new String[c.getColumnCount()];
          for (int i = 0; i < row.length; i++) {
            row[i] = c.getString(i);
          }
          rows.add(row);
        }
      } catch (RuntimeException e) {
        System.err.println("[qx] query failed: " + sql + ": " + e);
      }
    }
    return rows;
  }

  // ------------------------------------------------------------------ web requests

  static final int REGULAR_SERVER = 0;
  static final int FILE_SERVER = 1;

  /** What a request does with the reply that nativeJsonCallback brings. */
  interface Reply {
    void done(int status, int appErrorCode, String description, String body);
  }

  static JSONObject data() {
    JSONObject data = new JSONObject();
    try {
      data.put("username", userName);
      data.put("password", password == null ? null
          : Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)));
      data.put("device_uuid", deviceName);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    return data;
  }

  static String message(JSONObject data) {
    try {
      return new JSONObject().put("Message", new JSONObject().put("Data", data)).toString();
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** POST <server>/services/NAME through JavaAndroidWebClient.postJsonRequest. */
  static void post(int serverType, String service, JSONObject data, String downloadToPath, Reply reply) {
    long callback = NativeHeap.alloc("JsonCallback");
    NativeHeap.obj(callback).fields.put("reply", reply);
    Object client = webClient;
    if (client == null) {
      nativeJsonCallback(callback, 0, applicationErrorCode(), 0, "No web client set", "");
      return;
    }
    try {
      client.getClass().getMethod("postJsonRequest", int.class, String.class, String.class, String.class,
          long.class, long.class).invoke(client, serverType, "/services/" + service, message(data),
          downloadToPath, callback, 0L);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** POST <server>/services/NAME as a form of "json" and "uploaded_file" through postMultipartRequest. */
  static void postMultipart(int serverType, String service, JSONObject data, String contentType,
                            String fileName, String filePath, Reply reply) {
    long callback = NativeHeap.alloc("JsonCallback");
    NativeHeap.obj(callback).fields.put("reply", reply);
    Object client = webClient;
    if (client == null) {
      nativeJsonCallback(callback, 0, applicationErrorCode(), 0, "No web client set", "");
      return;
    }
    try {
      client.getClass().getMethod("postMultipartRequest", int.class, String.class, String.class, String.class,
          String.class, String.class, long.class, long.class).invoke(client, serverType, "/services/" + service,
          message(data), contentType, fileName, filePath, callback, 0L);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** JavaAndroidWebClient.nativeJsonCallback: the reply of a request posted above. */
  static void nativeJsonCallback(long callbackObject, long context, int statusCode, int appErrorCode,
                                 String appErrorDescription, String responseBody) {
    if (!NativeHeap.exists(callbackObject)) {
      return;
    }
    Reply reply = (Reply) NativeHeap.get(callbackObject, "reply");
    NativeHeap.free(callbackObject);
    reply.done(statusCode, appErrorCode, appErrorDescription, responseBody);
  }

  static int applicationErrorCode() {
    return ShadowQxwebJNI.QliqWebError_ApplicationError_get();
  }

  /** A reply as the error (an owned QliqWebError; code 0 and status 200 when it succeeded) and Message.Data. */
  static final class Outcome {
    long error;
    JSONObject data = new JSONObject();

    boolean ok() {
      return !QliqWebError_isError(error, null);
    }
  }

  static Outcome outcome(int status, int appErrorCode, String description, String body) {
    Outcome o = new Outcome();
    o.error = NativeHeap.alloc("QliqWebError");
    if (status == 200) {
      NativeHeap.set(o.error, "networkErrorOrHttpStatus", 200);
      if (body != null && !body.trim().isEmpty()) {
        try {
          JSONObject messageJson = new JSONObject(body).getJSONObject("Message");
          JSONObject error = messageJson.optJSONObject("Error");
          if (error != null) {
            NativeHeap.set(o.error, "code", error.optInt("error_code"));
            NativeHeap.set(o.error, "message", error.optString("error_msg"));
          } else {
            JSONObject data = messageJson.optJSONObject("Data");
            if (data != null) {
              o.data = data;
            }
          }
        } catch (JSONException e) {
          NativeHeap.set(o.error, "code", ShadowQxwebJNI.BaseWebService_ParsingFailedWebServiceErrorCode_get());
          NativeHeap.set(o.error, "message", "Cannot parse reply: " + e.getMessage());
        }
      }
    } else if (status == applicationErrorCode()) {
      NativeHeap.set(o.error, "code", status);
      NativeHeap.set(o.error, "message", description);
    } else {
      NativeHeap.set(o.error, "networkErrorOrHttpStatus", status);
      NativeHeap.set(o.error, "message", description == null || description.isEmpty() ? "HTTP " + status : description);
    }
    return o;
  }

  // ------------------------------------------------------------------ QliqWebError

  static long new_QliqWebError__SWIG_0(int networkErrorOrHttpStatus) {
    long e = NativeHeap.alloc("QliqWebError");
    NativeHeap.set(e, "networkErrorOrHttpStatus", networkErrorOrHttpStatus);
    return e;
  }

  static long new_QliqWebError__SWIG_2(int code, String message) {
    long e = NativeHeap.alloc("QliqWebError");
    NativeHeap.set(e, "code", code);
    NativeHeap.set(e, "message", message);
    return e;
  }

  static long new_QliqWebError__SWIG_3(String message, long reason, QliqWebError reasonError) {
    long e = reason == 0 ? NativeHeap.alloc("QliqWebError") : NativeHeap.copy(reason);
    NativeHeap.set(e, "code", ShadowQxwebJNI.QliqWebError_SubError_get());
    NativeHeap.set(e, "message", reason == 0 ? message : message + ": " + NativeHeap.str(reason, "message"));
    return e;
  }

  static long QliqWebError_applicationError(String message) {
    return new_QliqWebError__SWIG_2(applicationErrorCode(), message);
  }

  static long QliqWebError_fromMessage(String message) {
    return new_QliqWebError__SWIG_2(0, message);
  }

  static int QliqWebError_networkError(long e, QliqWebError self) {
    int s = NativeHeap.integer(e, "networkErrorOrHttpStatus");
    return s < 0 ? s : 0;
  }

  static int QliqWebError_httpStatus(long e, QliqWebError self) {
    int s = NativeHeap.integer(e, "networkErrorOrHttpStatus");
    return s > 0 ? s : 0;
  }

  static int QliqWebError_jsonError(long e, QliqWebError self) {
    return NativeHeap.integer(e, "code");
  }

  static void QliqWebError_setNetworkError(long e, QliqWebError self, int error) {
    NativeHeap.set(e, "networkErrorOrHttpStatus", error);
  }

  static void QliqWebError_setHttpStatus(long e, QliqWebError self, int status) {
    NativeHeap.set(e, "networkErrorOrHttpStatus", status);
  }

  static boolean QliqWebError_isError(long e, QliqWebError self) {
    int status = NativeHeap.integer(e, "networkErrorOrHttpStatus");
    return NativeHeap.integer(e, "code") != 0 || (status != 0 && (status < 200 || status > 299));
  }

  static String QliqWebError_toString(long e, QliqWebError self) {
    if (!QliqWebError_isError(e, self)) {
      return "no error";
    }
    StringBuilder sb = new StringBuilder(NativeHeap.str(e, "message"));
    int code = NativeHeap.integer(e, "code");
    int status = NativeHeap.integer(e, "networkErrorOrHttpStatus");
    if (code != 0) {
      sb.append(sb.length() > 0 ? " " : "").append("(error code ").append(code).append(")");
    }
    if (status != 0 && status != 200) {
      sb.append(sb.length() > 0 ? " " : "").append(status < 0 ? "(network error " : "(HTTP status ").append(status).append(")");
    }
    return sb.toString();
  }

  // ------------------------------------------------------------------ directors

  static Object director(long address) {
    return address == 0 ? null : NativeHeap.director(address);
  }

  static void requestFinished(long listener, long error) {
    Object l = director(listener);
    if (l != null) {
      qxwebJNI.SwigDirector_BaseWebService_RequestListener_onRequestFinished((BaseWebService.RequestListener) l, error);
    } else {
      NativeHeap.free(error);
    }
  }

  // ------------------------------------------------------------------ RTC (video calls)

  /** rtc_initiate {qliq_id} -> {session_id, token}; for an RtcJoinWebService, rtc_join {session_id} -> the same. */
  static void RtcInitiateWebService_call(long self, RtcInitiateWebService service, String qliqId, long listener,
                                         RtcInitiateWebService.RequestListener l) {
    boolean join = "RtcJoinWebService".equals(NativeHeap.obj(self).type);
    JSONObject data = data();
    put(data, join ? "session_id" : "qliq_id", qliqId);
    post(REGULAR_SERVER, join ? "rtc_join" : "rtc_initiate", data, null, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, body);
      Object j = director(listener);
      if (j != null) {
        qxwebJNI.SwigDirector_RtcInitiateWebService_RequestListener_onRequestFinished(
            (RtcInitiateWebService.RequestListener) j, o.error, o.data.optString("session_id"), o.data.optString("token"));
      }
    });
  }

  /** rtc_decline {session_id, reason} */
  static void RtcDeclineWebService_call(long self, RtcDeclineWebService service, String sessionId, String reason,
                                        long listener, BaseWebService.RequestListener l) {
    JSONObject data = data();
    put(data, "session_id", sessionId);
    put(data, "reason", reason);
    post(REGULAR_SERVER, "rtc_decline", data, null,
        (status, app, desc, body) -> requestFinished(listener, outcome(status, app, desc, body).error));
  }

  /** rtc_leave {session_id} */
  static void RtcLeaveWebService_call(long self, RtcLeaveWebService service, String sessionId, long listener,
                                      BaseWebService.RequestListener l) {
    JSONObject data = data();
    put(data, "session_id", sessionId);
    post(REGULAR_SERVER, "rtc_leave", data, null,
        (status, app, desc, body) -> requestFinished(listener, outcome(status, app, desc, body).error));
  }

  // ------------------------------------------------------------------ contact key, device status, files

  /** get_contact_pubkey {qliq_id} -> {qliq_id, public_key} */
  static void GetContactPubKeyWebService_call(long self, GetContactPubKeyWebService service, String qliqId,
                                              long callback, GetContactPubKeyWebService.ResultCallback cb) {
    JSONObject data = data();
    put(data, "qliq_id", qliqId);
    post(REGULAR_SERVER, "get_contact_pubkey", data, null, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, body);
      Object j = director(callback);
      if (j != null) {
        qxwebJNI.SwigDirector_GetContactPubKeyWebService_ResultCallback_run(
            (GetContactPubKeyWebService.ResultCallback) j, o.error, o.data.optString("public_key"));
      }
    });
  }

  /** get_device_status {} -> {lock_state, wipe_state} */
  static void GetDeviceStatusWebService_call(long self, GetDeviceStatusWebService service, long callback,
                                             GetDeviceStatusWebService.ResultCallback cb) {
    post(REGULAR_SERVER, "get_device_status", data(), null, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, body);
      long deviceStatus = NativeHeap.alloc("DeviceStatus");
      List<String> lock = java.util.Arrays.asList("unlocked", "locking", "locked", "unlocking");
      List<String> wipe = java.util.Arrays.asList("none", "wiping", "wiped");
      NativeHeap.set(deviceStatus, "lockState", Math.max(0, lock.indexOf(o.data.optString("lock_state"))));
      NativeHeap.set(deviceStatus, "wipeState", Math.max(0, wipe.indexOf(o.data.optString("wipe_state"))));
      Object j = director(callback);
      if (j != null) {
        qxwebJNI.SwigDirector_GetDeviceStatusWebService_ResultCallback_run(
            (GetDeviceStatusWebService.ResultCallback) j, o.error, deviceStatus);
      }
    });
  }

  /** get_file {file_name} on the file server, the reply body saved to savedFilePath */
  static void GetFileWebService_call(long self, GetFileWebService service, String serverFileName,
                                     String savedFilePath, long callback, GetFileWebService.ResultCallback cb) {
    JSONObject data = data();
    put(data, "file_name", serverFileName);
    post(FILE_SERVER, "get_file", data, savedFilePath, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, "");
      Object j = director(callback);
      if (j != null) {
        qxwebJNI.SwigDirector_GetFileWebService_ResultCallback_run(
            (GetFileWebService.ResultCallback) j, o.error, o.ok() ? savedFilePath : "");
      }
    });
  }

  // ------------------------------------------------------------------ fax contacts

  static final String[][] FAX_FIELDS = {
      {"uuid", "uuid"}, {"contactName", "contact_name"}, {"faxNumber", "fax_number"},
      {"voiceNumber", "voice_number"}, {"organization", "organization"}, {"groupQliqId", "group_qliq_id"}};

  static JSONObject faxContactJson(long contact) {
    JSONObject json = new JSONObject();
    for (String[] f : FAX_FIELDS) {
      put(json, f[1], NativeHeap.str(contact, f[0]));
    }
    put(json, "is_created_by_user", NativeHeap.bool(contact, "isCreatedByUser"));
    return json;
  }

  static long faxContactFromJson(JSONObject json) {
    long contact = NativeHeap.alloc("FaxContact");
    for (String[] f : FAX_FIELDS) {
      NativeHeap.set(contact, f[0], json.optString(f[1]));
    }
    NativeHeap.set(contact, "isCreatedByUser", json.optBoolean("is_created_by_user"));
    return contact;
  }

  /** Saves a copy of the contact in FaxContactDao, replacing the one with the same uuid. */
  static void saveFaxContact(long contact) {
    synchronized (LOCK) {
      removeFaxContact(NativeHeap.str(contact, "uuid"));
      long copy = NativeHeap.copy(contact);
      NativeHeap.set(copy, "databaseId", faxContacts.isEmpty() ? 1
          : NativeHeap.integer(faxContacts.get(faxContacts.size() - 1), "databaseId") + 1);
      faxContacts.add(copy);
    }
  }

  static void removeFaxContact(String uuid) {
    synchronized (LOCK) {
      for (Iterator<Long> it = faxContacts.iterator(); it.hasNext(); ) {
        long c = it.next();
        if (NativeHeap.str(c, "uuid").equals(uuid)) {
          it.remove();
          NativeHeap.free(c);
        }
      }
    }
  }

  /** get_fax_contacts {} -> {fax_contacts: [{uuid, contact_name, fax_number, voice_number, organization, group_qliq_id, is_created_by_user}]} */
  static void GetFaxContactsWebService_call(long self, GetFaxContactsWebService service, long callback,
                                            GetFaxContactsWebService.ResultCallback cb) {
    post(REGULAR_SERVER, "get_fax_contacts", data(), null, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, body);
      if (o.ok()) {
        JSONArray list = o.data.optJSONArray("fax_contacts");
        synchronized (LOCK) {
          for (long c : faxContacts) {
            NativeHeap.free(c);
          }
          faxContacts.clear();
          for (int i = 0; list != null && i < list.length(); i++) {
            long c = faxContactFromJson(list.optJSONObject(i));
            saveFaxContact(c);
            NativeHeap.free(c);
          }
        }
      }
      Object j = director(callback);
      if (j != null) {
        qxwebJNI.SwigDirector_GetFaxContactsWebService_ResultCallback_run((GetFaxContactsWebService.ResultCallback) j, o.error);
      }
    });
  }

  /** modify_fax_contacts {operation: "add"|"remove", fax_contact: {...}} -> {fax_contact: {...}} (optional) */
  static void ModifyFaxContactsWebService_call(long self, ModifyFaxContactsWebService service, long contact,
                                               FaxContact c, int operation, long callback,
                                               ModifyFaxContactsWebService.ResultCallback cb) {
    boolean remove = operation == ModifyFaxContactsWebService.Operation.Remove.swigValue();
    long sent = NativeHeap.copy(contact);
    if (!remove && NativeHeap.str(sent, "uuid").isEmpty()) {
      NativeHeap.set(sent, "uuid", UUID.randomUUID().toString());
    }
    JSONObject data = data();
    put(data, "operation", remove ? "remove" : "add");
    put(data, "fax_contact", faxContactJson(sent));
    post(REGULAR_SERVER, "modify_fax_contacts", data, null, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, body);
      if (o.ok()) {
        if (remove) {
          removeFaxContact(NativeHeap.str(sent, "uuid"));
        } else {
          JSONObject saved = o.data.optJSONObject("fax_contact");
          if (saved != null) {
            long s = faxContactFromJson(saved);
            saveFaxContact(s);
            NativeHeap.free(s);
          } else {
            saveFaxContact(sent);
          }
        }
      }
      NativeHeap.free(sent);
      Object j = director(callback);
      if (j != null) {
        qxwebJNI.SwigDirector_ModifyFaxContactsWebService_ResultCallback_run((ModifyFaxContactsWebService.ResultCallback) j, o.error);
      }
    });
  }

  /** Contacts whose name, numbers or organisation contain filter, by name; skip, then at most limit (all when limit <= 0). */
  static long FaxContactDao_search(String filter, int limit, int skip) {
    String f = filter == null ? "" : filter.toLowerCase(Locale.ROOT);
    List<Long> found = new ArrayList<>();
    synchronized (LOCK) {
      for (long c : faxContacts) {
        String text = (NativeHeap.str(c, "contactName") + "\n" + NativeHeap.str(c, "faxNumber") + "\n"
            + NativeHeap.str(c, "voiceNumber") + "\n" + NativeHeap.str(c, "organization")).toLowerCase(Locale.ROOT);
        if (text.contains(f)) {
          found.add(c);
        }
      }
      found.sort((a, b) -> NativeHeap.str(a, "contactName").compareToIgnoreCase(NativeHeap.str(b, "contactName")));
      long vector = NativeHeap.alloc("FaxContactVector");
      for (int i = Math.max(0, skip); i < found.size() && (limit <= 0 || i < skip + limit); i++) {
        NativeHeap.add(vector, NativeHeap.copy(found.get(i)));
      }
      return vector;
    }
  }

  static String FaxContact_toMultiLineString(long c, FaxContact self) {
    StringBuilder sb = new StringBuilder();
    line(sb, "", NativeHeap.str(c, "contactName"));
    line(sb, "", NativeHeap.str(c, "organization"));
    line(sb, "Fax: ", NativeHeap.str(c, "faxNumber"));
    line(sb, "Voice: ", NativeHeap.str(c, "voiceNumber"));
    return sb.toString();
  }

  // ------------------------------------------------------------------ patients (EMR search, FHIR, care channels)

  static final String[][] PATIENT_FIELDS = {
      {"uuid", "uuid"}, {"firstName", "first_name"}, {"lastName", "last_name"}, {"middleName", "middle_name"},
      {"dateOfBirth", "dob"}, {"medicalRecordNumber", "mrn"}, {"masterPatientIndex", "master_patient_index"},
      {"patientAccountNumber", "patient_account_number"}, {"socialSecurityNumber", "ssn"},
      {"driversLicenseNumber", "drivers_license_number"}, {"alternatePatientId", "alternate_patient_id"},
      {"hl7Id", "hl7_id"}, {"address", "address"}, {"phoneHome", "phone_home"}, {"phoneWork", "phone_work"},
      {"email", "email"}, {"maritalStatus", "marital_status"}, {"race", "race"}, {"nationality", "nationality"},
      {"insurance", "insurance"}, {"language", "language"}, {"dateOfDeath", "date_of_death"}};

  static int gender(String text) {
    switch (text == null ? "" : text.toLowerCase(Locale.ROOT)) {
      case "male": case "m": return ShadowQxwebJNI.Gender_Male_get();
      case "female": case "f": return ShadowQxwebJNI.Gender_Female_get();
      case "other": case "o": return ShadowQxwebJNI.Gender_Other_get();
      default: return ShadowQxwebJNI.Gender_Unknown_get();
    }
  }

  static long patientFromJson(JSONObject json) {
    long p = NativeHeap.alloc("Patient");
    for (String[] f : PATIENT_FIELDS) {
      NativeHeap.set(p, f[0], json.optString(f[1]));
    }
    NativeHeap.set(p, "gender", gender(json.optString("gender")));
    NativeHeap.set(p, "deceased", json.optBoolean("deceased"));
    return p;
  }

  /** search_patients {search_uuid, qliqstor_qliq_id, mrn_or_visit_id, first_name, last_name, dob, last_visit, my_patients_only, page, per_page}
   *  -> {search_uuid, total_count, current_page, per_page, total_pages, emr_source{name, device_uuid, qliq_id, public_key_md5, public_key}, patients[PATIENT]} */
  static void SearchPatientsWebService_call(long self, SearchPatientsWebService service, long query,
                                            SearchPatientsWebService.Query q, int page, int perPage, long callback,
                                            SearchPatientsWebService.ResultCallback cb) {
    String searchUuid = NativeHeap.str(query, "searchUuid");
    if (searchUuid.isEmpty()) {
      searchUuid = UUID.randomUUID().toString();
    }
    JSONObject data = data();
    put(data, "search_uuid", searchUuid);
    put(data, "qliqstor_qliq_id", NativeHeap.str(query, "qliqStorQliq"));
    put(data, "mrn_or_visit_id", NativeHeap.str(query, "mrnOrVisitId"));
    put(data, "first_name", NativeHeap.str(query, "firstName"));
    put(data, "last_name", NativeHeap.str(query, "lastName"));
    put(data, "dob", NativeHeap.str(query, "dob"));
    put(data, "last_visit", NativeHeap.str(query, "lastVisit"));
    put(data, "my_patients_only", NativeHeap.bool(query, "myPatientsOnly"));
    put(data, "page", page);
    put(data, "per_page", perPage);
    post(REGULAR_SERVER, "search_patients", data, null, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, body);
      long result = NativeHeap.alloc("SearchPatientsWebService_Result");
      NativeHeap.set(result, "searchUuid", o.data.optString("search_uuid"));
      NativeHeap.set(result, "totalCount", o.data.optInt("total_count"));
      NativeHeap.set(result, "currentPage", o.data.optInt("current_page"));
      NativeHeap.set(result, "perPage", o.data.optInt("per_page"));
      NativeHeap.set(result, "totalPages", o.data.optInt("total_pages"));
      JSONObject source = o.data.optJSONObject("emr_source");
      long emr = NativeHeap.child(result, "emrSource", "SearchPatientsWebService_EmrSource");
      if (source != null) {
        NativeHeap.set(emr, "name", source.optString("name"));
        NativeHeap.set(emr, "deviceUuid", source.optString("device_uuid"));
        NativeHeap.set(emr, "qliqId", source.optString("qliq_id"));
        NativeHeap.set(emr, "publicKeyMd5", source.optString("public_key_md5"));
        NativeHeap.set(emr, "publicKey", source.optString("public_key"));
      }
      long patients = NativeHeap.child(result, "patients", "PatientVector");
      JSONArray list = o.data.optJSONArray("patients");
      for (int i = 0; list != null && i < list.length(); i++) {
        NativeHeap.add(patients, patientFromJson(list.optJSONObject(i)));
      }
      Object j = director(callback);
      if (j != null) {
        qxwebJNI.SwigDirector_SearchPatientsWebService_ResultCallback_run(
            (SearchPatientsWebService.ResultCallback) j, o.error, result);
      }
    });
  }

  static String Patient_fullName(long p, Patient self) {
    StringBuilder sb = new StringBuilder();
    for (String f : new String[] {"firstName", "middleName", "lastName"}) {
      String v = NativeHeap.str(p, f);
      if (!v.isEmpty()) {
        sb.append(sb.length() > 0 ? " " : "").append(v);
      }
    }
    return sb.toString();
  }

  static String Patient_displayName(long p, Patient self) {
    String last = NativeHeap.str(p, "lastName");
    String first = NativeHeap.str(p, "firstName");
    return last.isEmpty() || first.isEmpty() ? last + first : last + ", " + first;
  }

  /** Whole years from the date of birth (yyyy-MM-dd...) to the date of death or today; -1 without a date of birth. */
  static int Patient_age(long p, Patient self) {
    Calendar born = day(NativeHeap.str(p, "dateOfBirth"));
    if (born == null) {
      return -1;
    }
    Calendar end = day(NativeHeap.str(p, "dateOfDeath"));
    if (end == null) {
      end = Calendar.getInstance();
    }
    int age = end.get(Calendar.YEAR) - born.get(Calendar.YEAR);
    if (end.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
      age--;
    }
    return age;
  }

  static Calendar day(String text) {
    if (text == null || text.length() < 10) {
      return null;
    }
    try {
      Calendar c = Calendar.getInstance();
      c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text.substring(0, 10)));
      return c;
    } catch (java.text.ParseException e) {
      return null;
    }
  }

  /** A FHIR Encounter (JSON) with its patient in "contained": kept in EncounterDao and the database; its uuid is a care channel's. */
  static boolean FhirProcessor_processFhirAttachment(String json) {
    JSONObject e;
    try {
      e = new JSONObject(json);
    } catch (JSONException ex) {
      System.err.println("[qx] cannot parse FHIR attachment: " + ex);
      return false;
    }
    if (!"Encounter".equals(e.optString("resourceType", "Encounter"))) {
      return false;
    }
    String uuid = e.optString("id");
    JSONArray identifiers = e.optJSONArray("identifier");
    if (uuid.isEmpty() && identifiers != null && identifiers.length() > 0) {
      uuid = identifiers.optJSONObject(0).optString("value");
    }
    if (uuid.isEmpty()) {
      return false;
    }
    long encounter = NativeHeap.alloc("Encounter");
    NativeHeap.set(encounter, "uuid", uuid);
    NativeHeap.set(encounter, "rawJson", json);
    NativeHeap.set(encounter, "status", encounterStatus(e.optString("status")));
    JSONObject period = e.optJSONObject("period");
    if (period != null) {
      NativeHeap.set(encounter, "periodStart", period.optString("start"));
      NativeHeap.set(encounter, "periodEnd", period.optString("end"));
    }
    for (int i = 0; identifiers != null && i < identifiers.length(); i++) {
      JSONObject id = identifiers.optJSONObject(i);
      if ("VN".equals(code(id.optJSONObject("type")))) {
        NativeHeap.set(encounter, "visitNumber", id.optString("value"));
      }
    }
    JSONArray locations = e.optJSONArray("location");
    if (locations != null && locations.length() > 0) {
      JSONObject location = locations.optJSONObject(0).optJSONObject("location");
      if (location != null) {
        NativeHeap.set(NativeHeap.child(encounter, "location", "LocationHl7"), "pointOfCare", location.optString("display"));
      }
    }
    JSONObject reference = e.optJSONObject("patient");
    if (reference == null) {
      reference = e.optJSONObject("subject");
    }
    JSONArray contained = e.optJSONArray("contained");
    String ref = reference == null ? "" : reference.optString("reference");
    for (int i = 0; contained != null && i < contained.length(); i++) {
      JSONObject r = contained.optJSONObject(i);
      if (r != null && (ref.equals(r.optString("id")) || ref.equals("#" + r.optString("id")))) {
        fhirPatient(NativeHeap.child(encounter, "patient", "Patient"), r);
      }
    }
    synchronized (LOCK) {
      Long old = encounters.put(uuid, encounter);
      if (old != null) {
        NativeHeap.free(old);
      }
      saveEncounter(uuid, NativeHeap.obj(encounter).children.get("patient"));
    }
    return true;
  }

  /** The encounter's rows in fhir_encounter and fhir_patient of the platform's database, which the app's lists read. */
  static void saveEncounter(String uuid, Long patient) {
    if (database == null) {
      return;
    }
    try {
      Long patientId = null;
      if (patient != null) {
        String patientUuid = NativeHeap.str(patient, "uuid");
        List<String[]> rows = query("SELECT id FROM fhir_patient WHERE uuid = ?", patientUuid);
        if (rows.isEmpty()) {
          database.execSQL("INSERT INTO fhir_patient (uuid) VALUES (?)", new Object[] {patientUuid});
          rows = query("SELECT id FROM fhir_patient WHERE uuid = ?", patientUuid);
        }
        patientId = Long.parseLong(rows.get(0)[0]);
      }
      if (query("SELECT id FROM fhir_encounter WHERE uuid = ?", uuid).isEmpty()) {
        database.execSQL("INSERT INTO fhir_encounter (uuid, patient) VALUES (?, ?)", new Object[] {uuid, patientId});
      } else {
        database.execSQL("UPDATE fhir_encounter SET patient = ? WHERE uuid = ?", new Object[] {patientId, uuid});
      }
    } catch (RuntimeException e) {
      System.err.println("[qx] cannot save encounter " + uuid + ": " + e);
    }
  }

  static int encounterStatus(String status) {
    switch (status) {
      case "planned": return ShadowQxwebJNI.Encounter_PlannedStatus_get();
      case "arrived": return ShadowQxwebJNI.Encounter_ArrivedStatus_get();
      case "in-progress": return ShadowQxwebJNI.Encounter_InProgressStatus_get();
      case "onleave": return ShadowQxwebJNI.Encounter_OnLeaveStatus_get();
      case "finished": return ShadowQxwebJNI.Encounter_FinishedStatus_get();
      case "cancelled": return ShadowQxwebJNI.Encounter_CancelledStatus_get();
      default: return ShadowQxwebJNI.Encounter_UnknownStatus_get();
    }
  }

  static String code(JSONObject codeable) {
    JSONArray coding = codeable == null ? null : codeable.optJSONArray("coding");
    return coding == null || coding.length() == 0 ? "" : coding.optJSONObject(0).optString("code");
  }

  static void fhirPatient(long p, JSONObject r) {
    NativeHeap.set(p, "uuid", r.optString("id"));
    JSONArray names = r.optJSONArray("name");
    if (names != null && names.length() > 0) {
      JSONObject name = names.optJSONObject(0);
      Object family = name.opt("family");
      NativeHeap.set(p, "lastName", family instanceof JSONArray ? ((JSONArray) family).optString(0) : name.optString("family"));
      JSONArray given = name.optJSONArray("given");
      if (given != null) {
        NativeHeap.set(p, "firstName", given.optString(0));
        NativeHeap.set(p, "middleName", given.optString(1));
      }
    }
    NativeHeap.set(p, "gender", gender(r.optString("gender")));
    NativeHeap.set(p, "dateOfBirth", r.optString("birthDate"));
    NativeHeap.set(p, "deceased", r.optBoolean("deceasedBoolean") || r.has("deceasedDateTime"));
    NativeHeap.set(p, "dateOfDeath", r.optString("deceasedDateTime"));
    JSONArray identifiers = r.optJSONArray("identifier");
    for (int i = 0; identifiers != null && i < identifiers.length(); i++) {
      JSONObject id = identifiers.optJSONObject(i);
      String value = id.optString("value");
      switch (code(id.optJSONObject("type"))) {
        case "MR": NativeHeap.set(p, "medicalRecordNumber", value); break;
        case "SS": NativeHeap.set(p, "socialSecurityNumber", value); break;
        case "DL": NativeHeap.set(p, "driversLicenseNumber", value); break;
        case "AN": NativeHeap.set(p, "patientAccountNumber", value); break;
        case "PI": NativeHeap.set(p, "hl7Id", value); break;
        default: break;
      }
    }
    JSONArray telecom = r.optJSONArray("telecom");
    for (int i = 0; telecom != null && i < telecom.length(); i++) {
      JSONObject t = telecom.optJSONObject(i);
      String system = t.optString("system");
      String use = t.optString("use");
      if ("email".equals(system)) {
        NativeHeap.set(p, "email", t.optString("value"));
      } else if ("phone".equals(system)) {
        NativeHeap.set(p, "work".equals(use) ? "phoneWork" : "phoneHome", t.optString("value"));
      }
    }
    JSONArray addresses = r.optJSONArray("address");
    if (addresses != null && addresses.length() > 0) {
      JSONObject a = addresses.optJSONObject(0);
      String text = a.optString("text");
      if (text.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        JSONArray lines = a.optJSONArray("line");
        for (int i = 0; lines != null && i < lines.length(); i++) {
          sb.append(sb.length() > 0 ? ", " : "").append(lines.optString(i));
        }
        for (String k : new String[] {"city", "state", "postalCode"}) {
          if (!a.optString(k).isEmpty()) {
            sb.append(sb.length() > 0 ? ", " : "").append(a.optString(k));
          }
        }
        text = sb.toString();
      }
      NativeHeap.set(p, "address", text);
    }
    JSONObject marital = r.optJSONObject("maritalStatus");
    if (marital != null) {
      NativeHeap.set(p, "maritalStatus", marital.optString("text", code(marital)));
    }
    JSONArray communication = r.optJSONArray("communication");
    if (communication != null && communication.length() > 0) {
      JSONObject language = communication.optJSONObject(0).optJSONObject("language");
      if (language != null) {
        NativeHeap.set(p, "language", language.optString("text", code(language)));
      }
    }
  }

  static long EncounterDao_selectOneByUuid(String uuid) {
    synchronized (LOCK) {
      Long e = encounters.get(uuid);
      return e == null ? NativeHeap.alloc("Encounter") : NativeHeap.copy(e);
    }
  }

  static boolean CareChannelDao_existsWithUuid(String uuid) {
    synchronized (LOCK) {
      return encounters.containsKey(uuid);
    }
  }

  /** The location and the start of the encounter, as far as they are known. */
  static String Encounter_summaryTextForRecentsList(long e, Encounter self) {
    StringBuilder sb = new StringBuilder();
    Long location = NativeHeap.obj(e).children.get("location");
    if (location != null) {
      line(sb, "", LocationHl7_singleLineString(location, null));
    }
    String start = NativeHeap.str(e, "periodStart");
    if (start.length() >= 10) {
      sb.append(sb.length() > 0 ? ", " : "").append(start.substring(0, 10));
    }
    return sb.toString().replace('\n', ' ');
  }

  static String LocationHl7_singleLineString(long l, LocationHl7 self) {
    StringBuilder sb = new StringBuilder();
    for (String f : new String[] {"facility", "building", "floor", "pointOfCare", "room", "bed"}) {
      String v = NativeHeap.str(l, f);
      if (!v.isEmpty()) {
        sb.append(sb.length() > 0 ? " " : "").append(v);
      }
    }
    return sb.toString();
  }

  // ------------------------------------------------------------------ qliqStor

  /** qliqStors of the groups of qliqId (a group, or a user's groups): SELECT on group_qliqstor. */
  static long QliqStorDao_qliqStorsForQliqId(String qliqId) {
    long vector = NativeHeap.alloc("StringVector");
    for (String[] row : query("SELECT DISTINCT qliq_id FROM group_qliqstor WHERE group_qliq_id = ? "
        + "OR group_qliq_id IN (SELECT group_qliq_id FROM user_group WHERE user_qliq_id = ?)", qliqId, qliqId)) {
      NativeHeap.add(vector, row[0]);
    }
    return vector;
  }

  static List<String[]> qliqStorRows() {
    return query("SELECT gq.group_qliq_id, g.name, gq.qliq_id FROM group_qliqstor gq "
        + "LEFT JOIN qliq_group g ON g.qliq_id = gq.group_qliq_id ORDER BY g.name");
  }

  static long qliqStorPerGroup(String[] row) {
    long q = NativeHeap.alloc("QliqStorClient_QliqStorPerGroup");
    NativeHeap.set(q, "groupQliqId", row[0]);
    NativeHeap.set(q, "groupName", row[1] == null ? "" : row[1]);
    NativeHeap.set(q, "qliqStorQliqId", row[2]);
    return q;
  }

  static long QliqStorClient_qliqStors() {
    long vector = NativeHeap.alloc("QliqStorPerGroupVector");
    for (String[] row : qliqStorRows()) {
      NativeHeap.add(vector, qliqStorPerGroup(row));
    }
    return vector;
  }

  /** The one set by setDefaultQliqStor, else the only one there is, else an empty one. */
  static long QliqStorClient_defaultQliqStor() {
    synchronized (LOCK) {
      if (defaultQliqStor != 0) {
        return NativeHeap.copy(defaultQliqStor);
      }
    }
    List<String[]> rows = qliqStorRows();
    return rows.size() == 1 ? qliqStorPerGroup(rows.get(0)) : NativeHeap.alloc("QliqStorClient_QliqStorPerGroup");
  }

  static void QliqStorClient_setDefaultQliqStor(long q, QliqStorClient.QliqStorPerGroup self) {
    synchronized (LOCK) {
      if (defaultQliqStor != 0) {
        NativeHeap.free(defaultQliqStor);
      }
      defaultQliqStor = q == 0 ? 0 : NativeHeap.copy(q);
    }
  }

  static boolean QliqStorClient_shouldShowQliqStorSelectionDialog() {
    synchronized (LOCK) {
      if (defaultQliqStor != 0) {
        return false;
      }
    }
    return qliqStorRows().size() > 1;
  }

  // ------------------------------------------------------------------ media files and uploads

  static void MediaFileManager_setDecryptedDirPath(String path) {
    decryptedDirPath = path == null ? "" : path;
  }

  static void MediaFileManager_setMediaFilesDirPath(String path) {
    mediaFilesDirPath = path == null ? "" : path;
  }

  static long MediaFileDao_selectOneWithId(int id) {
    synchronized (LOCK) {
      Long f = mediaFiles.get(id);
      return f == null ? NativeHeap.alloc("MediaFile") : NativeHeap.copy(f);
    }
  }

  static long MediaFileUploadDao_selectOneWithId(int id) {
    synchronized (LOCK) {
      Long u = uploads.get(id);
      return u == null ? NativeHeap.alloc("MediaFileUpload") : NativeHeap.copy(u);
    }
  }

  static int MediaFileUploadDao_countWithShareType__SWIG_0(int shareType) {
    synchronized (LOCK) {
      int n = 0;
      for (long u : uploads.values()) {
        if (NativeHeap.integer(u, "shareType") == shareType) {
          n++;
        }
      }
      return n;
    }
  }

  /** Uploads of the share type, newest first; skip, then at most limit. */
  static long MediaFileUploadDao_selectWithShareType(int shareType, int skip, int limit) {
    long vector = NativeHeap.alloc("MediaFileUploadVector");
    synchronized (LOCK) {
      int i = 0;
      for (long u : uploads.descendingMap().values()) {
        if (NativeHeap.integer(u, "shareType") != shareType) {
          continue;
        }
        if (i >= skip && (limit <= 0 || i < skip + limit)) {
          NativeHeap.add(vector, NativeHeap.copy(u));
        }
        i++;
      }
    }
    return vector;
  }

  static boolean exists(String path) {
    return path != null && !path.isEmpty() && new File(path).isFile();
  }

  static String MediaFile_filePathForView(long f, MediaFile self) {
    String decrypted = NativeHeap.str(f, "decryptedFilePath");
    if (exists(decrypted)) {
      return decrypted;
    }
    String original = NativeHeap.str(f, "originalFilePath");
    return exists(original) ? original : "";
  }

  static boolean MediaFile_isCanView(long f, MediaFile self) {
    return !MediaFile_filePathForView(f, self).isEmpty();
  }

  static boolean MediaFile_hasKeyToDecrypt(long f, MediaFile self) {
    return !NativeHeap.str(f, "key").isEmpty() || !NativeHeap.str(f, "encryptedKey").isEmpty();
  }

  static boolean MediaFile_isCanDecrypt(long f, MediaFile self) {
    return exists(NativeHeap.str(f, "encryptedFilePath")) && !NativeHeap.str(f, "key").isEmpty();
  }

  static boolean MediaFile_isCanDownload(long f, MediaFile self) {
    return !NativeHeap.str(f, "url").isEmpty() && !MediaFile_isCanDecrypt(f, self) && !MediaFile_isCanView(f, self);
  }

  static String MediaFile_timestampToUiText(long f, MediaFile self) {
    long at = NativeHeap.lng(f, "timestamp");
    return at == 0 ? "" : new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.US).format(new Date(at));
  }

  /** get_file {file_name: url} on the file server into the media files folder; the stored media file learns the path. */
  static boolean MediaFileManager_download(long f, MediaFile self, long callback, MediaFileManager.ResultCallback cb) {
    int id = NativeHeap.integer(f, "databaseId");
    String url = NativeHeap.str(f, "url");
    if (url.isEmpty()) {
      return false;
    }
    String name = NativeHeap.str(f, "fileName");
    File target = new File(mediaFilesDirPath, UUID.randomUUID() + (name.isEmpty() ? "" : "-" + new File(name).getName()));
    target.getParentFile().mkdirs();
    JSONObject data = data();
    put(data, "file_name", url);
    post(FILE_SERVER, "get_file", data, target.getAbsolutePath(), (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, "");
      String error = "";
      if (o.ok()) {
        synchronized (LOCK) {
          Long stored = mediaFiles.get(id);
          if (stored != null) {
            NativeHeap.set(stored, "encryptedFilePath", target.getAbsolutePath());
          }
        }
      } else {
        error = QliqWebError_toString(o.error, null);
      }
      NativeHeap.free(o.error);
      Object j = director(callback);
      if (j != null) {
        qxwebJNI.SwigDirector_MediaFileManager_ResultCallback_run((MediaFileManager.ResultCallback) j, id, error);
      }
    });
    return true;
  }

  /**
   * Decrypts the downloaded file into the decrypted folder: with the file's key by the app's own
   * attachment scheme (com.bravilin.utils.Crypto.aesDecrypt), or a plain copy without a key.
   */
  static boolean MediaFileManager_decrypt(long f, MediaFile self) {
    String encrypted = NativeHeap.str(f, "encryptedFilePath");
    if (!exists(encrypted)) {
      return false;
    }
    String name = NativeHeap.str(f, "fileName");
    File target = new File(decryptedDirPath, name.isEmpty() ? new File(encrypted).getName() : new File(name).getName());
    target.getParentFile().mkdirs();
    String key = NativeHeap.str(f, "key");
    try {
      if (key.isEmpty()) {
        Files.copy(new File(encrypted).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } else {
        try (InputStream in = new FileInputStream(encrypted); OutputStream out = new FileOutputStream(target)) {
          Object r = Class.forName("com.bravilin.utils.Crypto").getMethod("aesDecrypt", InputStream.class,
              OutputStream.class, String.class).invoke(null, in, out, key);
          if (r == null) {
            target.delete();
            return false;
          }
        }
      }
    } catch (Exception e) {
      System.err.println("[qx] cannot decrypt " + encrypted + ": " + e);
      return false;
    }
    NativeHeap.set(f, "decryptedFilePath", target.getAbsolutePath());
    int id = NativeHeap.integer(f, "databaseId");
    synchronized (LOCK) {
      Long stored = mediaFiles.get(id);
      if (stored != null) {
        NativeHeap.set(stored, "decryptedFilePath", target.getAbsolutePath());
      }
    }
    return true;
  }

  /** Deletes the upload, its media file record and the files the core made for it. */
  static boolean MediaFileManager_remove__SWIG_1(long u, MediaFileUpload self) {
    int id = NativeHeap.integer(u, "databaseId");
    if (!removeUpload(id)) {
      return false;
    }
    notifyUpload(EVENT_DELETED, id);
    return true;
  }

  static boolean removeUpload(int id) {
    synchronized (LOCK) {
      Long stored = uploads.remove(id);
      if (stored == null) {
        return false;
      }
      long file = NativeHeap.child(stored, "mediaFile", "MediaFile");
      int fileId = NativeHeap.integer(file, "databaseId");
      Long storedFile = mediaFiles.remove(fileId);
      for (String path : new String[] {NativeHeap.str(file, "encryptedFilePath"), NativeHeap.str(file, "decryptedFilePath")}) {
        if (!path.isEmpty()) {
          new File(path).delete();
        }
      }
      NativeHeap.free(stored);
      if (storedFile != null) {
        NativeHeap.free(storedFile);
      }
      return true;
    }
  }

  static int status(String name) {
    switch (name) {
      case "PendingUpload": return ShadowQxwebJNI.MediaFileUpload_PendingUploadStatus_get();
      case "Uploading": return ShadowQxwebJNI.MediaFileUpload_UploadingStatus_get();
      case "UploadedToCloud": return ShadowQxwebJNI.MediaFileUpload_UploadedToCloudStatus_get();
      case "UploadToCloudFailed": return ShadowQxwebJNI.MediaFileUpload_UploadToCloudFailedStatus_get();
      case "FinalProcessingSuccesful": return ShadowQxwebJNI.MediaFileUpload_FinalProcessingSuccesfulStatus_get();
      case "ThirdPartySuccess": return ShadowQxwebJNI.MediaFileUpload_ThirdPartySuccessStatus_get();
      case "ThirdPartyFailure": return ShadowQxwebJNI.MediaFileUpload_ThirdPartyFailureStatus_get();
      case "TemporaryQliqStorFailureError": return ShadowQxwebJNI.MediaFileUpload_TemporaryQliqStorFailureErrorStatus_get();
      case "PermanentQliqStorFailureError": return ShadowQxwebJNI.MediaFileUpload_PermanentQliqStorFailureErrorStatus_get();
      case "TargetNotFound": return ShadowQxwebJNI.MediaFileUpload_TargetNotFoundStatus_get();
      case "LocalFileDoesNotExist": return ShadowQxwebJNI.MediaFileUpload_LocalFileDoesNotExistStatus_get();
      default: return ShadowQxwebJNI.MediaFileUpload_UnknownStatus_get();
    }
  }

  static final String[] STATUS_NAMES = {"Unknown", "PendingUpload", "Uploading", "UploadedToCloud", "UploadToCloudFailed",
      "FinalProcessingSuccesful", "ThirdPartySuccess", "ThirdPartyFailure", "TemporaryQliqStorFailureError",
      "PermanentQliqStorFailureError", "TargetNotFound", "LocalFileDoesNotExist"};

  static String statusName(int status) {
    for (String n : STATUS_NAMES) {
      if (status(n) == status) {
        return n;
      }
    }
    return "Unknown";
  }

  static boolean MediaFileUpload_isFailed(long u, MediaFileUpload self) {
    switch (statusName(NativeHeap.integer(u, "status"))) {
      case "UploadToCloudFailed": case "ThirdPartyFailure": case "TemporaryQliqStorFailureError":
      case "PermanentQliqStorFailureError": case "TargetNotFound": case "LocalFileDoesNotExist":
        return true;
      default:
        return false;
    }
  }

  static String MediaFileUpload_statusToUiText(long u, MediaFileUpload self) {
    String text;
    switch (statusName(NativeHeap.integer(u, "status"))) {
      case "PendingUpload": text = "Waiting to upload"; break;
      case "Uploading": text = "Uploading"; break;
      case "UploadedToCloud": text = "Uploaded to cloud"; break;
      case "UploadToCloudFailed": text = "Upload to cloud failed"; break;
      case "FinalProcessingSuccesful": text = "Stored"; break;
      case "ThirdPartySuccess": text = "Delivered"; break;
      case "ThirdPartyFailure": text = "Delivery failed"; break;
      case "TemporaryQliqStorFailureError": text = "Temporary qliqSTOR failure"; break;
      case "PermanentQliqStorFailureError": text = "qliqSTOR failure"; break;
      case "TargetNotFound": text = "Target not found"; break;
      case "LocalFileDoesNotExist": text = "File does not exist"; break;
      default: text = "Unknown"; break;
    }
    String message = NativeHeap.str(u, "statusMessage");
    return message.isEmpty() ? text : text + ": " + message;
  }

  static final int EVENT_CREATED = 0;
  static final int EVENT_UPDATED = 1;
  static final int EVENT_DELETED = 2;

  static long MediaFileUploadNotifier_instance() {
    synchronized (LOCK) {
      if (uploadNotifier == 0) {
        uploadNotifier = NativeHeap.alloc("MediaFileUploadNotifier");
      }
      return uploadNotifier;
    }
  }

  static void MediaFileUploadNotifier_subscribe(long n, MediaFileUploadNotifier self, long s, MediaFileUploadSubscriber sub) {
    synchronized (LOCK) {
      if (!subscribers.contains(s)) {
        subscribers.add(s);
      }
    }
  }

  static void MediaFileUploadNotifier_unsubscribe(long n, MediaFileUploadNotifier self, long s, MediaFileUploadSubscriber sub) {
    synchronized (LOCK) {
      subscribers.remove(s);
    }
  }

  static void notifyUpload(int event, int uploadId) {
    List<Long> list;
    synchronized (LOCK) {
      list = new ArrayList<>(subscribers);
    }
    for (long s : list) {
      Object j = director(s);
      if (j != null) {
        qxwebJNI.SwigDirector_MediaFileUploadSubscriber_onMediaFileUploadEvent((MediaFileUploadSubscriber) j, event, uploadId);
      }
    }
  }

  static void setUploadStatus(int uploadId, String status, String message) {
    synchronized (LOCK) {
      Long u = uploads.get(uploadId);
      if (u == null) {
        return;
      }
      NativeHeap.set(u, "status", status(status));
      NativeHeap.set(u, "statusMessage", message);
    }
    notifyUpload(EVENT_UPDATED, uploadId);
  }

  static String md5(File file) throws Exception {
    MessageDigest md = MessageDigest.getInstance("MD5");
    byte[] digest = md.digest(Files.readAllBytes(file.toPath()));
    StringBuilder sb = new StringBuilder();
    for (byte b : digest) {
      sb.append(String.format("%02x", b));
    }
    return sb.toString();
  }

  static JSONObject targetJson(long params) {
    JSONObject target = new JSONObject();
    Map<String, Long> children = NativeHeap.obj(params).children;
    Long emr = children.get("emr");
    if (emr != null && !NativeHeap.obj(emr).fields.isEmpty()) {
      JSONObject e = new JSONObject();
      for (String f : new String[] {"name", "type", "uuid", "hl7Id"}) {
        put(e, "hl7Id".equals(f) ? "hl7_id" : f, NativeHeap.str(emr, f));
      }
      put(target, "emr", e);
    }
    Long fax = children.get("fax");
    if (fax != null && !NativeHeap.obj(fax).fields.isEmpty()) {
      JSONObject x = new JSONObject();
      put(x, "number", NativeHeap.str(fax, "number"));
      put(x, "voice_number", NativeHeap.str(fax, "voiceNumber"));
      put(x, "organization", NativeHeap.str(fax, "organization"));
      put(x, "contact_name", NativeHeap.str(fax, "contactName"));
      put(x, "subject", NativeHeap.str(fax, "subject"));
      put(x, "body", NativeHeap.str(fax, "body"));
      put(target, "fax", x);
    }
    JSONArray tags = new JSONArray();
    Long t = children.get("tags");
    if (t != null) {
      for (Object tag : NativeHeap.items(t)) {
        tags.put(tag);
      }
    }
    put(target, "tags", tags);
    return target;
  }

  /**
   * Records the media file and the upload (Created), then posts it (Uploading): upload_to_qliqstor,
   * multipart on the file server, json {upload_uuid, qliqstor_qliq_id, qliqstor_device_uuid,
   * file_name, mime, size, checksum, thumbnail, tags, emr?, fax?}; a reply without error makes it
   * UploadedToCloud, an error UploadToCloudFailed; then the listener hears the error.
   */
  static void UploadToQliqStorTask_uploadFile(long task, UploadToQliqStorTask self, long params,
                                              UploadToQliqStorWebService.UploadParams p, String filePath,
                                              String displayFileName, String thumbnail, String publicKey,
                                              long listener, BaseWebService.RequestListener l) {
    File file = new File(filePath == null ? "" : filePath);
    String name = displayFileName == null || displayFileName.isEmpty() ? file.getName() : displayFileName;
    String mime = URLConnection.guessContentTypeFromName(name);
    if (mime == null) {
      mime = "application/octet-stream";
    }
    long mediaFile = NativeHeap.alloc("MediaFile");
    NativeHeap.set(mediaFile, "fileName", name);
    NativeHeap.set(mediaFile, "mime", mime);
    NativeHeap.set(mediaFile, "thumbnail", thumbnail);
    NativeHeap.set(mediaFile, "originalFilePath", file.getAbsolutePath());
    NativeHeap.set(mediaFile, "size", file.length());
    NativeHeap.set(mediaFile, "timestamp", System.currentTimeMillis());
    NativeHeap.set(mediaFile, "status", ShadowQxwebJNI.MediaFile_NormalStatus_get());
    String checksum = "";
    try {
      checksum = file.isFile() ? md5(file) : "";
    } catch (Exception e) {
      checksum = "";
    }
    NativeHeap.set(mediaFile, "checksum", checksum);
    JSONObject target = targetJson(params);
    int shareType = target.has("emr") ? ShadowQxwebJNI.MediaFileUpload_ShareType_Emr_get()
        : target.has("fax") ? ShadowQxwebJNI.MediaFileUpload_ShareType_Fax_get()
        : ShadowQxwebJNI.MediaFileUpload_ShareType_QliqStor_get();
    String uploadUuid = NativeHeap.str(params, "uploadUuid");
    if (uploadUuid.isEmpty()) {
      uploadUuid = UUID.randomUUID().toString();
    }
    long upload = NativeHeap.alloc("MediaFileUpload");
    NativeHeap.set(upload, "uploadUuid", uploadUuid);
    NativeHeap.set(upload, "shareType", shareType);
    NativeHeap.set(upload, "qliqStorQliqId", NativeHeap.str(params, "qliqStorQliqId"));
    NativeHeap.set(upload, "timestamp", System.currentTimeMillis());
    int uploadId;
    synchronized (LOCK) {
      NativeHeap.set(mediaFile, "databaseId", ++lastMediaFileId);
      mediaFiles.put(lastMediaFileId, mediaFile);
      uploadId = ++lastUploadId;
      NativeHeap.set(upload, "databaseId", uploadId);
      NativeHeap.setChild(upload, "mediaFile", mediaFile);
      JSONObject raw = new JSONObject();
      put(raw, "qliqstor_qliq_id", NativeHeap.str(params, "qliqStorQliqId"));
      put(raw, "qliqstor_device_uuid", NativeHeap.str(params, "qliqStorDeviceUuid"));
      put(raw, "target", target);
      NativeHeap.set(upload, "rawUploadTargetJson", raw.toString());
      NativeHeap.set(upload, "status", status(file.isFile() ? "PendingUpload" : "LocalFileDoesNotExist"));
      uploads.put(uploadId, upload);
    }
    notifyUpload(EVENT_CREATED, uploadId);
    send(uploadId, listener);
  }

  /** Posts the recorded upload again. */
  static void UploadToQliqStorTask_reupload(long task, UploadToQliqStorTask self, long upload, MediaFileUpload u,
                                            String publicKey, long listener, BaseWebService.RequestListener l) {
    send(NativeHeap.integer(upload, "databaseId"), listener);
  }

  static void send(int uploadId, long listener) {
    long upload;
    synchronized (LOCK) {
      Long u = uploads.get(uploadId);
      upload = u == null ? 0 : NativeHeap.copy(u);
    }
    if (upload == 0) {
      requestFinished(listener, QliqWebError_applicationError("No upload with id " + uploadId));
      return;
    }
    long file = NativeHeap.child(upload, "mediaFile", "MediaFile");
    String path = NativeHeap.str(file, "originalFilePath");
    if (!exists(path)) {
      setUploadStatus(uploadId, "LocalFileDoesNotExist", path);
      NativeHeap.free(upload);
      requestFinished(listener, QliqWebError_applicationError("File does not exist: " + path));
      return;
    }
    JSONObject data = data();
    try {
      JSONObject raw = new JSONObject(NativeHeap.str(upload, "rawUploadTargetJson"));
      put(data, "upload_uuid", NativeHeap.str(upload, "uploadUuid"));
      put(data, "qliqstor_qliq_id", raw.optString("qliqstor_qliq_id"));
      put(data, "qliqstor_device_uuid", raw.optString("qliqstor_device_uuid"));
      put(data, "file_name", NativeHeap.str(file, "fileName"));
      put(data, "mime", NativeHeap.str(file, "mime"));
      put(data, "size", NativeHeap.lng(file, "size"));
      put(data, "checksum", NativeHeap.str(file, "checksum"));
      put(data, "thumbnail", NativeHeap.str(file, "thumbnail"));
      JSONObject target = raw.optJSONObject("target");
      for (Iterator<String> keys = target.keys(); keys.hasNext(); ) {
        String k = keys.next();
        put(data, k, target.get(k));
      }
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    String fileName = NativeHeap.str(file, "fileName");
    String mime = NativeHeap.str(file, "mime");
    NativeHeap.free(upload);
    setUploadStatus(uploadId, "Uploading", "");
    postMultipart(FILE_SERVER, "upload_to_qliqstor", data, mime, fileName, path, (status, app, desc, body) -> {
      Outcome o = outcome(status, app, desc, body);
      if (o.ok()) {
        setUploadStatus(uploadId, "UploadedToCloud", "");
      } else {
        setUploadStatus(uploadId, "UploadToCloudFailed", QliqWebError_toString(o.error, null));
      }
      requestFinished(listener, o.error);
    });
  }

  /** Writes the conversation's messages (from the app's message table) to an RTF file and uploads that. */
  static void UploadToQliqStorTask_uploadConversation(long task, UploadToQliqStorTask self, long params,
                                                      UploadToQliqStorWebService.UploadParams p, long list,
                                                      ExportConversation.ConversationMessageList l, String publicKey,
                                                      long listener, BaseWebService.RequestListener rl) {
    String conversationUuid = NativeHeap.str(list, "conversationUuid");
    StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0\n");
    Long uuids = NativeHeap.obj(list).children.get("messageUuids");
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    for (Object uuid : uuids == null ? new ArrayList<>() : NativeHeap.items(uuids)) {
      for (String[] row : query("SELECT from_qliq_id, timestamp, message FROM message WHERE uuid = ?", (String) uuid)) {
        long at = row[1] == null ? 0 : Long.parseLong(row[1]);
        rtf.append(rtfText(format.format(new Date(at * 1000L)) + " " + row[0] + ": " + row[2])).append("\\par\n");
      }
    }
    rtf.append("}\n");
    File dir = new File(temporaryDirPath == null ? System.getProperty("java.io.tmpdir") : temporaryDirPath);
    dir.mkdirs();
    File file = new File(dir, "conversation-" + (conversationUuid.isEmpty() ? UUID.randomUUID() : conversationUuid) + ".rtf");
    try {
      Files.write(file.toPath(), rtf.toString().getBytes(StandardCharsets.UTF_8));
    } catch (java.io.IOException e) {
      requestFinished(listener, QliqWebError_applicationError("Cannot write " + file + ": " + e.getMessage()));
      return;
    }
    UploadToQliqStorTask_uploadFile(task, self, params, p, file.getAbsolutePath(), file.getName(), "", publicKey, listener, rl);
  }

  static String rtfText(String text) {
    StringBuilder sb = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (c == '\\' || c == '{' || c == '}') {
        sb.append('\\').append(c);
      } else if (c == '\n') {
        sb.append("\\line ");
      } else if (c > 127) {
        sb.append("\\u").append((int) (short) c).append('?');
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * A "qliqstor-upload-status" notification: payload {upload_uuid, status, message?}, status being
   * what the qliqStor did (Stored, ThirdPartySuccess, ThirdPartyFailed, RequestToThirdPartyFailed,
   * TargetObjectNotFound, QueuedForDownload, Downloading, QueuedForThirdPartyUpload,
   * WaitingForThirdPartyNotification, DownloadFailed, IOError, DecryptionFailed, PublicKeyMismatch,
   * Misconfiguration, BadRequest).
   */
  static void UploadToQliqStorTask_processChangeNotification(String subject, String payload) {
    JSONObject json;
    try {
      json = new JSONObject(payload);
    } catch (JSONException e) {
      System.err.println("[qx] cannot parse " + subject + " payload: " + e);
      return;
    }
    String uuid = json.optString("upload_uuid");
    String status;
    switch (json.optString("status")) {
      case "Stored": status = "FinalProcessingSuccesful"; break;
      case "ThirdPartySuccess": status = "ThirdPartySuccess"; break;
      case "ThirdPartyFailed": case "RequestToThirdPartyFailed": status = "ThirdPartyFailure"; break;
      case "TargetObjectNotFound": status = "TargetNotFound"; break;
      case "QueuedForDownload": case "Downloading": case "QueuedForThirdPartyUpload":
      case "WaitingForThirdPartyNotification": status = "UploadedToCloud"; break;
      case "DownloadFailed": case "IOError": status = "TemporaryQliqStorFailureError"; break;
      default: status = "PermanentQliqStorFailureError"; break;
    }
    Integer id = null;
    synchronized (LOCK) {
      for (Map.Entry<Integer, Long> e : uploads.entrySet()) {
        if (NativeHeap.str(e.getValue(), "uploadUuid").equals(uuid)) {
          id = e.getKey();
        }
      }
    }
    if (id != null) {
      setUploadStatus(id, status, json.optString("message"));
    }
  }

  static void UploadToQliqStorTask_deleteAllUploads() {
    deleteUploadsBefore(Long.MAX_VALUE);
  }

  static void UploadToQliqStorTask_deleteOldUploads(int days) {
    deleteUploadsBefore(System.currentTimeMillis() - days * 24L * 3600L * 1000L);
  }

  static void deleteUploadsBefore(long millis) {
    List<Integer> ids = new ArrayList<>();
    synchronized (LOCK) {
      for (Map.Entry<Integer, Long> e : uploads.entrySet()) {
        if (NativeHeap.lng(e.getValue(), "timestamp") < millis) {
          ids.add(e.getKey());
        }
      }
      for (int id : ids) {
        removeUpload(id);
      }
    }
    for (int id : ids) {
      notifyUpload(EVENT_DELETED, id);
    }
  }

  // ------------------------------------------------------------------ change notifications

  /** A processor for this device; the notifications it is given wait in a queue until handled. */
  static long new_ChangeNotificationProcessor__SWIG_0(String deviceUuid) {
    long p = NativeHeap.alloc("ChangeNotificationProcessor");
    NativeHeap.set(p, "deviceUuid", deviceUuid);
    NativeHeap.obj(p).fields.put("queue", new ArrayList<Object[]>());
    synchronized (LOCK) {
      processors.add(p);
    }
    return p;
  }

  static void ChangeNotificationProcessor_setListener(long p, ChangeNotificationProcessor self, long listener,
                                                      ChangeNotificationListener l) {
    NativeHeap.obj(p).fields.put("listener", listener);
  }

  /**
   * A SIP message {"Type", "Command", "Subject", "Data"}: Command "change-notification" is one
   * notification (Subject, Data with qliq_id); "bulk-cn" has an array Data of {subject, data}
   * (or Subject, Data) items.
   */
  static void ChangeNotificationProcessor_onSipMessage(long p, ChangeNotificationProcessor self, String msgJson) {
    JSONObject message;
    try {
      message = new JSONObject(msgJson);
    } catch (JSONException e) {
      System.err.println("[qx] cannot parse SIP message: " + e);
      return;
    }
    List<Object[]> queue = queue(p);
    if ("bulk-cn".equals(message.optString("Command"))) {
      JSONArray items = message.optJSONArray("Data");
      for (int i = 0; items != null && i < items.length(); i++) {
        JSONObject item = items.optJSONObject(i);
        if (item != null) {
          enqueue(queue, item.optString("subject", item.optString("Subject")),
              item.has("data") ? item.optJSONObject("data") : item.optJSONObject("Data"));
        }
      }
    } else {
      enqueue(queue, message.optString("Subject"), message.optJSONObject("Data"));
    }
    dispatch(p);
  }

  @SuppressWarnings("unchecked")
  static List<Object[]> queue(long p) {
    return (List<Object[]>) NativeHeap.get(p, "queue");
  }

  static void enqueue(List<Object[]> queue, String subject, JSONObject data) {
    if (data == null) {
      data = new JSONObject();
    }
    synchronized (LOCK) {
      queue.add(new Object[] {++lastChangeNotificationId, subject, data.optString("qliq_id"), data.toString()});
    }
  }

  /** Hands the first waiting notification to the listener, when the session has started and none is being handled. */
  static void dispatch(long p) {
    Object[] cn;
    long listener;
    synchronized (LOCK) {
      if (!NativeHeap.bool(p, "started") || NativeHeap.integer(p, "busy") != 0 || queue(p).isEmpty()) {
        return;
      }
      cn = queue(p).get(0);
      NativeHeap.set(p, "busy", cn[0]);
      Object l = NativeHeap.get(p, "listener");
      listener = l == null ? 0 : (Long) l;
    }
    Object j = director(listener);
    boolean handled = j != null && qxwebJNI.SwigDirector_ChangeNotificationListener_onChangeNotificationReceived(
        (ChangeNotificationListener) j, (Integer) cn[0], (String) cn[1], (String) cn[2], (String) cn[3]);
    if (!handled) {
      ChangeNotificationProcessor_onProcessingFinished(p, null, (Integer) cn[0], 0);
    }
  }

  static void ChangeNotificationProcessor_onProcessingFinished(long p, ChangeNotificationProcessor self, int id, int code) {
    synchronized (LOCK) {
      queue(p).removeIf(cn -> (Integer) cn[0] == id);
      if (NativeHeap.integer(p, "busy") == id) {
        NativeHeap.set(p, "busy", 0);
      }
    }
    dispatch(p);
  }

  static void ChangeNotificationProcessor_onSessionStarted(long p, ChangeNotificationProcessor self) {
    NativeHeap.set(p, "started", true);
    dispatch(p);
  }

  // ------------------------------------------------------------------ session and network

  static long Session_instance() {
    synchronized (LOCK) {
      if (session == 0) {
        session = NativeHeap.alloc("Session");
      }
      return session;
    }
  }

  static void Session_setMessageRetentionPeriodDays(long s, Session self, int days) {
    NativeHeap.set(s, "messageRetentionPeriodDays", days);
  }

  static int Session_messageRetentionPeriodDays(long s, Session self) {
    return NativeHeap.integer(s, "messageRetentionPeriodDays");
  }

  static void Session_notifySessionStarted(long s, Session self) {
    NativeHeap.set(s, "state", "started");
  }

  static void Session_notifySessionFinishing(long s, Session self) {
    NativeHeap.set(s, "state", "finishing");
  }

  static void Session_notifySessionFinished(long s, Session self) {
    NativeHeap.set(s, "state", "finished");
  }

  static void Session_notifyForegroundStatusChanged(long s, Session self, boolean foreground) {
    NativeHeap.set(s, "foreground", foreground);
  }

  static long NetworkMonitor_instance() {
    synchronized (LOCK) {
      if (networkMonitor == 0) {
        networkMonitor = NativeHeap.alloc("NetworkMonitor");
      }
      return networkMonitor;
    }
  }

  static void NetworkMonitor_notifyNetworkChanged(long n, NetworkMonitor self, boolean online) {
    NativeHeap.set(n, "online", online);
  }

  // ------------------------------------------------------------------ helpers

  static void put(JSONObject json, String key, Object value) {
    try {
      json.put(key, value == null ? "" : value);
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  static void line(StringBuilder sb, String label, String value) {
    if (value != null && !value.isEmpty()) {
      sb.append(sb.length() > 0 ? "\n" : "").append(label).append(value);
    }
  }
}
