/*
 * Binds Java proxy classes in this package to a native C++ module through SWIG-style JNI entry
 * points. Native objects travel as long addresses: a new_ method allocates one, methods taking
 * that address read fields or call members, and the matching delete_ method frees it once. Most
 * calls run from Java into native code. The other direction goes through the static SwigDirector_
 * methods, which native code invokes to deliver callbacks to Java listener objects after turning
 * raw error and result addresses into wrapper objects or null. Because the static initializer
 * calls a native method, the native library has to be loaded before this class is first touched.
 */
package com.bravilin.qx.web;

/**
 * All members are static, so the class serves only as a namespace. Most calls take a native
 * address plus the matching Java proxy object. The extra object argument keeps that proxy
 * reachable until the native call returns, so the garbage collector cannot free the native object
 * in the middle of the call.
 */
public class qxwebJNI {

  // Hooks the director callbacks below up to the native module
  static {
    // This runs once, when the JVM first initializes the class, and any call to one of its static
    // methods triggers that first. If the library defining swig_module_init is not loaded by then,
    // initialization fails with UnsatisfiedLinkError. After that failure, every later use of the
    // class fails with NoClassDefFoundError, so the library load must come first.
    swig_module_init();
  }

  /**
   * Allocates the native listener and returns its address as a long that only native code can
   * interpret. The address must be released exactly once through
   * delete_BaseWebService_RequestListener; freeing it twice or using it afterwards touches freed
   * native memory.
   */
  public static final native long new_BaseWebService_RequestListener();

  public static final native void delete_BaseWebService_RequestListener(long jarg1);

  /**
   * Ties a Java listener subclass to its native director object. Once connected, native code that
   * invokes the virtual onRequestFinished reaches the Java override through
   * SwigDirector_BaseWebService_RequestListener_onRequestFinished. The long is the native address
   * and the two flags carry the ownership and reference settings the proxy picks.
   */
  public static final native void BaseWebService_RequestListener_director_connect(BaseWebService.RequestListener arg0, long arg1, boolean arg2, boolean arg3);

  /**
   * Switches which side is responsible for deleting the native listener; the boolean says whether
   * Java keeps or gives up ownership. This matters when a listener is handed to native code that
   * may keep it after the Java reference is dropped.
   */
  public static final native void BaseWebService_RequestListener_change_ownership(BaseWebService.RequestListener arg0, long arg1, boolean arg2);

  /**
   * Direct call into the native onRequestFinished for the listener at arg0. The error travels as
   * an address plus its wrapper, mirroring how the director method below treats the same value in
   * the opposite direction.
   */
  public static final native void BaseWebService_RequestListener_onRequestFinished(long arg0, BaseWebService.RequestListener arg1, long arg2, QliqWebError arg2_);

  /**
   * Native code calls this when a request completes. A zero error address becomes null, so the
   * listener detects success with a null check; any other address is wrapped in a new
   * QliqWebError. By SWIG's convention, the true flag makes that wrapper the owner of the native
   * error. Example: error 0 calls onRequestFinished(null), while error 0x7f10 calls it with a
   * wrapper around 0x7f10.
   */
  public static void SwigDirector_BaseWebService_RequestListener_onRequestFinished(BaseWebService.RequestListener jself, long error) {
    jself.onRequestFinished(error == 0L ? null : new QliqWebError(error, true));
  }

  /**
   * These three calls take no CareChannelDao address, so they run as static native members and
   * work without creating an instance through new_CareChannelDao. The uuid string is passed to
   * native code as is.
   */
  public static final native boolean CareChannelDao_existsWithUuid(String jarg1);

  public static final native boolean CareChannelDao_hasAny();

  public static final native void CareChannelDao_remove(String jarg1);

  public static final native long new_CareChannelDao();

  public static final native void delete_CareChannelDao(long jarg1);

  /**
   * Same director wiring as the request listener above. After connecting, native calls to
   * onChangeNotificationReceived and onChangeNotificationSaved are routed to a Java subclass of
   * ChangeNotificationListener.
   */
  public static final native void ChangeNotificationListener_director_connect(ChangeNotificationListener arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void ChangeNotificationListener_change_ownership(ChangeNotificationListener arg0, long arg1, boolean arg2);

  /**
   * The boolean result carries the native implementation's answer back to Java. The four values
   * after the listener are the database id, subject, qliq id and data, in the order the director
   * method below forwards them.
   */
  public static final native boolean ChangeNotificationListener_onChangeNotificationReceived(long arg0, ChangeNotificationListener arg1, int arg2, String arg3, String arg4, String arg5);

  public static final native void ChangeNotificationListener_onChangeNotificationSaved(long arg0, ChangeNotificationListener arg1, int arg2);

  /**
   * Explicit base-class variant. A Java subclass calling super.onChangeNotificationSaved needs the
   * native base implementation itself. Calling the plain method instead would dispatch back
   * through the director into the same Java override and recurse without end.
   */
  public static final native void ChangeNotificationListener_onChangeNotificationSavedSwigExplicitChangeNotificationListener(long arg0, ChangeNotificationListener arg1, int arg2);

  /**
   * Native code reaches a Java override of onChangeNotificationReceived here. The override's
   * boolean return value is passed straight back, so whatever it returns is what the native caller
   * sees.
   */
  public static boolean SwigDirector_ChangeNotificationListener_onChangeNotificationReceived(ChangeNotificationListener jself, int databaseId, String subject, String qliqId, String data) {
    return jself.onChangeNotificationReceived(databaseId, subject, qliqId, data);
  }

  /**
   * Only a primitive database id is forwarded, so nothing needs wrapping and no null mapping is
   * applied, unlike the error-carrying callbacks.
   */
  public static void SwigDirector_ChangeNotificationListener_onChangeNotificationSaved(ChangeNotificationListener jself, int databaseId) {
    jself.onChangeNotificationSaved(databaseId);
  }

  /**
   * Creates the base listener's native object directly. A Java subclass that wants its overrides
   * called also needs ChangeNotificationListener_director_connect with this address.
   */
  public static final native long new_ChangeNotificationListener();

  public static final native void delete_ChangeNotificationListener(long jarg1);

  /**
   * The __SWIG_0 and __SWIG_1 suffixes tell apart overloads of one native constructor: one takes a
   * string and the other takes nothing. Both return the address of a new processor that must later
   * go to delete_ChangeNotificationProcessor.
   */
  public static final native long new_ChangeNotificationProcessor__SWIG_0(String jarg1);

  public static final native long new_ChangeNotificationProcessor__SWIG_1();

  /**
   * The two processOne overloads differ only by the trailing int; both act on the processor at
   * jarg1.
   */
  public static final native void ChangeNotificationProcessor_processOne__SWIG_0(long jarg1, ChangeNotificationProcessor jarg1_, int jarg2);

  public static final native void ChangeNotificationProcessor_processOne__SWIG_1(long jarg1, ChangeNotificationProcessor jarg1_);

  public static final native void ChangeNotificationProcessor_setDeviceUuid(long jarg1, ChangeNotificationProcessor jarg1_, String jarg2);

  /**
   * This clear call and the set call below both act on the same processor. The setter records a
   * boolean together with a reason string, and this clear call takes two strings.
   */
  public static final native void ChangeNotificationProcessor_clearDontLoadNextFromDatabaseIfReason(long jarg1, ChangeNotificationProcessor jarg1_, String jarg2, String jarg3);

  public static final native void ChangeNotificationProcessor_setDontLoadNextFromDatabase(long jarg1, ChangeNotificationProcessor jarg1_, boolean jarg2, String jarg3);

  /**
   * Passes the listener's native address to the processor. The Java listener object goes along
   * only to keep it reachable during this call, so the caller must keep its own reference for as
   * long as the processor may call back; otherwise the director has no Java object to reach.
   */
  public static final native void ChangeNotificationProcessor_setListener(long jarg1, ChangeNotificationProcessor jarg1_, long jarg2, ChangeNotificationListener jarg2_);

  /**
   * These event hooks push outside state into the processor at jarg1: network availability, device
   * status, foreground state, processing completion, SIP messages, and session start and
   * finishing. Each one only forwards its arguments to native code.
   */
  public static final native void ChangeNotificationProcessor_onNetworkChanged(long jarg1, ChangeNotificationProcessor jarg1_, boolean jarg2);

  /**
   * The device status goes across as an address plus its wrapper, like every other class-typed
   * argument here.
   */
  public static final native void ChangeNotificationProcessor_onDeviceStatusChanged(long jarg1, ChangeNotificationProcessor jarg1_, long jarg2, DeviceStatus jarg2_);

  public static final native void ChangeNotificationProcessor_onForegroundStatusChanged(long jarg1, ChangeNotificationProcessor jarg1_, boolean jarg2);

  /**
   * Reports a finished processing step with two int values that are passed through unchanged.
   */
  public static final native void ChangeNotificationProcessor_onProcessingFinished(long jarg1, ChangeNotificationProcessor jarg1_, int jarg2, int jarg3);

  public static final native void ChangeNotificationProcessor_onSipMessage(long jarg1, ChangeNotificationProcessor jarg1_, String jarg2);

  public static final native void ChangeNotificationProcessor_onSessionStarted(long jarg1, ChangeNotificationProcessor jarg1_);

  public static final native void ChangeNotificationProcessor_onSessionFinishing(long jarg1, ChangeNotificationProcessor jarg1_);

  /**
   * Frees the processor; any listener set through setListener is separate and has its own delete
   * method.
   */
  public static final native void delete_ChangeNotificationProcessor(long jarg1);

  /**
   * Attachment fields live in native memory. Each _get reads one member of the object at jarg1 and
   * each _set writes it, so a Java Attachment holds nothing but the address.
   */
  public static final native String Attachment_url_get(long jarg1, Attachment jarg1_);

  public static final native void Attachment_url_set(long jarg1, Attachment jarg1_, String jarg2);

  /**
   * The size crosses as a Java long, so values above Integer.MAX_VALUE still round-trip without
   * truncation.
   */
  public static final native long Attachment_size_get(long jarg1, Attachment jarg1_);

  public static final native void Attachment_size_set(long jarg1, Attachment jarg1_, long jarg2);

  public static final native String Attachment_data_get(long jarg1, Attachment jarg1_);

  public static final native void Attachment_data_set(long jarg1, Attachment jarg1_, String jarg2);

  public static final native String Attachment_hash_get(long jarg1, Attachment jarg1_);

  public static final native void Attachment_hash_set(long jarg1, Attachment jarg1_, String jarg2);

  public static final native String Attachment_contentType_get(long jarg1, Attachment jarg1_);

  public static final native void Attachment_contentType_set(long jarg1, Attachment jarg1_, String jarg2);

  /**
   * Emptiness is decided by native code from the fields above, not from any Java-side state.
   */
  public static final native boolean Attachment_isEmpty(long jarg1, Attachment jarg1_);

  public static final native long new_Attachment();

  public static final native void delete_Attachment(long jarg1);

  /**
   * These two take a bare int state instead of a DeviceStatus address, so a value read through
   * DeviceStatus_wipeState_get or DeviceStatus_lockState_get can be turned into display text
   * without an object.
   */
  public static final native String DeviceStatus_wipeStateToDisplayString(int jarg1);

  public static final native String DeviceStatus_lockStateToDisplayString(int jarg1);

  /**
   * Wipe and lock states are stored as plain ints; the same ints are what the display-string
   * helpers above accept.
   */
  public static final native int DeviceStatus_wipeState_get(long jarg1, DeviceStatus jarg1_);

  public static final native void DeviceStatus_wipeState_set(long jarg1, DeviceStatus jarg1_, int jarg2);

  public static final native int DeviceStatus_lockState_get(long jarg1, DeviceStatus jarg1_);

  public static final native void DeviceStatus_lockState_set(long jarg1, DeviceStatus jarg1_, int jarg2);

  public static final native boolean DeviceStatus_isBatterySaveMode_get(long jarg1, DeviceStatus jarg1_);

  public static final native void DeviceStatus_isBatterySaveMode_set(long jarg1, DeviceStatus jarg1_, boolean jarg2);

  /**
   * Allocates a DeviceStatus that must be released through delete_DeviceStatus unless ownership
   * passes elsewhere, as it does for the object handed to the device status callback.
   */
  public static final native long new_DeviceStatus();

  public static final native void delete_DeviceStatus(long jarg1);

  /**
   * Static lookup that returns the address of an Encounter for a uuid. It is only a raw long, so
   * the proxy decides how the result is wrapped and owned.
   */
  public static final native long EncounterDao_selectOneByUuid(String jarg1);

  public static final native long new_EncounterDao();

  public static final native void delete_EncounterDao(long jarg1);

  /**
   * Encounter fields are read and written one member at a time on the native object at jarg1.
   */
  public static final native String Encounter_uuid_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_uuid_set(long jarg1, Encounter jarg1_, String jarg2);

  /**
   * The status int holds one of the values returned by the Encounter_*Status_get functions below.
   */
  public static final native int Encounter_status_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_status_set(long jarg1, Encounter jarg1_, int jarg2);

  /**
   * For a class-typed member such as patient, SWIG's member convention has the getter return an
   * address inside the Encounter and the setter copy the given Patient into it. A wrapper built
   * from the getter's address is therefore valid only while the Encounter lives.
   */
  public static final native long Encounter_patient_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_patient_set(long jarg1, Encounter jarg1_, long jarg2, Patient jarg2_);

  public static final native String Encounter_visitNumber_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_visitNumber_set(long jarg1, Encounter jarg1_, String jarg2);

  public static final native String Encounter_preadmitNumber_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_preadmitNumber_set(long jarg1, Encounter jarg1_, String jarg2);

  public static final native String Encounter_alternateVisitId_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_alternateVisitId_set(long jarg1, Encounter jarg1_, String jarg2);

  /**
   * Same member rule as patient: the returned address points into the Encounter and the setter
   * copies the LocationHl7 in.
   */
  public static final native long Encounter_location_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_location_set(long jarg1, Encounter jarg1_, long jarg2, LocationHl7 jarg2_);

  /**
   * The numeric id crosses as a Java long, separate from the string uuid above.
   */
  public static final native long Encounter_id_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_id_set(long jarg1, Encounter jarg1_, long jarg2);

  public static final native String Encounter_periodStart_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_periodStart_set(long jarg1, Encounter jarg1_, String jarg2);

  public static final native String Encounter_periodEnd_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_periodEnd_set(long jarg1, Encounter jarg1_, String jarg2);

  /**
   * rawJson and lastUpdateReason are stored as plain strings alongside the parsed fields.
   */
  public static final native String Encounter_rawJson_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_rawJson_set(long jarg1, Encounter jarg1_, String jarg2);

  public static final native String Encounter_lastUpdateReason_get(long jarg1, Encounter jarg1_);

  public static final native void Encounter_lastUpdateReason_set(long jarg1, Encounter jarg1_, String jarg2);

  /**
   * isEmpty and summaryTextForRecentsList are computed natively from the current field values.
   */
  public static final native boolean Encounter_isEmpty(long jarg1, Encounter jarg1_);

  public static final native String Encounter_summaryTextForRecentsList(long jarg1, Encounter jarg1_);

  /**
   * Enum values are fetched from native code instead of being written as Java literals, so the
   * Java constants always match the native enum. These are the values Encounter_status_get returns
   * and Encounter_status_set expects.
   */
  public static final native int Encounter_UnknownStatus_get();

  public static final native int Encounter_PlannedStatus_get();

  public static final native int Encounter_ArrivedStatus_get();

  public static final native int Encounter_OnLeaveStatus_get();

  public static final native int Encounter_FinishedStatus_get();

  public static final native int Encounter_InProgressStatus_get();

  public static final native int Encounter_CancelledStatus_get();

  /**
   * Allocates an empty Encounter; a later delete_Encounter frees it along with its patient and
   * location members.
   */
  public static final native long new_Encounter();

  public static final native void delete_Encounter(long jarg1);

  /**
   * Nested message list: a conversation uuid plus a StringVector of message uuids.
   */
  public static final native void ExportConversation_ConversationMessageList_conversationUuid_set(long jarg1, ExportConversation.ConversationMessageList jarg1_, String jarg2);

  public static final native String ExportConversation_ConversationMessageList_conversationUuid_get(long jarg1, ExportConversation.ConversationMessageList jarg1_);

  /**
   * Setting messageUuids copies the whole vector into the member, while the getter returns an
   * address inside this list.
   */
  public static final native void ExportConversation_ConversationMessageList_messageUuids_set(long jarg1, ExportConversation.ConversationMessageList jarg1_, long jarg2, StringVector jarg2_);

  public static final native long ExportConversation_ConversationMessageList_messageUuids_get(long jarg1, ExportConversation.ConversationMessageList jarg1_);

  public static final native long new_ExportConversation_ConversationMessageList();

  public static final native void delete_ExportConversation_ConversationMessageList(long jarg1);

  /**
   * Two overloads: __SWIG_0 returns the export as a string, and __SWIG_1 takes one more string and
   * reports a boolean instead of returning text.
   */
  public static final native String ExportConversation_toRtf__SWIG_0(long jarg1, ExportConversation.ConversationMessageList jarg1_);

  public static final native boolean ExportConversation_toRtf__SWIG_1(long jarg1, ExportConversation.ConversationMessageList jarg1_, String jarg2);

  public static final native long new_ExportConversation();

  public static final native void delete_ExportConversation(long jarg1);

  /**
   * FaxContact fields follow the same pattern as the other field accessors: one native member per
   * _get and _set pair.
   */
  public static final native int FaxContact_databaseId_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_databaseId_set(long jarg1, FaxContact jarg1_, int jarg2);

  public static final native String FaxContact_groupQliqId_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_groupQliqId_set(long jarg1, FaxContact jarg1_, String jarg2);

  public static final native String FaxContact_contactName_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_contactName_set(long jarg1, FaxContact jarg1_, String jarg2);

  public static final native String FaxContact_voiceNumber_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_voiceNumber_set(long jarg1, FaxContact jarg1_, String jarg2);

  public static final native String FaxContact_faxNumber_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_faxNumber_set(long jarg1, FaxContact jarg1_, String jarg2);

  public static final native String FaxContact_organization_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_organization_set(long jarg1, FaxContact jarg1_, String jarg2);

  /**
   * isCreatedByUser is a stored boolean, not derived from the other fields.
   */
  public static final native boolean FaxContact_isCreatedByUser_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_isCreatedByUser_set(long jarg1, FaxContact jarg1_, boolean jarg2);

  public static final native String FaxContact_uuid_get(long jarg1, FaxContact jarg1_);

  public static final native void FaxContact_uuid_set(long jarg1, FaxContact jarg1_, String jarg2);

  /**
   * isEmpty and toMultiLineString are computed natively from the stored fields.
   */
  public static final native boolean FaxContact_isEmpty(long jarg1, FaxContact jarg1_);

  public static final native String FaxContact_toMultiLineString(long jarg1, FaxContact jarg1_);

  public static final native long new_FaxContact();

  public static final native void delete_FaxContact(long jarg1);

  /**
   * Static search taking a string and two ints. It returns a raw address for the proxy to wrap,
   * and all three arguments pass through unchanged.
   */
  public static final native long FaxContactDao_search(String jarg1, int jarg2, int jarg3);

  public static final native long new_FaxContactDao();

  public static final native void delete_FaxContactDao(long jarg1);

  /**
   * FaxContactVector exposes a native vector through list-style primitives. Indexes and counts are
   * ints, while capacity and reserve use longs because they carry native size values.
   */
  public static final native long new_FaxContactVector__SWIG_0();

  /**
   * Copy constructor: builds a new native vector holding copies of the contacts in the given one.
   */
  public static final native long new_FaxContactVector__SWIG_1(long jarg1, FaxContactVector jarg1_);

  /**
   * Builds a vector of the given count, each slot a copy of the given contact, as std::vector's
   * count-and-value constructor does. For example, 3 with contact c yields three copies of c.
   */
  public static final native long new_FaxContactVector__SWIG_2(int jarg1, long jarg2, FaxContact jarg2_);

  public static final native long FaxContactVector_capacity(long jarg1, FaxContactVector jarg1_);

  public static final native void FaxContactVector_reserve(long jarg1, FaxContactVector jarg1_, long jarg2);

  public static final native boolean FaxContactVector_isEmpty(long jarg1, FaxContactVector jarg1_);

  public static final native void FaxContactVector_clear(long jarg1, FaxContactVector jarg1_);

  /**
   * The first overload appends at the end; the second inserts at the given index and shifts later
   * elements up by one.
   */
  public static final native void FaxContactVector_doAdd__SWIG_0(long jarg1, FaxContactVector jarg1_, long jarg2, FaxContact jarg2_);

  public static final native void FaxContactVector_doAdd__SWIG_1(long jarg1, FaxContactVector jarg1_, int jarg2, long jarg3, FaxContact jarg3_);

  /**
   * Returns the element at the index as an address for the proxy to wrap.
   */
  public static final native long FaxContactVector_doGet(long jarg1, FaxContactVector jarg1_, int jarg2);

  /**
   * Replaces the element at the index and returns the one that was there before, matching the
   * java.util.List set contract.
   */
  public static final native long FaxContactVector_doSet(long jarg1, FaxContactVector jarg1_, int jarg2, long jarg3, FaxContact jarg3_);

  /**
   * Removes the element at the index and returns it, so the caller can still use the removed
   * contact.
   */
  public static final native long FaxContactVector_doRemove(long jarg1, FaxContactVector jarg1_, int jarg2);

  /**
   * Removes a range of elements between two indexes in one native call.
   */
  public static final native void FaxContactVector_doRemoveRange(long jarg1, FaxContactVector jarg1_, int jarg2, int jarg3);

  /**
   * The element count, returned as an int for the list-style proxy.
   */
  public static final native int FaxContactVector_doSize(long jarg1, FaxContactVector jarg1_);

  public static final native void delete_FaxContactVector(long jarg1);

  /**
   * Static call that takes one string and reports success as a boolean.
   */
  public static final native boolean FhirProcessor_processFhirAttachment(String jarg1);

  public static final native long new_FhirProcessor();

  public static final native void delete_FhirProcessor(long jarg1);

  /**
   * Native code delivers the public key lookup result here. The error follows the usual
   * zero-to-null rule, while pubKey is forwarded as received. On success the callback gets (null,
   * key); on failure it gets a QliqWebError and whatever string native code supplied.
   */
  public static void SwigDirector_GetContactPubKeyWebService_ResultCallback_run(GetContactPubKeyWebService.ResultCallback jself, long error, String pubKey) {
    jself.run(error == 0L ? null : new QliqWebError(error, true), pubKey);
  }

  public static final native long new_GetContactPubKeyWebService_ResultCallback();

  /**
   * Callback ownership and director wiring work exactly as for the request listener. A Java
   * subclass must be connected before it is passed to GetContactPubKeyWebService_call for its run
   * override to be reached.
   */
  public static final native void GetContactPubKeyWebService_ResultCallback_change_ownership(GetContactPubKeyWebService.ResultCallback arg0, long arg1, boolean arg2);

  public static final native void GetContactPubKeyWebService_ResultCallback_director_connect(GetContactPubKeyWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void GetContactPubKeyWebService_ResultCallback_run(long arg0, GetContactPubKeyWebService.ResultCallback arg1, long arg2, QliqWebError arg2_, String arg3);

  public static final native void delete_GetContactPubKeyWebService_ResultCallback(long jarg1);

  /**
   * Starts a key lookup for the string argument. The callback goes in as an address plus its
   * object, and the outcome comes back through
   * SwigDirector_GetContactPubKeyWebService_ResultCallback_run.
   */
  public static final native void GetContactPubKeyWebService_call(long jarg1, GetContactPubKeyWebService jarg1_, String jarg2, long jarg3, GetContactPubKeyWebService.ResultCallback jarg4);

  /**
   * __SWIG_0 builds the service on a given WebClient; __SWIG_1 takes none and leaves the client
   * choice to native code.
   */
  public static final native long new_GetContactPubKeyWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_GetContactPubKeyWebService__SWIG_1();

  public static final native void delete_GetContactPubKeyWebService(long jarg1);

  /**
   * Converts a GetContactPubKeyWebService address into an address of its base class. Under C++
   * inheritance the two can differ, so the derived long must not be reused directly as a base
   * pointer.
   */
  public static final native long GetContactPubKeyWebService_SWIGUpcast(long jarg1);

  /**
   * Allocates an empty Patient that must be freed through delete_Patient.
   */
  public static final native long new_Patient();

  public static final native void delete_Patient(long jarg1);

  /**
   * PatientVector has the same list-style primitives as FaxContactVector: copy and count-and-value
   * constructors, append and insert, and set and remove that return the replaced or removed
   * element.
   */
  public static final native long new_PatientVector__SWIG_0();

  public static final native long new_PatientVector__SWIG_1(long jarg1, PatientVector jarg1_);

  public static final native long new_PatientVector__SWIG_2(int jarg1, long jarg2, Patient jarg2_);

  public static final native long PatientVector_capacity(long jarg1, PatientVector jarg1_);

  public static final native void PatientVector_reserve(long jarg1, PatientVector jarg1_, long jarg2);

  public static final native boolean PatientVector_isEmpty(long jarg1, PatientVector jarg1_);

  public static final native void PatientVector_clear(long jarg1, PatientVector jarg1_);

  public static final native void PatientVector_doAdd__SWIG_0(long jarg1, PatientVector jarg1_, long jarg2, Patient jarg2_);

  public static final native void PatientVector_doAdd__SWIG_1(long jarg1, PatientVector jarg1_, int jarg2, long jarg3, Patient jarg3_);

  public static final native long PatientVector_doGet(long jarg1, PatientVector jarg1_, int jarg2);

  public static final native long PatientVector_doSet(long jarg1, PatientVector jarg1_, int jarg2, long jarg3, Patient jarg3_);

  public static final native long PatientVector_doRemove(long jarg1, PatientVector jarg1_, int jarg2);

  public static final native void PatientVector_doRemoveRange(long jarg1, PatientVector jarg1_, int jarg2, int jarg3);

  public static final native int PatientVector_doSize(long jarg1, PatientVector jarg1_);

  public static final native void delete_PatientVector(long jarg1);

  /**
   * Patient fields are plain native members read and written one at a time; numeric id crosses as
   * a long and gender as an int.
   */
  public static final native String Patient_lastUpdateReason_get(long jarg1, Patient jarg1_);

  public static final native void Patient_lastUpdateReason_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native long Patient_id_get(long jarg1, Patient jarg1_);

  public static final native void Patient_id_set(long jarg1, Patient jarg1_, long jarg2);

  public static final native String Patient_uuid_get(long jarg1, Patient jarg1_);

  public static final native void Patient_uuid_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_firstName_get(long jarg1, Patient jarg1_);

  public static final native void Patient_firstName_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_lastName_get(long jarg1, Patient jarg1_);

  public static final native void Patient_lastName_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_middleName_get(long jarg1, Patient jarg1_);

  public static final native void Patient_middleName_set(long jarg1, Patient jarg1_, String jarg2);

  /**
   * Gender is stored as an int holding one of the Gender_*_get values below.
   */
  public static final native int Patient_gender_get(long jarg1, Patient jarg1_);

  public static final native void Patient_gender_set(long jarg1, Patient jarg1_, int jarg2);

  public static final native String Patient_dateOfBirth_get(long jarg1, Patient jarg1_);

  public static final native void Patient_dateOfBirth_set(long jarg1, Patient jarg1_, String jarg2);

  /**
   * photo is a class-typed member: the getter returns an address inside the Patient, and the
   * setter copies the Attachment into it.
   */
  public static final native long Patient_photo_get(long jarg1, Patient jarg1_);

  public static final native void Patient_photo_set(long jarg1, Patient jarg1_, long jarg2, Attachment jarg2_);

  public static final native String Patient_medicalRecordNumber_get(long jarg1, Patient jarg1_);

  public static final native void Patient_medicalRecordNumber_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_masterPatientIndex_get(long jarg1, Patient jarg1_);

  public static final native void Patient_masterPatientIndex_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_patientAccountNumber_get(long jarg1, Patient jarg1_);

  public static final native void Patient_patientAccountNumber_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_socialSecurityNumber_get(long jarg1, Patient jarg1_);

  public static final native void Patient_socialSecurityNumber_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_driversLicenseNumber_get(long jarg1, Patient jarg1_);

  public static final native void Patient_driversLicenseNumber_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_alternatePatientId_get(long jarg1, Patient jarg1_);

  public static final native void Patient_alternatePatientId_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_hl7Id_get(long jarg1, Patient jarg1_);

  public static final native void Patient_hl7Id_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_hl7RawPid_get(long jarg1, Patient jarg1_);

  public static final native void Patient_hl7RawPid_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_address_get(long jarg1, Patient jarg1_);

  public static final native void Patient_address_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_phoneHome_get(long jarg1, Patient jarg1_);

  public static final native void Patient_phoneHome_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_phoneWork_get(long jarg1, Patient jarg1_);

  public static final native void Patient_phoneWork_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_email_get(long jarg1, Patient jarg1_);

  public static final native void Patient_email_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_maritalStatus_get(long jarg1, Patient jarg1_);

  public static final native void Patient_maritalStatus_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_race_get(long jarg1, Patient jarg1_);

  public static final native void Patient_race_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_nationality_get(long jarg1, Patient jarg1_);

  public static final native void Patient_nationality_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_insurance_get(long jarg1, Patient jarg1_);

  public static final native void Patient_insurance_set(long jarg1, Patient jarg1_, String jarg2);

  public static final native String Patient_language_get(long jarg1, Patient jarg1_);

  public static final native void Patient_language_set(long jarg1, Patient jarg1_, String jarg2);

  /**
   * deceased and dateOfDeath are stored separately, so setting one does not change the other.
   */
  public static final native boolean Patient_deceased_get(long jarg1, Patient jarg1_);

  public static final native void Patient_deceased_set(long jarg1, Patient jarg1_, boolean jarg2);

  public static final native String Patient_dateOfDeath_get(long jarg1, Patient jarg1_);

  public static final native void Patient_dateOfDeath_set(long jarg1, Patient jarg1_, String jarg2);

  /**
   * These five compute their result natively from the fields above; age comes back as an int.
   */
  public static final native boolean Patient_isEmpty(long jarg1, Patient jarg1_);

  public static final native String Patient_fullName(long jarg1, Patient jarg1_);

  public static final native String Patient_displayName(long jarg1, Patient jarg1_);

  public static final native String Patient_demographicsText(long jarg1, Patient jarg1_);

  public static final native String Patient_toLogString(long jarg1, Patient jarg1_);

  public static final native int Patient_age(long jarg1, Patient jarg1_);

  /**
   * Gender values are read from native code so they always match what Patient_gender_get returns.
   */
  public static final native int Gender_Unknown_get();

  public static final native int Gender_Male_get();

  public static final native int Gender_Female_get();

  public static final native int Gender_Other_get();

  /**
   * Builds the service on a given WebClient or, with __SWIG_1, with none.
   */
  public static final native long new_GetDeviceStatusWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_GetDeviceStatusWebService__SWIG_1();

  /**
   * Starts a device status request. The result arrives later through
   * SwigDirector_GetDeviceStatusWebService_ResultCallback_run.
   */
  public static final native void GetDeviceStatusWebService_call(long jarg1, GetDeviceStatusWebService jarg1_, long jarg2, GetDeviceStatusWebService.ResultCallback jarg3);

  /**
   * Static entry point taking only a string, so a response can be processed without a service
   * instance.
   */
  public static final native void GetDeviceStatusWebService_processResponse(String jarg1);

  /**
   * The error follows the zero-to-null rule, but the device status address is wrapped without a
   * zero check. run therefore always receives a DeviceStatus object, and when an error is present
   * callers should rely on the error rather than the status contents. Both wrappers are created
   * with the ownership flag set.
   */
  public static void SwigDirector_GetDeviceStatusWebService_ResultCallback_run(GetDeviceStatusWebService.ResultCallback jself, long error, long deviceStatus) {
    jself.run(error == 0L ? null : new QliqWebError(error, true), new DeviceStatus(deviceStatus, true));
  }

  public static final native long new_GetDeviceStatusWebService_ResultCallback();

  /**
   * Ownership and director wiring for the device status callback, following the same pattern as
   * the other callbacks.
   */
  public static final native void GetDeviceStatusWebService_ResultCallback_change_ownership(GetDeviceStatusWebService.ResultCallback arg0, long arg1, boolean arg2);

  public static final native void GetDeviceStatusWebService_ResultCallback_director_connect(GetDeviceStatusWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void GetDeviceStatusWebService_ResultCallback_run(long arg0, GetDeviceStatusWebService.ResultCallback arg1, long arg2, QliqWebError arg2_, long arg3, DeviceStatus arg3_);

  public static final native void delete_GetDeviceStatusWebService_ResultCallback(long jarg1);

  /**
   * Base-class address conversion, needed because a derived address may not equal its base
   * address.
   */
  public static final native long GetDeviceStatusWebService_SWIGUpcast(long jarg1);

  public static final native void delete_GetDeviceStatusWebService(long jarg1);

  /**
   * The fax contact fetch reports only an error, zero mapped to null, and delivers no data through
   * the callback itself.
   */
  public static void SwigDirector_GetFaxContactsWebService_ResultCallback_run(GetFaxContactsWebService.ResultCallback jself, long error) {
    jself.run(error == 0L ? null : new QliqWebError(error, true));
  }

  public static final native long new_GetFaxContactsWebService_ResultCallback();

  public static final native void GetFaxContactsWebService_ResultCallback_change_ownership(GetFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2);

  public static final native void GetFaxContactsWebService_ResultCallback_director_connect(GetFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void GetFaxContactsWebService_ResultCallback_run(long arg0, GetFaxContactsWebService.ResultCallback arg1, long arg2, QliqWebError arg2_);

  public static final native void delete_GetFaxContactsWebService_ResultCallback(long jarg1);

  /**
   * Starts the fax contact fetch on the service at jarg1, with the callback passed as an address
   * plus its object.
   */
  public static final native void GetFaxContactsWebService_call(long jarg1, GetFaxContactsWebService jarg1_, long jarg2, GetFaxContactsWebService.ResultCallback jarg3);

  public static final native long new_GetFaxContactsWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_GetFaxContactsWebService__SWIG_1();

  public static final native void delete_GetFaxContactsWebService(long jarg1);

  public static final native long GetFaxContactsWebService_SWIGUpcast(long jarg1);

  /**
   * The saved file path is forwarded next to the error. Success gives (null, path).
   */
  public static void SwigDirector_GetFileWebService_ResultCallback_run(GetFileWebService.ResultCallback jself, long error, String savedFilePath) {
    jself.run(error == 0L ? null : new QliqWebError(error, true), savedFilePath);
  }

  public static final native long new_GetFileWebService_ResultCallback();

  public static final native void GetFileWebService_ResultCallback_change_ownership(GetFileWebService.ResultCallback arg0, long arg1, boolean arg2);

  public static final native void GetFileWebService_ResultCallback_director_connect(GetFileWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void GetFileWebService_ResultCallback_run(long arg0, GetFileWebService.ResultCallback arg1, long arg2, QliqWebError arg2_, String arg3);

  public static final native void delete_GetFileWebService_ResultCallback(long jarg1);

  /**
   * Starts a file download taking two strings. The saved path is reported back through
   * SwigDirector_GetFileWebService_ResultCallback_run.
   */
  public static final native void GetFileWebService_call(long jarg1, GetFileWebService jarg1_, String jarg2, String jarg3, long jarg4, GetFileWebService.ResultCallback jarg5);

  public static final native long new_GetFileWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_GetFileWebService__SWIG_1();

  public static final native void delete_GetFileWebService(long jarg1);

  public static final native long GetFileWebService_SWIGUpcast(long jarg1);

  /**
   * LocationHl7 fields: one string member per _get and _set pair on the object at jarg1.
   */
  public static final native String LocationHl7_facility_get(long jarg1, LocationHl7 jarg1_);

  public static final native void LocationHl7_facility_set(long jarg1, LocationHl7 jarg1_, String jarg2);

  public static final native String LocationHl7_building_get(long jarg1, LocationHl7 jarg1_);

  public static final native void LocationHl7_building_set(long jarg1, LocationHl7 jarg1_, String jarg2);

  public static final native String LocationHl7_floor_get(long jarg1, LocationHl7 jarg1_);

  public static final native void LocationHl7_floor_set(long jarg1, LocationHl7 jarg1_, String jarg2);

  public static final native String LocationHl7_bed_get(long jarg1, LocationHl7 jarg1_);

  public static final native void LocationHl7_bed_set(long jarg1, LocationHl7 jarg1_, String jarg2);

  public static final native String LocationHl7_room_get(long jarg1, LocationHl7 jarg1_);

  public static final native void LocationHl7_room_set(long jarg1, LocationHl7 jarg1_, String jarg2);

  public static final native String LocationHl7_pointOfCare_get(long jarg1, LocationHl7 jarg1_);

  public static final native void LocationHl7_pointOfCare_set(long jarg1, LocationHl7 jarg1_, String jarg2);

  /**
   * isEmpty and singleLineString are derived natively from the six location fields.
   */
  public static final native boolean LocationHl7_isEmpty(long jarg1, LocationHl7 jarg1_);

  public static final native String LocationHl7_singleLineString(long jarg1, LocationHl7 jarg1_);

  public static final native long new_LocationHl7();

  public static final native void delete_LocationHl7(long jarg1);

  /**
   * The log level int holds one of the LogLevel_*_get values below.
   */
  public static final native boolean LogConfig_isLogDatabaseEnabled_get(long jarg1, LogConfig jarg1_);

  public static final native void LogConfig_isLogDatabaseEnabled_set(long jarg1, LogConfig jarg1_, boolean jarg2);

  public static final native int LogConfig_logLevel_get(long jarg1, LogConfig jarg1_);

  public static final native void LogConfig_logLevel_set(long jarg1, LogConfig jarg1_, int jarg2);

  /**
   * load is static and returns the address of a config, while save takes an existing config
   * address. A caller therefore loads, changes fields through the setters, then passes the same
   * config to save.
   */
  public static final native long LogConfig_load();

  public static final native void LogConfig_save(long jarg1, LogConfig jarg1_);

  /**
   * LogDatabase switches and settings are static native calls, so they apply without any
   * LogDatabase instance.
   */
  public static final native String LogDatabase_defaultPath(String jarg1);

  public static final native void LogDatabase_setWebEnabled(boolean jarg1);

  public static final native boolean LogDatabase_isWebEnabled();

  public static final native void LogDatabase_setSipEnabled(boolean jarg1);

  public static final native boolean LogDatabase_isSipEnabled();

  public static final native void LogDatabase_setChangeNotificationEnabled(boolean jarg1);

  public static final native boolean LogDatabase_isChangeNotificationEnabled();

  public static final native void LogDatabase_setPushNotificationEnabled(boolean jarg1);

  public static final native boolean LogDatabase_isPushNotificationEnabled();

  /**
   * Unlike the single-category switches, this one takes a string as well as the on/off flag.
   */
  public static final native void LogDatabase_setAllLogsEnabled(boolean jarg1, String jarg2);

  public static final native boolean LogDatabase_isDefaultInstanceOpen();

  /**
   * The retention period is set and read as an int through the static pair here.
   */
  public static final native void LogDatabase_setRetentionPeriod(int jarg1);

  public static final native int LogDatabase_retentionPeriod();

  /**
   * Log level values come from native code so LogConfig_logLevel_get results can be compared
   * against them directly.
   */
  public static final native int LogLevel_Normal_get();

  public static final native int LogLevel_Debug_get();

  public static final native int LogLevel_Verbose_get();

  public static final native long new_LogConfig();

  public static final native void delete_LogConfig(long jarg1);

  public static final native long new_LogDatabase();

  public static final native void delete_LogDatabase(long jarg1);

  /**
   * Unlike the web service callbacks, the error here is already a Java String and the id an int.
   * Both are forwarded untouched, with no null mapping and no wrapping.
   */
  public static void SwigDirector_MediaFileManager_ResultCallback_run(MediaFileManager.ResultCallback jself, int mediaFileId, String error) {
    jself.run(mediaFileId, error);
  }

  public static final native long new_MediaFileManager_ResultCallback();

  public static final native void MediaFileManager_ResultCallback_change_ownership(MediaFileManager.ResultCallback arg0, long arg1, boolean arg2);

  public static final native void MediaFileManager_ResultCallback_director_connect(MediaFileManager.ResultCallback arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void MediaFileManager_ResultCallback_run(long arg0, MediaFileManager.ResultCallback arg1, int arg2, String arg3);

  public static final native void delete_MediaFileManager_ResultCallback(long jarg1);

  /**
   * Directory paths are static native settings, each set through its setter and read back through
   * the paired getter without any MediaFileManager instance.
   */
  public static final native void MediaFileManager_setDecryptedDirPath(String jarg1);

  public static final native String MediaFileManager_decryptedDirPath();

  public static final native void MediaFileManager_setMediaFilesDirPath(String jarg1);

  public static final native String MediaFileManager_mediaFilesDirPath();

  /**
   * Two overloads, with and without a string argument, each returning a path as a string.
   */
  public static final native String MediaFileManager_randomEncryptedPath__SWIG_0(String jarg1);

  public static final native String MediaFileManager_randomEncryptedPath__SWIG_1();

  public static final native long new_MediaFileManager();

  public static final native void delete_MediaFileManager(long jarg1);

  /**
   * These calls take only a MediaFile address and no manager address, so they run as static native
   * members.
   */
  public static final native String MediaFileManager_computeDecryptedPath(long jarg1, MediaFile jarg1_);

  public static final native String MediaFileManager_computeEncryptedPath(long jarg1, MediaFile jarg1_);

  public static final native boolean MediaFileManager_isDownloadInProgress(long jarg1, MediaFile jarg1_);

  /**
   * Returns a boolean right away. The download outcome comes later through
   * SwigDirector_MediaFileManager_ResultCallback_run, which carries an int id and an error string.
   */
  public static final native boolean MediaFileManager_download(long jarg1, MediaFile jarg1_, long jarg2, MediaFileManager.ResultCallback jarg2_);

  public static final native boolean MediaFileManager_decrypt(long jarg1, MediaFile jarg1_);

  /**
   * remove is overloaded on the object type: __SWIG_0 takes a MediaFile and __SWIG_1 a
   * MediaFileUpload.
   */
  public static final native boolean MediaFileManager_remove__SWIG_0(long jarg1, MediaFile jarg1_);

  public static final native boolean MediaFileManager_remove__SWIG_1(long jarg1, MediaFileUpload jarg1_);

  public static final native boolean MediaFileManager_removeDecrypted(long jarg1, MediaFile jarg1_);

  public static final native boolean MediaFileManager_setArchived(long jarg1, MediaFileUpload jarg1_, boolean jarg2);

  /**
   * Static lookup by int id that returns a raw address for the proxy to wrap.
   */
  public static final native long MediaFileDao_selectOneWithId(int jarg1);

  public static final native long new_MediaFileDao();

  public static final native void delete_MediaFileDao(long jarg1);

  /**
   * Media file status values are read from native code; these are what MediaFile_status_get
   * returns.
   */
  public static final native int MediaFile_NormalStatus_get();

  public static final native int MediaFile_ArchivedStatus_get();

  public static final native int MediaFile_DeletedStatus_get();

  public static final native int MediaFile_UploadedToQliqStorStatus_get();

  public static final native int MediaFile_UploadedToEmrStatus_get();

  public static final native int MediaFile_UploadedToFaxStatus_get();

  /**
   * MediaFile fields are native members accessed one by one. size crosses as a long, and status
   * uses the constants above.
   */
  public static final native void MediaFile_databaseId_set(long jarg1, MediaFile jarg1_, int jarg2);

  public static final native int MediaFile_databaseId_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_url_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_url_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_mime_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_mime_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_key_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_key_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_encryptedKey_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_encryptedKey_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_encryptionMethod_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_encryptionMethod_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_size_set(long jarg1, MediaFile jarg1_, long jarg2);

  public static final native long MediaFile_size_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_thumbnail_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_thumbnail_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_fileName_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_fileName_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_status_set(long jarg1, MediaFile jarg1_, int jarg2);

  public static final native int MediaFile_status_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_publicKeyMd5_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_publicKeyMd5_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_originalFilePath_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_originalFilePath_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_encryptedFilePath_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_encryptedFilePath_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_decryptedFilePath_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_decryptedFilePath_get(long jarg1, MediaFile jarg1_);

  public static final native void MediaFile_checksum_set(long jarg1, MediaFile jarg1_, String jarg2);

  public static final native String MediaFile_checksum_get(long jarg1, MediaFile jarg1_);

  /**
   * These predicates and path helpers compute their answers natively from the stored fields and
   * paths.
   */
  public static final native boolean MediaFile_isEmpty(long jarg1, MediaFile jarg1_);

  public static final native boolean MediaFile_hasKeyToDecrypt(long jarg1, MediaFile jarg1_);

  public static final native boolean MediaFile_isCanView(long jarg1, MediaFile jarg1_);

  public static final native String MediaFile_filePathForView(long jarg1, MediaFile jarg1_);

  public static final native boolean MediaFile_isCanDownload(long jarg1, MediaFile jarg1_);

  public static final native boolean MediaFile_isCanDecrypt(long jarg1, MediaFile jarg1_);

  public static final native String MediaFile_timestampToUiText(long jarg1, MediaFile jarg1_);

  public static final native long new_MediaFile();

  public static final native void delete_MediaFile(long jarg1);

  /**
   * Static upload queries; the int arguments pass through unchanged, and results come back as raw
   * addresses or counts.
   */
  public static final native long MediaFileUploadDao_selectWithShareType(int jarg1, int jarg2, int jarg3);

  /**
   * The two countWithShareType overloads differ by an extra boolean filter.
   */
  public static final native int MediaFileUploadDao_countWithShareType__SWIG_0(int jarg1);

  public static final native int MediaFileUploadDao_countWithShareType__SWIG_1(int jarg1, boolean jarg2);

  public static final native int MediaFileUploadDao_countWithShareTypeAndStatus(int jarg1, int jarg2);

  public static final native int MediaFileUploadDao_countSuccessfulWithShareType(int jarg1, boolean jarg2);

  public static final native long MediaFileUploadDao_selectOneWithId(int jarg1);

  public static final native long MediaFileUploadDao_selectOneWithMediaFileId(int jarg1);

  /**
   * Two resume queries: one bounded by a day count and one unbounded. Each returns a single
   * upload's address.
   */
  public static final native long MediaFileUploadDao_selectOneToResumeYoungerThenDays(int jarg1);

  public static final native long MediaFileUploadDao_selectOneToResume();

  public static final native long new_MediaFileUploadDao();

  public static final native void delete_MediaFileUploadDao(long jarg1);

  /**
   * Share type, upload status, storage-side status and client-facing status are separate native
   * enums. Each is read through its own getter so the Java values never drift from native ones.
   */
  public static final native int MediaFileUpload_ShareType_Unknown_get();

  public static final native int MediaFileUpload_ShareType_QliqStor_get();

  public static final native int MediaFileUpload_ShareType_Fax_get();

  public static final native int MediaFileUpload_ShareType_Emr_get();

  public static final native int MediaFileUpload_UnknownStatus_get();

  public static final native int MediaFileUpload_PendingUploadStatus_get();

  public static final native int MediaFileUpload_UploadingStatus_get();

  public static final native int MediaFileUpload_UploadedToCloudStatus_get();

  public static final native int MediaFileUpload_ThirdPartySuccessStatus_get();

  public static final native int MediaFileUpload_ThirdPartyFailureStatus_get();

  public static final native int MediaFileUpload_UploadToCloudFailedStatus_get();

  public static final native int MediaFileUpload_FinalProcessingSuccesfulStatus_get();

  public static final native int MediaFileUpload_TemporaryQliqStorFailureErrorStatus_get();

  public static final native int MediaFileUpload_PermanentQliqStorFailureErrorStatus_get();

  public static final native int MediaFileUpload_LocalFileDoesNotExistStatus_get();

  public static final native int MediaFileUpload_TargetNotFoundStatus_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_None_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_Stored_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_QueuedForDownload_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_Downloading_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_RequestToThirdPartyFailed_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_WaitingForThirdPartyNotification_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_QueuedForThirdPartyUpload_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_ThirdPartySuccess_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_ThirdPartyFailed_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_DownloadFailed_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_DecryptionFailed_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_IOError_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_Misconfiguration_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_PublicKeyMismatch_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_BadRequest_get();

  public static final native int MediaFileUpload_OnQliqStorStatus_TargetObjectNotFound_get();

  public static final native int MediaFileUpload_StatusForClient_None_get();

  public static final native int MediaFileUpload_StatusForClient_Success_get();

  public static final native int MediaFileUpload_StatusForClient_ThirdPartySuccess_get();

  public static final native int MediaFileUpload_StatusForClient_TemporaryFailure_get();

  public static final native int MediaFileUpload_StatusForClient_PermanentFailure_get();

  public static final native int MediaFileUpload_StatusForClient_ThirdPartyFailure_get();

  /**
   * MediaFileUpload fields. shareType and status hold values from the enums above, and mediaFile
   * is a class-typed member whose getter returns an address inside the upload.
   */
  public static final native void MediaFileUpload_databaseId_set(long jarg1, MediaFileUpload jarg1_, int jarg2);

  public static final native int MediaFileUpload_databaseId_get(long jarg1, MediaFileUpload jarg1_);

  public static final native void MediaFileUpload_uploadUuid_set(long jarg1, MediaFileUpload jarg1_, String jarg2);

  public static final native String MediaFileUpload_uploadUuid_get(long jarg1, MediaFileUpload jarg1_);

  public static final native void MediaFileUpload_shareType_set(long jarg1, MediaFileUpload jarg1_, int jarg2);

  public static final native int MediaFileUpload_shareType_get(long jarg1, MediaFileUpload jarg1_);

  public static final native void MediaFileUpload_status_set(long jarg1, MediaFileUpload jarg1_, int jarg2);

  public static final native int MediaFileUpload_status_get(long jarg1, MediaFileUpload jarg1_);

  public static final native void MediaFileUpload_statusMessage_set(long jarg1, MediaFileUpload jarg1_, String jarg2);

  public static final native String MediaFileUpload_statusMessage_get(long jarg1, MediaFileUpload jarg1_);

  public static final native void MediaFileUpload_mediaFile_set(long jarg1, MediaFileUpload jarg1_, long jarg2, MediaFile jarg2_);

  public static final native long MediaFileUpload_mediaFile_get(long jarg1, MediaFileUpload jarg1_);

  public static final native void MediaFileUpload_qliqStorQliqId_set(long jarg1, MediaFileUpload jarg1_, String jarg2);

  public static final native String MediaFileUpload_qliqStorQliqId_get(long jarg1, MediaFileUpload jarg1_);

  public static final native void MediaFileUpload_rawUploadTargetJson_set(long jarg1, MediaFileUpload jarg1_, String jarg2);

  public static final native String MediaFileUpload_rawUploadTargetJson_get(long jarg1, MediaFileUpload jarg1_);

  /**
   * canRetry, isUploaded, isFailed and statusToUiText are all decided natively from the stored
   * status values.
   */
  public static final native boolean MediaFileUpload_canRetry(long jarg1, MediaFileUpload jarg1_);

  public static final native boolean MediaFileUpload_isEmpty(long jarg1, MediaFileUpload jarg1_);

  public static final native boolean MediaFileUpload_isUploaded(long jarg1, MediaFileUpload jarg1_);

  public static final native boolean MediaFileUpload_isFailed(long jarg1, MediaFileUpload jarg1_);

  public static final native String MediaFileUpload_statusToUiText(long jarg1, MediaFileUpload jarg1_);

  public static final native long new_MediaFileUpload();

  public static final native void delete_MediaFileUpload(long jarg1);

  /**
   * Static lookup that returns the events for one upload, selected by an int id.
   */
  public static final native long MediaFileUploadEventDao_selectWithUploadId(int jarg1);

  public static final native long new_MediaFileUploadEventDao();

  public static final native void delete_MediaFileUploadEventDao(long jarg1);

  /**
   * Event type values come from native code and match what MediaFileUploadEvent_type_get returns.
   */
  public static final native int MediaFileUploadEvent_NoneType_get();

  public static final native int MediaFileUploadEvent_CreatedType_get();

  public static final native int MediaFileUploadEvent_SyncedType_get();

  public static final native int MediaFileUploadEvent_StartedType_get();

  public static final native int MediaFileUploadEvent_QliqStorFailedType_get();

  public static final native int MediaFileUploadEvent_ThirdPartySucceededType_get();

  public static final native int MediaFileUploadEvent_ThirdPartyFailedType_get();

  public static final native int MediaFileUploadEvent_CloudFailedType_get();

  public static final native int MediaFileUploadEvent_CloudSucceededType_get();

  public static final native int MediaFileUploadEvent_QliqStorSucceededType_get();

  /**
   * MediaFileUploadEvent fields are native members: two int ids, a type int and a message string.
   */
  public static final native void MediaFileUploadEvent_databaseId_set(long jarg1, MediaFileUploadEvent jarg1_, int jarg2);

  public static final native int MediaFileUploadEvent_databaseId_get(long jarg1, MediaFileUploadEvent jarg1_);

  public static final native void MediaFileUploadEvent_uploadDatabaseId_set(long jarg1, MediaFileUploadEvent jarg1_, int jarg2);

  public static final native int MediaFileUploadEvent_uploadDatabaseId_get(long jarg1, MediaFileUploadEvent jarg1_);

  public static final native void MediaFileUploadEvent_type_set(long jarg1, MediaFileUploadEvent jarg1_, int jarg2);

  public static final native int MediaFileUploadEvent_type_get(long jarg1, MediaFileUploadEvent jarg1_);

  public static final native void MediaFileUploadEvent_message_set(long jarg1, MediaFileUploadEvent jarg1_, String jarg2);

  public static final native String MediaFileUploadEvent_message_get(long jarg1, MediaFileUploadEvent jarg1_);

  public static final native boolean MediaFileUploadEvent_isEmpty(long jarg1, MediaFileUploadEvent jarg1_);

  /**
   * typeToString has three overloads: one takes an event, one takes two ints and one takes a
   * single int.
   */
  public static final native String MediaFileUploadEvent_typeToString__SWIG_0(long jarg1, MediaFileUploadEvent jarg1_);

  public static final native String MediaFileUploadEvent_typeToString__SWIG_1(int jarg1, int jarg2);

  public static final native String MediaFileUploadEvent_typeToString__SWIG_2(int jarg1);

  public static final native String MediaFileUploadEvent_timestampToUiText(long jarg1, MediaFileUploadEvent jarg1_);

  public static final native long new_MediaFileUploadEvent();

  public static final native void delete_MediaFileUploadEvent(long jarg1);

  /**
   * Returns the address of the shared notifier instance; subscribe and unsubscribe take that
   * address first.
   */
  public static final native long MediaFileUploadNotifier_instance();

  /**
   * The notifier receives only the subscriber's native address. The caller must keep the Java
   * subscriber referenced until unsubscribe, or the director loses its Java target.
   */
  public static final native void MediaFileUploadNotifier_subscribe(long jarg1, MediaFileUploadNotifier jarg1_, long jarg2, MediaFileUploadSubscriber jarg2_);

  public static final native void MediaFileUploadNotifier_unsubscribe(long jarg1, MediaFileUploadNotifier jarg1_, long jarg2, MediaFileUploadSubscriber jarg2_);

  public static final native long new_MediaFileUploadNotifier();

  public static final native void delete_MediaFileUploadNotifier(long jarg1);

  /**
   * Director wiring that lets the notifier's native calls reach a Java MediaFileUploadSubscriber
   * override.
   */
  public static final native void MediaFileUploadSubscriber_director_connect(MediaFileUploadSubscriber arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void MediaFileUploadSubscriber_change_ownership(MediaFileUploadSubscriber arg0, long arg1, boolean arg2);

  public static final native void MediaFileUploadSubscriber_onMediaFileUploadEvent(long arg0, MediaFileUploadSubscriber arg1, int arg2, int arg3);

  /**
   * The raw int event is converted into the Event enum through swigToEnum before dispatch, so the
   * override receives a typed value along with the upload's database id.
   */
  public static void SwigDirector_MediaFileUploadSubscriber_onMediaFileUploadEvent(MediaFileUploadSubscriber jself, int event, int databaseId) {
    jself.onMediaFileUploadEvent(MediaFileUploadSubscriber.Event.swigToEnum(event), databaseId);
  }

  public static final native long new_MediaFileUploadSubscriber();

  public static final native void delete_MediaFileUploadSubscriber(long jarg1);

  /**
   * MediaFileUploadVector and, below, MediaFileUploadEventVector follow the same list-style
   * primitives as the other vectors. Only the declaration order differs, with the constructors
   * listed after the operations.
   */
  public static final native long MediaFileUploadVector_capacity(long jarg1, MediaFileUploadVector jarg1_);

  public static final native void MediaFileUploadVector_reserve(long jarg1, MediaFileUploadVector jarg1_, long jarg2);

  public static final native boolean MediaFileUploadVector_isEmpty(long jarg1, MediaFileUploadVector jarg1_);

  public static final native void MediaFileUploadVector_clear(long jarg1, MediaFileUploadVector jarg1_);

  public static final native void MediaFileUploadVector_doAdd__SWIG_0(long jarg1, MediaFileUploadVector jarg1_, long jarg2, MediaFileUpload jarg2_);

  public static final native void MediaFileUploadVector_doAdd__SWIG_1(long jarg1, MediaFileUploadVector jarg1_, int jarg2, long jarg3, MediaFileUpload jarg3_);

  public static final native long MediaFileUploadVector_doGet(long jarg1, MediaFileUploadVector jarg1_, int jarg2);

  public static final native long MediaFileUploadVector_doSet(long jarg1, MediaFileUploadVector jarg1_, int jarg2, long jarg3, MediaFileUpload jarg3_);

  public static final native long MediaFileUploadVector_doRemove(long jarg1, MediaFileUploadVector jarg1_, int jarg2);

  public static final native void MediaFileUploadVector_doRemoveRange(long jarg1, MediaFileUploadVector jarg1_, int jarg2, int jarg3);

  public static final native int MediaFileUploadVector_doSize(long jarg1, MediaFileUploadVector jarg1_);

  public static final native long new_MediaFileUploadVector__SWIG_0();

  public static final native long new_MediaFileUploadVector__SWIG_1(long jarg1, MediaFileUploadVector jarg1_);

  public static final native long new_MediaFileUploadVector__SWIG_2(int jarg1, long jarg2, MediaFileUpload jarg2_);

  public static final native void delete_MediaFileUploadVector(long jarg1);

  public static final native long MediaFileUploadEventVector_capacity(long jarg1, MediaFileUploadEventVector jarg1_);

  public static final native void MediaFileUploadEventVector_reserve(long jarg1, MediaFileUploadEventVector jarg1_, long jarg2);

  public static final native boolean MediaFileUploadEventVector_isEmpty(long jarg1, MediaFileUploadEventVector jarg1_);

  public static final native void MediaFileUploadEventVector_clear(long jarg1, MediaFileUploadEventVector jarg1_);

  public static final native void MediaFileUploadEventVector_doAdd__SWIG_0(long jarg1, MediaFileUploadEventVector jarg1_, long jarg2, MediaFileUploadEvent jarg2_);

  public static final native void MediaFileUploadEventVector_doAdd__SWIG_1(long jarg1, MediaFileUploadEventVector jarg1_, int jarg2, long jarg3, MediaFileUploadEvent jarg3_);

  public static final native long MediaFileUploadEventVector_doGet(long jarg1, MediaFileUploadEventVector jarg1_, int jarg2);

  public static final native long MediaFileUploadEventVector_doSet(long jarg1, MediaFileUploadEventVector jarg1_, int jarg2, long jarg3, MediaFileUploadEvent jarg3_);

  public static final native long MediaFileUploadEventVector_doRemove(long jarg1, MediaFileUploadEventVector jarg1_, int jarg2);

  public static final native void MediaFileUploadEventVector_doRemoveRange(long jarg1, MediaFileUploadEventVector jarg1_, int jarg2, int jarg3);

  public static final native int MediaFileUploadEventVector_doSize(long jarg1, MediaFileUploadEventVector jarg1_);

  public static final native long new_MediaFileUploadEventVector__SWIG_0();

  public static final native long new_MediaFileUploadEventVector__SWIG_1(long jarg1, MediaFileUploadEventVector jarg1_);

  public static final native long new_MediaFileUploadEventVector__SWIG_2(int jarg1, long jarg2, MediaFileUploadEvent jarg2_);

  public static final native void delete_MediaFileUploadEventVector(long jarg1);

  /**
   * Modifying fax contacts reports only an error, with zero mapped to null.
   */
  public static void SwigDirector_ModifyFaxContactsWebService_ResultCallback_run(ModifyFaxContactsWebService.ResultCallback jself, long error) {
    jself.run(error == 0L ? null : new QliqWebError(error, true));
  }

  public static final native long new_ModifyFaxContactsWebService_ResultCallback();

  public static final native void ModifyFaxContactsWebService_ResultCallback_change_ownership(ModifyFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2);

  public static final native void ModifyFaxContactsWebService_ResultCallback_director_connect(ModifyFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void ModifyFaxContactsWebService_ResultCallback_run(long arg0, ModifyFaxContactsWebService.ResultCallback arg1, long arg2, QliqWebError arg2_);

  public static final native void delete_ModifyFaxContactsWebService_ResultCallback(long jarg1);

  /**
   * Sends one FaxContact plus an int, then reports back through
   * SwigDirector_ModifyFaxContactsWebService_ResultCallback_run.
   */
  public static final native void ModifyFaxContactsWebService_call(long jarg1, ModifyFaxContactsWebService jarg1_, long jarg2, FaxContact jarg2_, int jarg3, long jarg4, ModifyFaxContactsWebService.ResultCallback jarg5);

  public static final native long new_ModifyFaxContactsWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_ModifyFaxContactsWebService__SWIG_1();

  public static final native void delete_ModifyFaxContactsWebService(long jarg1);

  public static final native long ModifyFaxContactsWebService_SWIGUpcast(long jarg1);

  /**
   * Nested participant with qliqId and role strings. It has three constructors: one with no
   * arguments, one with two strings and one with a single string.
   */
  public static final native void Multiparty_Participant_qliqId_set(long jarg1, Multiparty.Participant jarg1_, String jarg2);

  public static final native String Multiparty_Participant_qliqId_get(long jarg1, Multiparty.Participant jarg1_);

  public static final native void Multiparty_Participant_role_set(long jarg1, Multiparty.Participant jarg1_, String jarg2);

  public static final native String Multiparty_Participant_role_get(long jarg1, Multiparty.Participant jarg1_);

  public static final native long new_Multiparty_Participant__SWIG_0();

  public static final native long new_Multiparty_Participant__SWIG_1(String jarg1, String jarg2);

  public static final native long new_Multiparty_Participant__SWIG_2(String jarg1);

  public static final native boolean Multiparty_Participant_isEmpty(long jarg1, Multiparty.Participant jarg1_);

  public static final native void delete_Multiparty_Participant(long jarg1);

  /**
   * Static lookup by qliq id string that returns a raw address.
   */
  public static final native long MultipartyDao_selectOneByQliqId(String jarg1);

  public static final native long new_MultipartyDao();

  public static final native void delete_MultipartyDao(long jarg1);

  public static final native void Multiparty_name_set(long jarg1, Multiparty jarg1_, String jarg2);

  public static final native String Multiparty_name_get(long jarg1, Multiparty jarg1_);

  public static final native boolean Multiparty_isEmpty(long jarg1, Multiparty jarg1_);

  /**
   * contains takes a string and answers from the participants held natively.
   */
  public static final native boolean Multiparty_contains(long jarg1, Multiparty jarg1_, String jarg2);

  /**
   * Static parser that builds a Multiparty from a JSON string and returns its address.
   */
  public static final native long Multiparty_parseJson(String jarg1);

  public static final native String Multiparty_displayName(long jarg1, Multiparty jarg1_);

  public static final native long new_Multiparty__SWIG_0();

  /**
   * Second constructor that builds a Multiparty from an existing SipContact.
   */
  public static final native long new_Multiparty__SWIG_1(long jarg1, SipContact jarg1_);

  /**
   * Multiparty has a native base class, so its address is converted before the base proxy uses it.
   */
  public static final native long Multiparty_SWIGUpcast(long jarg1);

  /**
   * Returns the participant list as an address for a MultipartyParticipantVector wrapper.
   */
  public static final native long Multiparty_getParticipants(long jarg1, Multiparty jarg1_);

  public static final native void delete_Multiparty(long jarg1);

  public static final native long MultipartyParticipantVector_capacity(long jarg1, MultipartyParticipantVector jarg1_);

  public static final native void MultipartyParticipantVector_reserve(long jarg1, MultipartyParticipantVector jarg1_, long jarg2);

  public static final native boolean MultipartyParticipantVector_isEmpty(long jarg1, MultipartyParticipantVector jarg1_);

  public static final native void MultipartyParticipantVector_clear(long jarg1, MultipartyParticipantVector jarg1_);

  public static final native void MultipartyParticipantVector_doAdd__SWIG_0(long jarg1, MultipartyParticipantVector jarg1_, long jarg2, Multiparty.Participant jarg2_);

  public static final native void MultipartyParticipantVector_doAdd__SWIG_1(long jarg1, MultipartyParticipantVector jarg1_, int jarg2, long jarg3, Multiparty.Participant jarg3_);

  public static final native long MultipartyParticipantVector_doGet(long jarg1, MultipartyParticipantVector jarg1_, int jarg2);

  public static final native long MultipartyParticipantVector_doSet(long jarg1, MultipartyParticipantVector jarg1_, int jarg2, long jarg3, Multiparty.Participant jarg3_);

  public static final native long MultipartyParticipantVector_doRemove(long jarg1, MultipartyParticipantVector jarg1_, int jarg2);

  public static final native void MultipartyParticipantVector_doRemoveRange(long jarg1, MultipartyParticipantVector jarg1_, int jarg2, int jarg3);

  public static final native int MultipartyParticipantVector_doSize(long jarg1, MultipartyParticipantVector jarg1_);

  public static final native long new_MultipartyParticipantVector__SWIG_0();

  public static final native long new_MultipartyParticipantVector__SWIG_1(long jarg1, MultipartyParticipantVector jarg1_);

  public static final native long new_MultipartyParticipantVector__SWIG_2(int jarg1, long jarg2, Multiparty.Participant jarg2_);

  public static final native void delete_MultipartyParticipantVector(long jarg1);

  /**
   * Returns the shared network monitor's address; notifyNetworkChanged then takes that address and
   * a boolean.
   */
  public static final native long NetworkMonitor_instance();

  public static final native void NetworkMonitor_notifyNetworkChanged(long jarg1, NetworkMonitor jarg1_, boolean jarg2);

  public static final native long new_NetworkMonitor();

  public static final native void delete_NetworkMonitor(long jarg1);

  /**
   * This Participant is a separate type from Multiparty.Participant. Its doctor field is a
   * class-typed Practitioner member, so the getter returns an address inside it.
   */
  public static final native long Participant_doctor_get(long jarg1, Participant jarg1_);

  public static final native void Participant_doctor_set(long jarg1, Participant jarg1_, long jarg2, Practitioner jarg2_);

  public static final native String Participant_typeText_get(long jarg1, Participant jarg1_);

  public static final native void Participant_typeText_set(long jarg1, Participant jarg1_, String jarg2);

  public static final native int Participant_type_get(long jarg1, Participant jarg1_);

  public static final native void Participant_type_set(long jarg1, Participant jarg1_, int jarg2);

  public static final native boolean Participant_isEmpty(long jarg1, Participant jarg1_);

  public static final native long new_Participant();

  public static final native void delete_Participant(long jarg1);

  /**
   * Practitioner fields: strings plus an id that crosses as a long.
   */
  public static final native String Practitioner_uuid_get(long jarg1, Practitioner jarg1_);

  public static final native void Practitioner_uuid_set(long jarg1, Practitioner jarg1_, String jarg2);

  public static final native String Practitioner_qliqId_get(long jarg1, Practitioner jarg1_);

  public static final native void Practitioner_qliqId_set(long jarg1, Practitioner jarg1_, String jarg2);

  public static final native String Practitioner_firstName_get(long jarg1, Practitioner jarg1_);

  public static final native void Practitioner_firstName_set(long jarg1, Practitioner jarg1_, String jarg2);

  public static final native String Practitioner_lastName_get(long jarg1, Practitioner jarg1_);

  public static final native void Practitioner_lastName_set(long jarg1, Practitioner jarg1_, String jarg2);

  public static final native String Practitioner_middleName_get(long jarg1, Practitioner jarg1_);

  public static final native void Practitioner_middleName_set(long jarg1, Practitioner jarg1_, String jarg2);

  public static final native String Practitioner_hl7Id_get(long jarg1, Practitioner jarg1_);

  public static final native void Practitioner_hl7Id_set(long jarg1, Practitioner jarg1_, String jarg2);

  public static final native long Practitioner_id_get(long jarg1, Practitioner jarg1_);

  public static final native void Practitioner_id_set(long jarg1, Practitioner jarg1_, long jarg2);

  public static final native boolean Practitioner_isEmpty(long jarg1, Practitioner jarg1_);

  public static final native long new_Practitioner();

  public static final native void delete_Practitioner(long jarg1);

  /**
   * Static calls that either write a record or queue it, and flush the queue later with a boolean
   * result.
   */
  public static final native boolean PushNotificationLogRecordDao_flushQueueToDatabase();

  public static final native void PushNotificationLogRecordDao_insertToDatabaseOrQueue(String jarg1, String jarg2);

  public static final native long new_PushNotificationLogRecordDao();

  public static final native void delete_PushNotificationLogRecordDao(long jarg1);

  /**
   * QliqStorPerGroup fields are three strings; isEmpty and displayName derive from them natively.
   */
  public static final native String QliqStorClient_QliqStorPerGroup_groupQliqId_get(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_);

  public static final native void QliqStorClient_QliqStorPerGroup_groupQliqId_set(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_, String jarg2);

  public static final native String QliqStorClient_QliqStorPerGroup_groupName_get(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_);

  public static final native void QliqStorClient_QliqStorPerGroup_groupName_set(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_, String jarg2);

  public static final native String QliqStorClient_QliqStorPerGroup_qliqStorQliqId_get(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_);

  public static final native void QliqStorClient_QliqStorPerGroup_qliqStorQliqId_set(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_, String jarg2);

  public static final native boolean QliqStorClient_QliqStorPerGroup_isEmpty(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_);

  public static final native String QliqStorClient_QliqStorPerGroup_displayName(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_);

  public static final native long new_QliqStorClient_QliqStorPerGroup();

  public static final native void delete_QliqStorClient_QliqStorPerGroup(long jarg1);

  /**
   * Static client calls read the list and default storage as addresses. setDefaultQliqStor takes
   * an existing entry's address.
   */
  public static final native long QliqStorClient_qliqStors();

  public static final native long QliqStorClient_defaultQliqStor();

  public static final native void QliqStorClient_setDefaultQliqStor(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_);

  public static final native boolean QliqStorClient_shouldShowQliqStorSelectionDialog();

  /**
   * Static storage table calls: insert and delete report booleans, and the three queries return
   * list addresses.
   */
  public static final native boolean QliqStorDao_insertQliqStorForGroup(String jarg1, String jarg2);

  public static final native boolean QliqStorDao_deleteQliqStor(String jarg1);

  public static final native long QliqStorDao_qliqStorsForUser(String jarg1);

  public static final native long QliqStorDao_qliqStorsForGroup(String jarg1);

  public static final native long QliqStorDao_qliqStorsForQliqId(String jarg1);

  public static final native long new_QliqStorDao();

  public static final native void delete_QliqStorDao(long jarg1);

  /**
   * QliqStorPerGroupVector follows the same list-style primitives as the other vectors.
   */
  public static final native long QliqStorPerGroupVector_capacity(long jarg1, QliqStorPerGroupVector jarg1_);

  public static final native void QliqStorPerGroupVector_reserve(long jarg1, QliqStorPerGroupVector jarg1_, long jarg2);

  public static final native boolean QliqStorPerGroupVector_isEmpty(long jarg1, QliqStorPerGroupVector jarg1_);

  public static final native void QliqStorPerGroupVector_clear(long jarg1, QliqStorPerGroupVector jarg1_);

  public static final native void QliqStorPerGroupVector_doAdd__SWIG_0(long jarg1, QliqStorPerGroupVector jarg1_, long jarg2, QliqStorClient.QliqStorPerGroup jarg2_);

  public static final native void QliqStorPerGroupVector_doAdd__SWIG_1(long jarg1, QliqStorPerGroupVector jarg1_, int jarg2, long jarg3, QliqStorClient.QliqStorPerGroup jarg3_);

  public static final native long QliqStorPerGroupVector_doGet(long jarg1, QliqStorPerGroupVector jarg1_, int jarg2);

  public static final native long QliqStorPerGroupVector_doSet(long jarg1, QliqStorPerGroupVector jarg1_, int jarg2, long jarg3, QliqStorClient.QliqStorPerGroup jarg3_);

  public static final native long QliqStorPerGroupVector_doRemove(long jarg1, QliqStorPerGroupVector jarg1_, int jarg2);

  public static final native void QliqStorPerGroupVector_doRemoveRange(long jarg1, QliqStorPerGroupVector jarg1_, int jarg2, int jarg3);

  public static final native int QliqStorPerGroupVector_doSize(long jarg1, QliqStorPerGroupVector jarg1_);

  public static final native long new_QliqStorPerGroupVector__SWIG_0();

  public static final native long new_QliqStorPerGroupVector__SWIG_1(long jarg1, QliqStorPerGroupVector jarg1_);

  public static final native long new_QliqStorPerGroupVector__SWIG_2(int jarg1, long jarg2, QliqStorClient.QliqStorPerGroup jarg2_);

  public static final native void delete_QliqStorPerGroupVector(long jarg1);

  /**
   * QliqWebError fields: an int code, a message string and one int whose name covers both network
   * errors and HTTP statuses.
   */
  public static final native void QliqWebError_code_set(long jarg1, QliqWebError jarg1_, int jarg2);

  public static final native int QliqWebError_code_get(long jarg1, QliqWebError jarg1_);

  public static final native void QliqWebError_message_set(long jarg1, QliqWebError jarg1_, String jarg2);

  public static final native String QliqWebError_message_get(long jarg1, QliqWebError jarg1_);

  public static final native void QliqWebError_networkErrorOrHttpStatus_set(long jarg1, QliqWebError jarg1_, int jarg2);

  public static final native int QliqWebError_networkErrorOrHttpStatus_get(long jarg1, QliqWebError jarg1_);

  /**
   * Four constructor overloads: from an int, from nothing, from an int and a string, and from a
   * string plus another QliqWebError.
   */
  public static final native long new_QliqWebError__SWIG_0(int jarg1);

  public static final native long new_QliqWebError__SWIG_1();

  public static final native long new_QliqWebError__SWIG_2(int jarg1, String jarg2);

  public static final native long new_QliqWebError__SWIG_3(String jarg1, long jarg2, QliqWebError jarg2_);

  /**
   * isError, jsonError, networkError and httpStatus are all computed natively from the fields
   * above.
   */
  public static final native boolean QliqWebError_isError(long jarg1, QliqWebError jarg1_);

  public static final native int QliqWebError_jsonError(long jarg1, QliqWebError jarg1_);

  public static final native int QliqWebError_networkError(long jarg1, QliqWebError jarg1_);

  public static final native int QliqWebError_httpStatus(long jarg1, QliqWebError jarg1_);

  /**
   * These setters write network or HTTP details through native code instead of touching the
   * combined field from Java.
   */
  public static final native void QliqWebError_setNetworkError(long jarg1, QliqWebError jarg1_, int jarg2);

  public static final native void QliqWebError_setHttpStatus(long jarg1, QliqWebError jarg1_, int jarg2);

  public static final native String QliqWebError_toString(long jarg1, QliqWebError jarg1_);

  /**
   * Static factories that build an error from a string and return its address for wrapping.
   */
  public static final native long QliqWebError_applicationError(String jarg1);

  public static final native long QliqWebError_fromMessage(String jarg1);

  /**
   * Category values for the error code, read from native code.
   */
  public static final native int QliqWebError_SubError_get();

  public static final native int QliqWebError_ApplicationError_get();

  public static final native void delete_QliqWebError(long jarg1);

  /**
   * The RTC start callback forwards the error, with zero mapped to null, along with the session
   * and token strings as received.
   */
  public static void SwigDirector_RtcInitiateWebService_RequestListener_onRequestFinished(RtcInitiateWebService.RequestListener jself, long error, String sessionId, String tokenId) {
    jself.onRequestFinished(error == 0L ? null : new QliqWebError(error, true), sessionId, tokenId);
  }

  public static final native long new_RtcInitiateWebService_RequestListener();

  public static final native void RtcInitiateWebService_RequestListener_change_ownership(RtcInitiateWebService.RequestListener arg0, long arg1, boolean arg2);

  public static final native void RtcInitiateWebService_RequestListener_director_connect(RtcInitiateWebService.RequestListener arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void RtcInitiateWebService_RequestListener_onRequestFinished(long arg0, RtcInitiateWebService.RequestListener arg1, long arg2, QliqWebError arg2_, String arg3, String arg4);

  public static final native void delete_RtcInitiateWebService_RequestListener(long jarg1);

  public static final native long new_RtcInitiateWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_RtcInitiateWebService__SWIG_1();

  /**
   * Starts an RTC session request for a string, with the outcome delivered through
   * SwigDirector_RtcInitiateWebService_RequestListener_onRequestFinished.
   */
  public static final native void RtcInitiateWebService_call(long jarg1, RtcInitiateWebService jarg1_, String jarg2, long jarg3, RtcInitiateWebService.RequestListener jarg4);

  public static final native long RtcInitiateWebService_SWIGUpcast(long jarg1);

  public static final native void delete_RtcInitiateWebService(long jarg1);

  /**
   * The RTC join service wraps a native object through constructors, an upcast and a destructor
   * only.
   */
  public static final native long RtcJoinWebService_SWIGUpcast(long jarg1);

  public static final native long new_RtcJoinWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_RtcJoinWebService__SWIG_1();

  public static final native void delete_RtcJoinWebService(long jarg1);

  public static final native long new_RtcLeaveWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_RtcLeaveWebService__SWIG_1();

  /**
   * Leave reuses BaseWebService.RequestListener, so its result arrives through the base listener's
   * director with only an error.
   */
  public static final native void RtcLeaveWebService_call(long jarg1, RtcLeaveWebService jarg1_, String jarg2, long jarg3, BaseWebService.RequestListener jarg4);

  public static final native long RtcLeaveWebService_SWIGUpcast(long jarg1);

  public static final native void delete_RtcLeaveWebService(long jarg1);

  public static final native long RtcDeclineWebService_SWIGUpcast(long jarg1);

  /**
   * Decline also uses the base listener, passing two strings.
   */
  public static final native void RtcDeclineWebService_call(long jarg1, RtcDeclineWebService jarg1_, String jarg2, String jarg3, long jarg4, BaseWebService.RequestListener jarg5);

  public static final native long new_RtcDeclineWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_RtcDeclineWebService__SWIG_1();

  public static final native void delete_RtcDeclineWebService(long jarg1);

  /**
   * EmrSource fields are five strings, including a public key and its digest.
   */
  public static final native String SearchPatientsWebService_EmrSource_name_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_);

  public static final native void SearchPatientsWebService_EmrSource_name_set(long jarg1, SearchPatientsWebService.EmrSource jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_EmrSource_deviceUuid_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_);

  public static final native void SearchPatientsWebService_EmrSource_deviceUuid_set(long jarg1, SearchPatientsWebService.EmrSource jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_EmrSource_qliqId_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_);

  public static final native void SearchPatientsWebService_EmrSource_qliqId_set(long jarg1, SearchPatientsWebService.EmrSource jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_EmrSource_publicKeyMd5_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_);

  public static final native void SearchPatientsWebService_EmrSource_publicKeyMd5_set(long jarg1, SearchPatientsWebService.EmrSource jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_EmrSource_publicKey_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_);

  public static final native void SearchPatientsWebService_EmrSource_publicKey_set(long jarg1, SearchPatientsWebService.EmrSource jarg1_, String jarg2);

  public static final native long new_SearchPatientsWebService_EmrSource();

  public static final native void delete_SearchPatientsWebService_EmrSource(long jarg1);

  /**
   * Query fields are strings plus the myPatientsOnly boolean. isEmpty and clear act on all of them
   * natively.
   */
  public static final native void SearchPatientsWebService_Query_searchUuid_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Query_searchUuid_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_qliqStorQliq_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Query_qliqStorQliq_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_mrnOrVisitId_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Query_mrnOrVisitId_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_firstName_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Query_firstName_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_lastName_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Query_lastName_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_dob_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Query_dob_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_lastVisit_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Query_lastVisit_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_myPatientsOnly_set(long jarg1, SearchPatientsWebService.Query jarg1_, boolean jarg2);

  public static final native boolean SearchPatientsWebService_Query_myPatientsOnly_get(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native boolean SearchPatientsWebService_Query_isEmpty(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native void SearchPatientsWebService_Query_clear(long jarg1, SearchPatientsWebService.Query jarg1_);

  public static final native long new_SearchPatientsWebService_Query();

  public static final native void delete_SearchPatientsWebService_Query(long jarg1);

  /**
   * Result paging numbers are plain ints set natively. emrSource and patients are class-typed
   * members, so their getters return addresses inside the Result.
   */
  public static final native void SearchPatientsWebService_Result_searchUuid_set(long jarg1, SearchPatientsWebService.Result jarg1_, String jarg2);

  public static final native String SearchPatientsWebService_Result_searchUuid_get(long jarg1, SearchPatientsWebService.Result jarg1_);

  public static final native void SearchPatientsWebService_Result_totalCount_set(long jarg1, SearchPatientsWebService.Result jarg1_, int jarg2);

  public static final native int SearchPatientsWebService_Result_totalCount_get(long jarg1, SearchPatientsWebService.Result jarg1_);

  public static final native void SearchPatientsWebService_Result_currentPage_set(long jarg1, SearchPatientsWebService.Result jarg1_, int jarg2);

  public static final native int SearchPatientsWebService_Result_currentPage_get(long jarg1, SearchPatientsWebService.Result jarg1_);

  public static final native void SearchPatientsWebService_Result_perPage_set(long jarg1, SearchPatientsWebService.Result jarg1_, int jarg2);

  public static final native int SearchPatientsWebService_Result_perPage_get(long jarg1, SearchPatientsWebService.Result jarg1_);

  public static final native void SearchPatientsWebService_Result_totalPages_set(long jarg1, SearchPatientsWebService.Result jarg1_, int jarg2);

  public static final native int SearchPatientsWebService_Result_totalPages_get(long jarg1, SearchPatientsWebService.Result jarg1_);

  public static final native void SearchPatientsWebService_Result_emrSource_set(long jarg1, SearchPatientsWebService.Result jarg1_, long jarg2, SearchPatientsWebService.EmrSource jarg2_);

  public static final native long SearchPatientsWebService_Result_emrSource_get(long jarg1, SearchPatientsWebService.Result jarg1_);

  public static final native void SearchPatientsWebService_Result_patients_set(long jarg1, SearchPatientsWebService.Result jarg1_, long jarg2, PatientVector jarg2_);

  public static final native long SearchPatientsWebService_Result_patients_get(long jarg1, SearchPatientsWebService.Result jarg1_);

  public static final native long new_SearchPatientsWebService_Result();

  public static final native void delete_SearchPatientsWebService_Result(long jarg1);

  /**
   * Both addresses are checked separately: each zero becomes null. For example, error 0 with
   * result 0x5a00 gives (null, Result), while error 0x4c00 with result 0 gives (QliqWebError,
   * null). The callback must therefore handle a null result.
   */
  public static void SwigDirector_SearchPatientsWebService_ResultCallback_run(SearchPatientsWebService.ResultCallback jself, long error, long result) {
    jself.run(error == 0L ? null : new QliqWebError(error, true), result != 0L ? new SearchPatientsWebService.Result(result, true) : null);
  }

  public static final native long new_SearchPatientsWebService_ResultCallback();

  public static final native void SearchPatientsWebService_ResultCallback_change_ownership(SearchPatientsWebService.ResultCallback arg0, long arg1, boolean arg2);

  public static final native void SearchPatientsWebService_ResultCallback_director_connect(SearchPatientsWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3);

  public static final native void SearchPatientsWebService_ResultCallback_run(long arg0, SearchPatientsWebService.ResultCallback arg1, long arg2, QliqWebError arg2_, long arg3, SearchPatientsWebService.Result arg3_);

  public static final native void delete_SearchPatientsWebService_ResultCallback(long jarg1);

  /**
   * Takes a Query, two ints and the callback, and returns the search result through the director
   * above.
   */
  public static final native void SearchPatientsWebService_call(long jarg1, SearchPatientsWebService jarg1_, long jarg2, SearchPatientsWebService.Query jarg2_, int jarg3, int jarg4, long jarg5, SearchPatientsWebService.ResultCallback jarg6);

  /**
   * This service has only a no-argument constructor, unlike the services built on a WebClient.
   */
  public static final native long new_SearchPatientsWebService();

  public static final native void delete_SearchPatientsWebService(long jarg1);

  public static final native long SearchPatientsWebService_SWIGUpcast(long jarg1);

  /**
   * Session methods take the address returned by Session_instance, so callers fetch the instance
   * first.
   */
  public static final native String Session_dataDirectoryPath(long jarg1, Session jarg1_);

  public static final native boolean Session_isTesterMode(long jarg1, Session jarg1_);

  public static final native void Session_setMessageRetentionPeriodDays(long jarg1, Session jarg1_, int jarg2);

  public static final native int Session_messageRetentionPeriodDays(long jarg1, Session jarg1_);

  public static final native long Session_instance();

  public static final native void Session_setIsTesterMode(long jarg1, Session jarg1_, boolean jarg2);

  /**
   * state comes back as a raw int, and reset clears the session natively.
   */
  public static final native int Session_state(long jarg1, Session jarg1_);

  public static final native void Session_reset(long jarg1, Session jarg1_);

  /**
   * Three notifications for session start, finishing and finish, plus one foreground flag, each
   * forwarded to the session at jarg1.
   */
  public static final native void Session_notifySessionStarted(long jarg1, Session jarg1_);

  public static final native void Session_notifySessionFinishing(long jarg1, Session jarg1_);

  public static final native void Session_notifySessionFinished(long jarg1, Session jarg1_);

  public static final native void Session_notifyForegroundStatusChanged(long jarg1, Session jarg1_, boolean jarg2);

  /**
   * SipContact type values come from native code and match SipContact_type_get.
   */
  public static final native int SipContact_Type_Uknown_get();

  public static final native int SipContact_Type_User_get();

  public static final native int SipContact_Type_Role_get();

  public static final native int SipContact_Type_Group_get();

  public static final native int SipContact_Type_MultiParty_get();

  /**
   * SipContact fields: the qliq id, both keys and a type int, each held natively.
   */
  public static final native void SipContact_qliqId_set(long jarg1, SipContact jarg1_, String jarg2);

  public static final native String SipContact_qliqId_get(long jarg1, SipContact jarg1_);

  public static final native void SipContact_publicKey_set(long jarg1, SipContact jarg1_, String jarg2);

  public static final native String SipContact_publicKey_get(long jarg1, SipContact jarg1_);

  public static final native void SipContact_privateKey_set(long jarg1, SipContact jarg1_, String jarg2);

  public static final native String SipContact_privateKey_get(long jarg1, SipContact jarg1_);

  public static final native void SipContact_type_set(long jarg1, SipContact jarg1_, int jarg2);

  public static final native int SipContact_type_get(long jarg1, SipContact jarg1_);

  public static final native boolean SipContact_isEmpty(long jarg1, SipContact jarg1_);

  public static final native long new_SipContact__SWIG_0();

  /**
   * Overload that builds a contact of the given type int.
   */
  public static final native long new_SipContact__SWIG_1(int jarg1);

  public static final native void delete_SipContact(long jarg1);

  /**
   * Iteration over a native set: begin and end give iterator addresses. derefUnchecked and
   * incrementUnchecked report no end position, so the caller compares with end through isNot
   * before each deref.
   */
  public static final native String StringSet_Iterator_derefUnchecked(long jarg1, StringSet.Iterator jarg1_);

  public static final native void StringSet_Iterator_incrementUnchecked(long jarg1, StringSet.Iterator jarg1_);

  public static final native boolean StringSet_Iterator_isNot(long jarg1, StringSet.Iterator jarg1_, long jarg2, StringSet.Iterator jarg2_);

  public static final native void delete_StringSet_Iterator(long jarg1);

  /**
   * StringSet operations take the set's address; add and removeImpl return booleans from native
   * code.
   */
  public static final native boolean StringSet_isEmpty(long jarg1, StringSet jarg1_);

  public static final native long StringSet_begin(long jarg1, StringSet jarg1_);

  public static final native long StringSet_end(long jarg1, StringSet jarg1_);

  public static final native boolean StringSet_hasNextImpl(long jarg1, StringSet jarg1_, long jarg2, StringSet.Iterator jarg2_);

  public static final native int StringSet_sizeImpl(long jarg1, StringSet jarg1_);

  public static final native boolean StringSet_containsImpl(long jarg1, StringSet jarg1_, String jarg2);

  public static final native boolean StringSet_add(long jarg1, StringSet jarg1_, String jarg2);

  public static final native void StringSet_clear(long jarg1, StringSet jarg1_);

  public static final native boolean StringSet_removeImpl(long jarg1, StringSet jarg1_, String jarg2);

  /**
   * Empty and copy constructors; the copy holds its own strings.
   */
  public static final native long new_StringSet__SWIG_0();

  public static final native long new_StringSet__SWIG_1(long jarg1, StringSet jarg1_);

  public static final native void delete_StringSet(long jarg1);

  /**
   * Strings cross by value. doGet returns a Java String copy, so changing an element needs doSet
   * rather than editing what doGet returned.
   */
  public static final native long StringVector_capacity(long jarg1, StringVector jarg1_);

  public static final native void StringVector_reserve(long jarg1, StringVector jarg1_, long jarg2);

  public static final native boolean StringVector_isEmpty(long jarg1, StringVector jarg1_);

  public static final native void StringVector_clear(long jarg1, StringVector jarg1_);

  public static final native void StringVector_doAdd__SWIG_0(long jarg1, StringVector jarg1_, String jarg2);

  public static final native void StringVector_doAdd__SWIG_1(long jarg1, StringVector jarg1_, int jarg2, String jarg3);

  public static final native String StringVector_doGet(long jarg1, StringVector jarg1_, int jarg2);

  public static final native String StringVector_doSet(long jarg1, StringVector jarg1_, int jarg2, String jarg3);

  public static final native String StringVector_doRemove(long jarg1, StringVector jarg1_, int jarg2);

  public static final native void StringVector_doRemoveRange(long jarg1, StringVector jarg1_, int jarg2, int jarg3);

  public static final native int StringVector_doSize(long jarg1, StringVector jarg1_);

  public static final native long new_StringVector__SWIG_0();

  public static final native long new_StringVector__SWIG_1(long jarg1, StringVector jarg1_);

  /**
   * Builds a vector of the given count, each slot holding the given string.
   */
  public static final native long new_StringVector__SWIG_2(int jarg1, String jarg2);

  public static final native void delete_StringVector(long jarg1);

  /**
   * A second ConversationMessageList type, separate from ExportConversation's, with the same uuid
   * string and StringVector members.
   */
  public static final native String UploadToEmrWebService_ConversationMessageList_conversationUuid_get(long jarg1, UploadToEmrWebService.ConversationMessageList jarg1_);

  public static final native void UploadToEmrWebService_ConversationMessageList_conversationUuid_set(long jarg1, UploadToEmrWebService.ConversationMessageList jarg1_, String jarg2);

  public static final native long UploadToEmrWebService_ConversationMessageList_messageUuids_get(long jarg1, UploadToEmrWebService.ConversationMessageList jarg1_);

  public static final native void UploadToEmrWebService_ConversationMessageList_messageUuids_set(long jarg1, UploadToEmrWebService.ConversationMessageList jarg1_, long jarg2, StringVector jarg2_);

  public static final native long new_UploadToEmrWebService_ConversationMessageList();

  public static final native void delete_UploadToEmrWebService_ConversationMessageList(long jarg1);

  /**
   * UploadParams here has a native base class, so its address is converted before base code uses
   * it.
   */
  public static final native long UploadToEmrWebService_UploadParams_SWIGUpcast(long jarg1);

  public static final native long new_UploadToEmrWebService_UploadParams();

  public static final native void delete_UploadToEmrWebService_UploadParams(long jarg1);

  public static final native long UploadToEmrWebService_SWIGUpcast(long jarg1);

  public static final native long new_UploadToEmrWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_UploadToEmrWebService__SWIG_1();

  public static final native void delete_UploadToEmrWebService(long jarg1);

  /**
   * Uploader error codes read from native code so Java comparisons match.
   */
  public static final native int UploadToQliqStorResponse_SuccessUploaderErrorCode_get();

  public static final native int UploadToQliqStorResponse_CorruptedUploadUploaderErrorCode_get();

  public static final native int UploadToQliqStorResponse_BadRequestUploaderErrorCode_get();

  public static final native int UploadToQliqStorResponse_WrongKeyUploaderErrorCode_get();

  public static final native int UploadToQliqStorResponse_DecryptionFailedUploaderErrorCode_get();

  public static final native int UploadToQliqStorResponse_ThirdPartyFailureErrorCode_get();

  public static final native long new_UploadToQliqStorResponse();

  public static final native void delete_UploadToQliqStorResponse(long jarg1);

  /**
   * Static task entry points take only strings or an int and need no task instance.
   */
  public static final native void UploadToQliqStorTask_processChangeNotification(String jarg1, String jarg2);

  /**
   * Instance upload calls take parameter objects and strings, then report completion through a
   * BaseWebService.RequestListener.
   */
  public static final native void UploadToQliqStorTask_uploadFile(long jarg1, UploadToQliqStorTask jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams jarg2_, String jarg3, String jarg4, String jarg5, String jarg6, long jarg7, BaseWebService.RequestListener jarg8);

  public static final native void UploadToQliqStorTask_reupload(long jarg1, UploadToQliqStorTask jarg1_, long jarg2, MediaFileUpload jarg2_, String jarg3, long jarg4, BaseWebService.RequestListener jarg5);

  public static final native void UploadToQliqStorTask_uploadConversation(long jarg1, UploadToQliqStorTask jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams jarg2_, long jarg3, ExportConversation.ConversationMessageList jarg3_, String jarg4, long jarg5, BaseWebService.RequestListener jarg6);

  /**
   * Static maintenance calls: resume pending uploads, delete all uploads, or delete by an int age.
   */
  public static final native void UploadToQliqStorTask_resumePendingUploads();

  public static final native void UploadToQliqStorTask_deleteAllUploads();

  public static final native void UploadToQliqStorTask_deleteOldUploads(int jarg1);

  public static final native long new_UploadToQliqStorTask();

  public static final native void delete_UploadToQliqStorTask(long jarg1);

  /**
   * EmrTarget and FaxTarget are nested string records that UploadParams holds as class-typed
   * members.
   */
  public static final native String UploadToQliqStorWebService_UploadParams_EmrTarget_name_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_EmrTarget_name_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_EmrTarget_type_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_EmrTarget_type_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_EmrTarget_uuid_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_EmrTarget_uuid_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_EmrTarget_hl7Id_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_EmrTarget_hl7Id_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2);

  public static final native long new_UploadToQliqStorWebService_UploadParams_EmrTarget();

  public static final native void delete_UploadToQliqStorWebService_UploadParams_EmrTarget(long jarg1);

  public static final native String UploadToQliqStorWebService_UploadParams_FaxTarget_organization_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_FaxTarget_organization_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_FaxTarget_body_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_FaxTarget_body_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_FaxTarget_subject_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_FaxTarget_subject_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_FaxTarget_contactName_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_FaxTarget_contactName_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_FaxTarget_voiceNumber_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_FaxTarget_voiceNumber_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_FaxTarget_number_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_FaxTarget_number_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2);

  public static final native long new_UploadToQliqStorWebService_UploadParams_FaxTarget();

  public static final native void delete_UploadToQliqStorWebService_UploadParams_FaxTarget(long jarg1);

  public static final native void UploadToQliqStorWebService_UploadParams_uploadUuid_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_uploadUuid_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_qliqStorQliqId_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_qliqStorQliqId_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_qliqStorDeviceUuid_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, String jarg2);

  public static final native String UploadToQliqStorWebService_UploadParams_qliqStorDeviceUuid_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  /**
   * tags, fax and emr are class-typed members: getters return addresses inside the params and
   * setters copy values in.
   */
  public static final native void UploadToQliqStorWebService_UploadParams_tags_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, long jarg2, StringSet jarg2_);

  public static final native long UploadToQliqStorWebService_UploadParams_tags_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_fax_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams.FaxTarget jarg2_);

  public static final native long UploadToQliqStorWebService_UploadParams_fax_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  public static final native void UploadToQliqStorWebService_UploadParams_emr_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams.EmrTarget jarg2_);

  public static final native long UploadToQliqStorWebService_UploadParams_emr_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  /**
   * isEmrUpload and isFaxUpload are decided natively from the params' targets.
   */
  public static final native boolean UploadToQliqStorWebService_UploadParams_isEmrUpload(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  public static final native boolean UploadToQliqStorWebService_UploadParams_isFaxUpload(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_);

  public static final native long new_UploadToQliqStorWebService_UploadParams();

  public static final native void delete_UploadToQliqStorWebService_UploadParams(long jarg1);

  /**
   * Uploads one MediaFile with the given params and reports the outcome through the base request
   * listener.
   */
  public static final native void UploadToQliqStorWebService_uploadFile(long jarg1, UploadToQliqStorWebService jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams jarg2_, long jarg3, MediaFile jarg3_, long jarg4, BaseWebService.RequestListener jarg5);

  public static final native long UploadToQliqStorWebService_SWIGUpcast(long jarg1);

  public static final native long new_UploadToQliqStorWebService__SWIG_0(long jarg1, WebClient jarg1_);

  public static final native long new_UploadToQliqStorWebService__SWIG_1();

  public static final native void delete_UploadToQliqStorWebService(long jarg1);

  public static final native boolean WebLogRecordDao_flushQueueToDatabase();

  /**
   * insertRequest returns an int, while updateJsonError and updateResponse take an int first. The
   * queue variants take one more leading int and return nothing, so in the queued path that number
   * must come from the caller.
   */
  public static final native int WebLogRecordDao_insertRequest(int jarg1, int jarg2, String jarg3, String jarg4);

  public static final native boolean WebLogRecordDao_updateJsonError(int jarg1, int jarg2);

  public static final native boolean WebLogRecordDao_updateResponse(int jarg1, int jarg2, int jarg3, int jarg4, String jarg5);

  public static final native void WebLogRecordDao_insertRequestToQueue(int jarg1, int jarg2, int jarg3, String jarg4, String jarg5);

  public static final native void WebLogRecordDao_updateJsonErrorInQueue(int jarg1, int jarg2);

  public static final native void WebLogRecordDao_updateResponseInQueue(int jarg1, int jarg2, int jarg3, int jarg4, String jarg5);

  /**
   * HTTP method values read from native code for use with the log record calls above.
   */
  public static final native int WebLogRecord_NoneHttpMethod_get();

  public static final native int WebLogRecord_GetHttpMethod_get();

  public static final native int WebLogRecord_PostHttpMethod_get();

  public static final native int WebLogRecord_DeleteHttpMethod_get();

  public static final native int WebLogRecord_PutHttpMethod_get();

  public static final native long new_WebLogRecordDao();

  public static final native void delete_WebLogRecordDao(long jarg1);

  public static final native long new_WebLogRecord();

  public static final native void delete_WebLogRecord(long jarg1);

  /**
   * Server error codes read from native code; compare against these instead of numeric literals.
   */
  public static final native int BaseWebService_NoUpdateSinceLastUpdatedEpoch_get();

  public static final native int BaseWebService_InvalidCredentialsWebServiceErrorCode_get();

  public static final native int BaseWebService_EnforceVersionUpgradeWebServiceErrorCode_get();

  public static final native int BaseWebService_AccessDeniedWebServiceErrorCode_get();

  public static final native int BaseWebService_InvalidSchemaWebServiceErrorCode_get();

  public static final native int BaseWebService_ParsingFailedWebServiceErrorCode_get();

  public static final native int BaseWebService_JsonSchemaValidationWebServiceErrorCode_get();

  public static final native int BaseWebService_ApplicationBugWebServiceErrorCode_get();

  public static final native int BaseWebService_ServerUpgradeInProgressWebServiceErrorCode_get();

  public static final native int BaseWebService_NotMemberOfGroupWebServiceErrorCode_get();

  public static final native int BaseWebService_PublicKeyNotSetWebServiceErrorCode_get();

  public static final native int BaseWebService_MiscIssueWebServiceErrorCode_get();

  public static final native int BaseWebService_RemoteWipeWebServiceErrorCode_get();

  public static final native int BaseWebService_NotContactAnymoreWebServiceErrorCode_get();

  public static final native int BaseWebService_ClientHasStaleDataWebServiceErrorCode_get();

  /**
   * Private so that only the static initializer above calls it, once per class load.
   */
  private static final native void swig_module_init();

}
