/*
 * Gives each static native of qxwebJNI a Java body for Robolectric tests, so the app's SWIG
 * proxies can run without the native library. Object state is kept in NativeHeap. Each new_ method
 * allocates an address tagged with a type name, and each delete_ method frees it. Field getters
 * and setters read and write named slots at that address, nested objects come back as child
 * addresses, and vector and set methods index or add to the items held there. Director and
 * ownership calls pass the Java proxy and its address to NativeHeap, while DAO queries, web
 * service calls, session, media file, upload and error logic go to QxCore with the same arguments.
 * Enum and error-code getters return fixed integers, each SWIGUpcast returns the address it is
 * given (so a derived object and its base share one NativeHeap entry), and Robolectric runs the
 * @Resetter after each test, which calls QxCore.reset.
 */
package standin.qx;

import com.bravilin.qx.web.*;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the native qx core (libqxlib) behind com.bravilin.qx.web.qxwebJNI: gives the SWIG
 * natives that the app reaches a Java body (registered in src/test/resources/robolectric.properties,
 * com.bravilin.qx.web instrumented). Constructors, destructors, fields, vectors, sets, upcasts and
 * directors are kept in NativeHeap; enum constants are the position of the constant in its Java
 * enum class (QliqWebError's custom codes lie beside HTTP and transport codes: 1000, 1001); DAOs,
 * web services, uploads, media files and change notifications are in QxCore.
 */
@Implements(value = qxwebJNI.class, isInAndroidSdk = false)
public class ShadowQxwebJNI {

  @Resetter
  public static void reset() {
    QxCore.reset();
  }

  @Implementation
  public static void BaseWebService_RequestListener_change_ownership(BaseWebService.RequestListener arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static void BaseWebService_RequestListener_director_connect(BaseWebService.RequestListener arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static boolean CareChannelDao_existsWithUuid(String jarg1) {
    return QxCore.CareChannelDao_existsWithUuid(jarg1);
  }

  @Implementation
  public static void ChangeNotificationListener_director_connect(ChangeNotificationListener arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static void ChangeNotificationProcessor_onProcessingFinished(long jarg1, ChangeNotificationProcessor jarg1_, int jarg2, int jarg3) {
    QxCore.ChangeNotificationProcessor_onProcessingFinished(jarg1, jarg1_, jarg2, jarg3);
  }

  @Implementation
  public static void ChangeNotificationProcessor_onSessionStarted(long jarg1, ChangeNotificationProcessor jarg1_) {
    QxCore.ChangeNotificationProcessor_onSessionStarted(jarg1, jarg1_);
  }

  @Implementation
  public static void ChangeNotificationProcessor_onSipMessage(long jarg1, ChangeNotificationProcessor jarg1_, String jarg2) {
    QxCore.ChangeNotificationProcessor_onSipMessage(jarg1, jarg1_, jarg2);
  }

  @Implementation
  public static void ChangeNotificationProcessor_setListener(long jarg1, ChangeNotificationProcessor jarg1_, long jarg2, ChangeNotificationListener jarg2_) {
    QxCore.ChangeNotificationProcessor_setListener(jarg1, jarg1_, jarg2, jarg2_);
  }

  @Implementation
  public static long EncounterDao_selectOneByUuid(String jarg1) {
    return QxCore.EncounterDao_selectOneByUuid(jarg1);
  }

  @Implementation
  public static long Encounter_patient_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.child(jarg1, "patient", "Patient");
  }

  @Implementation
  public static String Encounter_rawJson_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.str(jarg1, "rawJson");
  }

  @Implementation
  public static String Encounter_summaryTextForRecentsList(long jarg1, Encounter jarg1_) {
    return QxCore.Encounter_summaryTextForRecentsList(jarg1, jarg1_);
  }

  @Implementation
  public static void ExportConversation_ConversationMessageList_conversationUuid_set(long jarg1, ExportConversation.ConversationMessageList jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "conversationUuid", jarg2);
  }

  @Implementation
  public static long ExportConversation_ConversationMessageList_messageUuids_get(long jarg1, ExportConversation.ConversationMessageList jarg1_) {
    return NativeHeap.child(jarg1, "messageUuids", "StringVector");
  }

  @Implementation
  public static long FaxContactDao_search(String jarg1, int jarg2, int jarg3) {
    return QxCore.FaxContactDao_search(jarg1, jarg2, jarg3);
  }

  @Implementation
  public static long FaxContactVector_doGet(long jarg1, FaxContactVector jarg1_, int jarg2) {
    return NativeHeap.itemAddress(jarg1, jarg2);
  }

  @Implementation
  public static int FaxContactVector_doSize(long jarg1, FaxContactVector jarg1_) {
    return NativeHeap.size(jarg1);
  }

  @Implementation
  public static String FaxContact_contactName_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.str(jarg1, "contactName");
  }

  @Implementation
  public static void FaxContact_contactName_set(long jarg1, FaxContact jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "contactName", jarg2);
  }

  @Implementation
  public static String FaxContact_faxNumber_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.str(jarg1, "faxNumber");
  }

  @Implementation
  public static void FaxContact_faxNumber_set(long jarg1, FaxContact jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "faxNumber", jarg2);
  }

  @Implementation
  public static void FaxContact_isCreatedByUser_set(long jarg1, FaxContact jarg1_, boolean jarg2) {
    NativeHeap.set(jarg1, "isCreatedByUser", jarg2);
  }

  @Implementation
  public static String FaxContact_organization_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.str(jarg1, "organization");
  }

  @Implementation
  public static void FaxContact_organization_set(long jarg1, FaxContact jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "organization", jarg2);
  }

  @Implementation
  public static String FaxContact_toMultiLineString(long jarg1, FaxContact jarg1_) {
    return QxCore.FaxContact_toMultiLineString(jarg1, jarg1_);
  }

  @Implementation
  public static String FaxContact_uuid_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.str(jarg1, "uuid");
  }

  @Implementation
  public static void FaxContact_uuid_set(long jarg1, FaxContact jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "uuid", jarg2);
  }

  @Implementation
  public static String FaxContact_voiceNumber_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.str(jarg1, "voiceNumber");
  }

  @Implementation
  public static void FaxContact_voiceNumber_set(long jarg1, FaxContact jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "voiceNumber", jarg2);
  }

  @Implementation
  public static boolean FhirProcessor_processFhirAttachment(String jarg1) {
    return QxCore.FhirProcessor_processFhirAttachment(jarg1);
  }

  @Implementation
  public static int Gender_Female_get() {
    return 2;
  }

  @Implementation
  public static int Gender_Male_get() {
    return 1;
  }

  @Implementation
  public static int Gender_Other_get() {
    return 3;
  }

  @Implementation
  public static int Gender_Unknown_get() {
    return 0;
  }

  @Implementation
  public static void GetFaxContactsWebService_ResultCallback_change_ownership(GetFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static void GetFaxContactsWebService_ResultCallback_director_connect(GetFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static long GetFaxContactsWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void GetFaxContactsWebService_call(long jarg1, GetFaxContactsWebService jarg1_, long jarg2, GetFaxContactsWebService.ResultCallback jarg3) {
    QxCore.GetFaxContactsWebService_call(jarg1, jarg1_, jarg2, jarg3);
  }

  @Implementation
  public static long MediaFileDao_selectOneWithId(int jarg1) {
    return QxCore.MediaFileDao_selectOneWithId(jarg1);
  }

  @Implementation
  public static void MediaFileManager_ResultCallback_change_ownership(MediaFileManager.ResultCallback arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static void MediaFileManager_ResultCallback_director_connect(MediaFileManager.ResultCallback arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static boolean MediaFileManager_decrypt(long jarg1, MediaFile jarg1_) {
    return QxCore.MediaFileManager_decrypt(jarg1, jarg1_);
  }

  @Implementation
  public static boolean MediaFileManager_download(long jarg1, MediaFile jarg1_, long jarg2, MediaFileManager.ResultCallback jarg2_) {
    return QxCore.MediaFileManager_download(jarg1, jarg1_, jarg2, jarg2_);
  }

  @Implementation
  public static boolean MediaFileManager_remove__SWIG_1(long jarg1, MediaFileUpload jarg1_) {
    return QxCore.MediaFileManager_remove__SWIG_1(jarg1, jarg1_);
  }

  @Implementation
  public static void MediaFileManager_setDecryptedDirPath(String jarg1) {
    QxCore.MediaFileManager_setDecryptedDirPath(jarg1);
  }

  @Implementation
  public static void MediaFileManager_setMediaFilesDirPath(String jarg1) {
    QxCore.MediaFileManager_setMediaFilesDirPath(jarg1);
  }

  @Implementation
  public static int MediaFileUploadDao_countWithShareType__SWIG_0(int jarg1) {
    return QxCore.MediaFileUploadDao_countWithShareType__SWIG_0(jarg1);
  }

  @Implementation
  public static long MediaFileUploadDao_selectOneWithId(int jarg1) {
    return QxCore.MediaFileUploadDao_selectOneWithId(jarg1);
  }

  @Implementation
  public static long MediaFileUploadDao_selectWithShareType(int jarg1, int jarg2, int jarg3) {
    return QxCore.MediaFileUploadDao_selectWithShareType(jarg1, jarg2, jarg3);
  }

  @Implementation
  public static long MediaFileUploadNotifier_instance() {
    return QxCore.MediaFileUploadNotifier_instance();
  }

  @Implementation
  public static void MediaFileUploadNotifier_subscribe(long jarg1, MediaFileUploadNotifier jarg1_, long jarg2, MediaFileUploadSubscriber jarg2_) {
    QxCore.MediaFileUploadNotifier_subscribe(jarg1, jarg1_, jarg2, jarg2_);
  }

  @Implementation
  public static void MediaFileUploadNotifier_unsubscribe(long jarg1, MediaFileUploadNotifier jarg1_, long jarg2, MediaFileUploadSubscriber jarg2_) {
    QxCore.MediaFileUploadNotifier_unsubscribe(jarg1, jarg1_, jarg2, jarg2_);
  }

  @Implementation
  public static void MediaFileUploadSubscriber_director_connect(MediaFileUploadSubscriber arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static long MediaFileUploadVector_doGet(long jarg1, MediaFileUploadVector jarg1_, int jarg2) {
    return NativeHeap.itemAddress(jarg1, jarg2);
  }

  @Implementation
  public static int MediaFileUploadVector_doSize(long jarg1, MediaFileUploadVector jarg1_) {
    return NativeHeap.size(jarg1);
  }

  @Implementation
  public static int MediaFileUpload_FinalProcessingSuccesfulStatus_get() {
    return 5;
  }

  @Implementation
  public static int MediaFileUpload_LocalFileDoesNotExistStatus_get() {
    return 11;
  }

  @Implementation
  public static int MediaFileUpload_PendingUploadStatus_get() {
    return 1;
  }

  @Implementation
  public static int MediaFileUpload_PermanentQliqStorFailureErrorStatus_get() {
    return 8;
  }

  @Implementation
  public static int MediaFileUpload_ShareType_Emr_get() {
    return 2;
  }

  @Implementation
  public static int MediaFileUpload_ShareType_Fax_get() {
    return 3;
  }

  @Implementation
  public static int MediaFileUpload_ShareType_QliqStor_get() {
    return 1;
  }

  @Implementation
  public static int MediaFileUpload_ShareType_Unknown_get() {
    return 0;
  }

  @Implementation
  public static int MediaFileUpload_TargetNotFoundStatus_get() {
    return 7;
  }

  @Implementation
  public static int MediaFileUpload_TemporaryQliqStorFailureErrorStatus_get() {
    return 6;
  }

  @Implementation
  public static int MediaFileUpload_ThirdPartyFailureStatus_get() {
    return 10;
  }

  @Implementation
  public static int MediaFileUpload_ThirdPartySuccessStatus_get() {
    return 9;
  }

  @Implementation
  public static int MediaFileUpload_UnknownStatus_get() {
    return 0;
  }

  @Implementation
  public static int MediaFileUpload_UploadToCloudFailedStatus_get() {
    return 3;
  }

  @Implementation
  public static int MediaFileUpload_UploadedToCloudStatus_get() {
    return 4;
  }

  @Implementation
  public static int MediaFileUpload_UploadingStatus_get() {
    return 2;
  }

  @Implementation
  public static int MediaFileUpload_databaseId_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.integer(jarg1, "databaseId");
  }

  @Implementation
  public static boolean MediaFileUpload_isFailed(long jarg1, MediaFileUpload jarg1_) {
    return QxCore.MediaFileUpload_isFailed(jarg1, jarg1_);
  }

  @Implementation
  public static long MediaFileUpload_mediaFile_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.child(jarg1, "mediaFile", "MediaFile");
  }

  @Implementation
  public static String MediaFileUpload_qliqStorQliqId_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.str(jarg1, "qliqStorQliqId");
  }

  @Implementation
  public static String MediaFileUpload_statusToUiText(long jarg1, MediaFileUpload jarg1_) {
    return QxCore.MediaFileUpload_statusToUiText(jarg1, jarg1_);
  }

  @Implementation
  public static int MediaFileUpload_status_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.integer(jarg1, "status");
  }

  @Implementation
  public static String MediaFileUpload_uploadUuid_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.str(jarg1, "uploadUuid");
  }

  @Implementation
  public static String MediaFile_encryptedFilePath_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "encryptedFilePath");
  }

  @Implementation
  public static String MediaFile_fileName_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "fileName");
  }

  @Implementation
  public static String MediaFile_filePathForView(long jarg1, MediaFile jarg1_) {
    return QxCore.MediaFile_filePathForView(jarg1, jarg1_);
  }

  @Implementation
  public static boolean MediaFile_hasKeyToDecrypt(long jarg1, MediaFile jarg1_) {
    return QxCore.MediaFile_hasKeyToDecrypt(jarg1, jarg1_);
  }

  @Implementation
  public static boolean MediaFile_isCanDecrypt(long jarg1, MediaFile jarg1_) {
    return QxCore.MediaFile_isCanDecrypt(jarg1, jarg1_);
  }

  @Implementation
  public static boolean MediaFile_isCanDownload(long jarg1, MediaFile jarg1_) {
    return QxCore.MediaFile_isCanDownload(jarg1, jarg1_);
  }

  @Implementation
  public static boolean MediaFile_isCanView(long jarg1, MediaFile jarg1_) {
    return QxCore.MediaFile_isCanView(jarg1, jarg1_);
  }

  @Implementation
  public static String MediaFile_mime_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "mime");
  }

  @Implementation
  public static String MediaFile_thumbnail_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "thumbnail");
  }

  @Implementation
  public static String MediaFile_timestampToUiText(long jarg1, MediaFile jarg1_) {
    return QxCore.MediaFile_timestampToUiText(jarg1, jarg1_);
  }

  @Implementation
  public static String MediaFile_url_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "url");
  }

  @Implementation
  public static void ModifyFaxContactsWebService_ResultCallback_change_ownership(ModifyFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static void ModifyFaxContactsWebService_ResultCallback_director_connect(ModifyFaxContactsWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static long ModifyFaxContactsWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void ModifyFaxContactsWebService_call(long jarg1, ModifyFaxContactsWebService jarg1_, long jarg2, FaxContact jarg2_, int jarg3, long jarg4, ModifyFaxContactsWebService.ResultCallback jarg5) {
    QxCore.ModifyFaxContactsWebService_call(jarg1, jarg1_, jarg2, jarg2_, jarg3, jarg4, jarg5);
  }

  @Implementation
  public static long NetworkMonitor_instance() {
    return QxCore.NetworkMonitor_instance();
  }

  @Implementation
  public static void NetworkMonitor_notifyNetworkChanged(long jarg1, NetworkMonitor jarg1_, boolean jarg2) {
    QxCore.NetworkMonitor_notifyNetworkChanged(jarg1, jarg1_, jarg2);
  }

  @Implementation
  public static long PatientVector_doGet(long jarg1, PatientVector jarg1_, int jarg2) {
    return NativeHeap.itemAddress(jarg1, jarg2);
  }

  @Implementation
  public static int PatientVector_doSize(long jarg1, PatientVector jarg1_) {
    return NativeHeap.size(jarg1);
  }

  @Implementation
  public static String Patient_address_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "address");
  }

  @Implementation
  public static int Patient_age(long jarg1, Patient jarg1_) {
    return QxCore.Patient_age(jarg1, jarg1_);
  }

  @Implementation
  public static String Patient_dateOfBirth_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "dateOfBirth");
  }

  @Implementation
  public static String Patient_dateOfDeath_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "dateOfDeath");
  }

  @Implementation
  public static boolean Patient_deceased_get(long jarg1, Patient jarg1_) {
    return NativeHeap.bool(jarg1, "deceased");
  }

  @Implementation
  public static String Patient_displayName(long jarg1, Patient jarg1_) {
    return QxCore.Patient_displayName(jarg1, jarg1_);
  }

  @Implementation
  public static String Patient_driversLicenseNumber_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "driversLicenseNumber");
  }

  @Implementation
  public static String Patient_email_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "email");
  }

  @Implementation
  public static String Patient_firstName_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "firstName");
  }

  @Implementation
  public static String Patient_fullName(long jarg1, Patient jarg1_) {
    return QxCore.Patient_fullName(jarg1, jarg1_);
  }

  @Implementation
  public static int Patient_gender_get(long jarg1, Patient jarg1_) {
    return NativeHeap.integer(jarg1, "gender");
  }

  @Implementation
  public static String Patient_hl7Id_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "hl7Id");
  }

  @Implementation
  public static String Patient_insurance_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "insurance");
  }

  @Implementation
  public static String Patient_language_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "language");
  }

  @Implementation
  public static String Patient_lastName_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "lastName");
  }

  @Implementation
  public static String Patient_maritalStatus_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "maritalStatus");
  }

  @Implementation
  public static String Patient_masterPatientIndex_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "masterPatientIndex");
  }

  @Implementation
  public static String Patient_medicalRecordNumber_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "medicalRecordNumber");
  }

  @Implementation
  public static String Patient_middleName_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "middleName");
  }

  @Implementation
  public static String Patient_nationality_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "nationality");
  }

  @Implementation
  public static String Patient_patientAccountNumber_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "patientAccountNumber");
  }

  @Implementation
  public static String Patient_phoneHome_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "phoneHome");
  }

  @Implementation
  public static String Patient_phoneWork_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "phoneWork");
  }

  @Implementation
  public static String Patient_race_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "race");
  }

  @Implementation
  public static String Patient_socialSecurityNumber_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "socialSecurityNumber");
  }

  @Implementation
  public static String Patient_uuid_get(long jarg1, Patient jarg1_) {
    return NativeHeap.str(jarg1, "uuid");
  }

  @Implementation
  public static String QliqStorClient_QliqStorPerGroup_groupName_get(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_) {
    return NativeHeap.str(jarg1, "groupName");
  }

  @Implementation
  public static String QliqStorClient_QliqStorPerGroup_groupQliqId_get(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_) {
    return NativeHeap.str(jarg1, "groupQliqId");
  }

  @Implementation
  public static String QliqStorClient_QliqStorPerGroup_qliqStorQliqId_get(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_) {
    return NativeHeap.str(jarg1, "qliqStorQliqId");
  }

  @Implementation
  public static long QliqStorClient_defaultQliqStor() {
    return QxCore.QliqStorClient_defaultQliqStor();
  }

  @Implementation
  public static long QliqStorClient_qliqStors() {
    return QxCore.QliqStorClient_qliqStors();
  }

  @Implementation
  public static void QliqStorClient_setDefaultQliqStor(long jarg1, QliqStorClient.QliqStorPerGroup jarg1_) {
    QxCore.QliqStorClient_setDefaultQliqStor(jarg1, jarg1_);
  }

  @Implementation
  public static boolean QliqStorClient_shouldShowQliqStorSelectionDialog() {
    return QxCore.QliqStorClient_shouldShowQliqStorSelectionDialog();
  }

  @Implementation
  public static long QliqStorDao_qliqStorsForQliqId(String jarg1) {
    return QxCore.QliqStorDao_qliqStorsForQliqId(jarg1);
  }

  @Implementation
  public static long QliqStorPerGroupVector_doGet(long jarg1, QliqStorPerGroupVector jarg1_, int jarg2) {
    return NativeHeap.itemAddress(jarg1, jarg2);
  }

  @Implementation
  public static int QliqStorPerGroupVector_doSize(long jarg1, QliqStorPerGroupVector jarg1_) {
    return NativeHeap.size(jarg1);
  }

  @Implementation
  public static boolean QliqWebError_isError(long jarg1, QliqWebError jarg1_) {
    return QxCore.QliqWebError_isError(jarg1, jarg1_);
  }

  @Implementation
  public static String QliqWebError_toString(long jarg1, QliqWebError jarg1_) {
    return QxCore.QliqWebError_toString(jarg1, jarg1_);
  }

  @Implementation
  public static long RtcDeclineWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void RtcDeclineWebService_call(long jarg1, RtcDeclineWebService jarg1_, String jarg2, String jarg3, long jarg4, BaseWebService.RequestListener jarg5) {
    QxCore.RtcDeclineWebService_call(jarg1, jarg1_, jarg2, jarg3, jarg4, jarg5);
  }

  @Implementation
  public static void RtcInitiateWebService_RequestListener_change_ownership(RtcInitiateWebService.RequestListener arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static void RtcInitiateWebService_RequestListener_director_connect(RtcInitiateWebService.RequestListener arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static long RtcInitiateWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void RtcInitiateWebService_call(long jarg1, RtcInitiateWebService jarg1_, String jarg2, long jarg3, RtcInitiateWebService.RequestListener jarg4) {
    QxCore.RtcInitiateWebService_call(jarg1, jarg1_, jarg2, jarg3, jarg4);
  }

  @Implementation
  public static long RtcJoinWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static long RtcLeaveWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void RtcLeaveWebService_call(long jarg1, RtcLeaveWebService jarg1_, String jarg2, long jarg3, BaseWebService.RequestListener jarg4) {
    QxCore.RtcLeaveWebService_call(jarg1, jarg1_, jarg2, jarg3, jarg4);
  }

  @Implementation
  public static String SearchPatientsWebService_EmrSource_deviceUuid_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_) {
    return NativeHeap.str(jarg1, "deviceUuid");
  }

  @Implementation
  public static String SearchPatientsWebService_EmrSource_publicKey_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_) {
    return NativeHeap.str(jarg1, "publicKey");
  }

  @Implementation
  public static String SearchPatientsWebService_EmrSource_qliqId_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_) {
    return NativeHeap.str(jarg1, "qliqId");
  }

  @Implementation
  public static void SearchPatientsWebService_Query_dob_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "dob", jarg2);
  }

  @Implementation
  public static void SearchPatientsWebService_Query_firstName_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "firstName", jarg2);
  }

  @Implementation
  public static void SearchPatientsWebService_Query_lastName_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "lastName", jarg2);
  }

  @Implementation
  public static void SearchPatientsWebService_Query_mrnOrVisitId_set(long jarg1, SearchPatientsWebService.Query jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "mrnOrVisitId", jarg2);
  }

  @Implementation
  public static void SearchPatientsWebService_ResultCallback_change_ownership(SearchPatientsWebService.ResultCallback arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static void SearchPatientsWebService_ResultCallback_director_connect(SearchPatientsWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static int SearchPatientsWebService_Result_currentPage_get(long jarg1, SearchPatientsWebService.Result jarg1_) {
    return NativeHeap.integer(jarg1, "currentPage");
  }

  @Implementation
  public static long SearchPatientsWebService_Result_emrSource_get(long jarg1, SearchPatientsWebService.Result jarg1_) {
    return NativeHeap.child(jarg1, "emrSource", "SearchPatientsWebService_EmrSource");
  }

  @Implementation
  public static long SearchPatientsWebService_Result_patients_get(long jarg1, SearchPatientsWebService.Result jarg1_) {
    return NativeHeap.child(jarg1, "patients", "PatientVector");
  }

  @Implementation
  public static int SearchPatientsWebService_Result_totalCount_get(long jarg1, SearchPatientsWebService.Result jarg1_) {
    return NativeHeap.integer(jarg1, "totalCount");
  }

  @Implementation
  public static long SearchPatientsWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void SearchPatientsWebService_call(long jarg1, SearchPatientsWebService jarg1_, long jarg2, SearchPatientsWebService.Query jarg2_, int jarg3, int jarg4, long jarg5, SearchPatientsWebService.ResultCallback jarg6) {
    QxCore.SearchPatientsWebService_call(jarg1, jarg1_, jarg2, jarg2_, jarg3, jarg4, jarg5, jarg6);
  }

  @Implementation
  public static long Session_instance() {
    return QxCore.Session_instance();
  }

  @Implementation
  public static void Session_notifyForegroundStatusChanged(long jarg1, Session jarg1_, boolean jarg2) {
    QxCore.Session_notifyForegroundStatusChanged(jarg1, jarg1_, jarg2);
  }

  @Implementation
  public static void Session_notifySessionFinished(long jarg1, Session jarg1_) {
    QxCore.Session_notifySessionFinished(jarg1, jarg1_);
  }

  @Implementation
  public static void Session_notifySessionFinishing(long jarg1, Session jarg1_) {
    QxCore.Session_notifySessionFinishing(jarg1, jarg1_);
  }

  @Implementation
  public static void Session_notifySessionStarted(long jarg1, Session jarg1_) {
    QxCore.Session_notifySessionStarted(jarg1, jarg1_);
  }

  @Implementation
  public static void Session_setMessageRetentionPeriodDays(long jarg1, Session jarg1_, int jarg2) {
    QxCore.Session_setMessageRetentionPeriodDays(jarg1, jarg1_, jarg2);
  }

  @Implementation
  public static boolean StringSet_add(long jarg1, StringSet jarg1_, String jarg2) {
    return NativeHeap.add(jarg1, jarg2);
  }

  @Implementation
  public static void StringVector_doAdd__SWIG_0(long jarg1, StringVector jarg1_, String jarg2) {
    NativeHeap.add(jarg1, jarg2);
  }

  @Implementation
  public static String StringVector_doGet(long jarg1, StringVector jarg1_, int jarg2) {
    return NativeHeap.itemString(jarg1, jarg2);
  }

  @Implementation
  public static int StringVector_doSize(long jarg1, StringVector jarg1_) {
    return NativeHeap.size(jarg1);
  }

  @Implementation
  public static long UploadToEmrWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void UploadToQliqStorTask_deleteAllUploads() {
    QxCore.UploadToQliqStorTask_deleteAllUploads();
  }

  @Implementation
  public static void UploadToQliqStorTask_deleteOldUploads(int jarg1) {
    QxCore.UploadToQliqStorTask_deleteOldUploads(jarg1);
  }

  @Implementation
  public static void UploadToQliqStorTask_processChangeNotification(String jarg1, String jarg2) {
    QxCore.UploadToQliqStorTask_processChangeNotification(jarg1, jarg2);
  }

  @Implementation
  public static void UploadToQliqStorTask_reupload(long jarg1, UploadToQliqStorTask jarg1_, long jarg2, MediaFileUpload jarg2_, String jarg3, long jarg4, BaseWebService.RequestListener jarg5) {
    QxCore.UploadToQliqStorTask_reupload(jarg1, jarg1_, jarg2, jarg2_, jarg3, jarg4, jarg5);
  }

  @Implementation
  public static void UploadToQliqStorTask_uploadConversation(long jarg1, UploadToQliqStorTask jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams jarg2_, long jarg3, ExportConversation.ConversationMessageList jarg3_, String jarg4, long jarg5, BaseWebService.RequestListener jarg6) {
    QxCore.UploadToQliqStorTask_uploadConversation(jarg1, jarg1_, jarg2, jarg2_, jarg3, jarg3_, jarg4, jarg5, jarg6);
  }

  @Implementation
  public static void UploadToQliqStorTask_uploadFile(long jarg1, UploadToQliqStorTask jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams jarg2_, String jarg3, String jarg4, String jarg5, String jarg6, long jarg7, BaseWebService.RequestListener jarg8) {
    QxCore.UploadToQliqStorTask_uploadFile(jarg1, jarg1_, jarg2, jarg2_, jarg3, jarg4, jarg5, jarg6, jarg7, jarg8);
  }

  @Implementation
  public static long UploadToQliqStorWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_EmrTarget_hl7Id_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "hl7Id", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_EmrTarget_name_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "name", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_EmrTarget_type_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "type", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_EmrTarget_uuid_set(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "uuid", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_FaxTarget_contactName_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "contactName", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_FaxTarget_number_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "number", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_FaxTarget_organization_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "organization", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_FaxTarget_subject_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "subject", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_FaxTarget_voiceNumber_set(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "voiceNumber", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_emr_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams.EmrTarget jarg2_) {
    NativeHeap.setChild(jarg1, "emr", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_fax_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, long jarg2, UploadToQliqStorWebService.UploadParams.FaxTarget jarg2_) {
    NativeHeap.setChild(jarg1, "fax", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_qliqStorDeviceUuid_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "qliqStorDeviceUuid", jarg2);
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_qliqStorQliqId_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_) {
    return NativeHeap.str(jarg1, "qliqStorQliqId");
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_qliqStorQliqId_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "qliqStorQliqId", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_tags_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, long jarg2, StringSet jarg2_) {
    NativeHeap.setChild(jarg1, "tags", jarg2);
  }

  @Implementation
  public static void UploadToQliqStorWebService_UploadParams_uploadUuid_set(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "uploadUuid", jarg2);
  }

  @Implementation
  public static void delete_BaseWebService_RequestListener(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_ChangeNotificationListener(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_ChangeNotificationProcessor(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_Encounter(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_ExportConversation_ConversationMessageList(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_FaxContact(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_FaxContactVector(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_GetFaxContactsWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_GetFaxContactsWebService_ResultCallback(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_MediaFile(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_MediaFileManager_ResultCallback(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_MediaFileUpload(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_MediaFileUploadNotifier(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_MediaFileUploadSubscriber(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_MediaFileUploadVector(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_ModifyFaxContactsWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_ModifyFaxContactsWebService_ResultCallback(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_NetworkMonitor(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_Patient(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_PatientVector(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_QliqStorClient_QliqStorPerGroup(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_QliqStorPerGroupVector(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_RtcDeclineWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_RtcInitiateWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_RtcInitiateWebService_RequestListener(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_RtcJoinWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_RtcLeaveWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_SearchPatientsWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_SearchPatientsWebService_EmrSource(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_SearchPatientsWebService_Query(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_SearchPatientsWebService_ResultCallback(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_StringSet(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_StringVector(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_UploadToEmrWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_UploadToQliqStorTask(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_UploadToQliqStorWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_UploadToQliqStorWebService_UploadParams(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_UploadToQliqStorWebService_UploadParams_EmrTarget(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void delete_UploadToQliqStorWebService_UploadParams_FaxTarget(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static long new_BaseWebService_RequestListener() {
    return NativeHeap.alloc("BaseWebService_RequestListener");
  }

  @Implementation
  public static long new_ChangeNotificationListener() {
    return NativeHeap.alloc("ChangeNotificationListener");
  }

  @Implementation
  public static long new_ChangeNotificationProcessor__SWIG_0(String jarg1) {
    return QxCore.new_ChangeNotificationProcessor__SWIG_0(jarg1);
  }

  @Implementation
  public static long new_ExportConversation_ConversationMessageList() {
    return NativeHeap.alloc("ExportConversation_ConversationMessageList");
  }

  @Implementation
  public static long new_FaxContact() {
    return NativeHeap.alloc("FaxContact");
  }

  @Implementation
  public static long new_GetFaxContactsWebService_ResultCallback() {
    return NativeHeap.alloc("GetFaxContactsWebService_ResultCallback");
  }

  @Implementation
  public static long new_GetFaxContactsWebService__SWIG_1() {
    return NativeHeap.alloc("GetFaxContactsWebService");
  }

  @Implementation
  public static long new_MediaFileManager_ResultCallback() {
    return NativeHeap.alloc("MediaFileManager_ResultCallback");
  }

  @Implementation
  public static long new_MediaFileUploadSubscriber() {
    return NativeHeap.alloc("MediaFileUploadSubscriber");
  }

  @Implementation
  public static long new_ModifyFaxContactsWebService_ResultCallback() {
    return NativeHeap.alloc("ModifyFaxContactsWebService_ResultCallback");
  }

  @Implementation
  public static long new_ModifyFaxContactsWebService__SWIG_1() {
    return NativeHeap.alloc("ModifyFaxContactsWebService");
  }

  @Implementation
  public static long new_RtcDeclineWebService__SWIG_1() {
    return NativeHeap.alloc("RtcDeclineWebService");
  }

  @Implementation
  public static long new_RtcInitiateWebService_RequestListener() {
    return NativeHeap.alloc("RtcInitiateWebService_RequestListener");
  }

  @Implementation
  public static long new_RtcInitiateWebService__SWIG_1() {
    return NativeHeap.alloc("RtcInitiateWebService");
  }

  @Implementation
  public static long new_RtcJoinWebService__SWIG_1() {
    return NativeHeap.alloc("RtcJoinWebService");
  }

  @Implementation
  public static long new_RtcLeaveWebService__SWIG_1() {
    return NativeHeap.alloc("RtcLeaveWebService");
  }

  @Implementation
  public static long new_SearchPatientsWebService() {
    return NativeHeap.alloc("SearchPatientsWebService");
  }

  @Implementation
  public static long new_SearchPatientsWebService_Query() {
    return NativeHeap.alloc("SearchPatientsWebService_Query");
  }

  @Implementation
  public static long new_SearchPatientsWebService_ResultCallback() {
    return NativeHeap.alloc("SearchPatientsWebService_ResultCallback");
  }

  @Implementation
  public static long new_StringSet__SWIG_0() {
    return NativeHeap.alloc("StringSet");
  }

  @Implementation
  public static long new_UploadToEmrWebService__SWIG_1() {
    return NativeHeap.alloc("UploadToEmrWebService");
  }

  @Implementation
  public static long new_UploadToQliqStorTask() {
    return NativeHeap.alloc("UploadToQliqStorTask");
  }

  @Implementation
  public static long new_UploadToQliqStorWebService_UploadParams() {
    return NativeHeap.alloc("UploadToQliqStorWebService_UploadParams");
  }

  @Implementation
  public static long new_UploadToQliqStorWebService_UploadParams_EmrTarget() {
    return NativeHeap.alloc("UploadToQliqStorWebService_UploadParams_EmrTarget");
  }

  @Implementation
  public static long new_UploadToQliqStorWebService_UploadParams_FaxTarget() {
    return NativeHeap.alloc("UploadToQliqStorWebService_UploadParams_FaxTarget");
  }

  @Implementation
  public static int QliqWebError_code_get(long jarg1, QliqWebError jarg1_) {
    return NativeHeap.integer(jarg1, "code");
  }

  @Implementation
  public static void QliqWebError_code_set(long jarg1, QliqWebError jarg1_, int jarg2) {
    NativeHeap.set(jarg1, "code", jarg2);
  }

  @Implementation
  public static String QliqWebError_message_get(long jarg1, QliqWebError jarg1_) {
    return NativeHeap.str(jarg1, "message");
  }

  @Implementation
  public static void QliqWebError_message_set(long jarg1, QliqWebError jarg1_, String jarg2) {
    NativeHeap.set(jarg1, "message", jarg2);
  }

  @Implementation
  public static int QliqWebError_networkErrorOrHttpStatus_get(long jarg1, QliqWebError jarg1_) {
    return NativeHeap.integer(jarg1, "networkErrorOrHttpStatus");
  }

  @Implementation
  public static void QliqWebError_networkErrorOrHttpStatus_set(long jarg1, QliqWebError jarg1_, int jarg2) {
    NativeHeap.set(jarg1, "networkErrorOrHttpStatus", jarg2);
  }

  @Implementation
  public static long new_QliqWebError__SWIG_0(int jarg1) {
    return QxCore.new_QliqWebError__SWIG_0(jarg1);
  }

  @Implementation
  public static long new_QliqWebError__SWIG_1() {
    return NativeHeap.alloc("QliqWebError");
  }

  @Implementation
  public static long new_QliqWebError__SWIG_2(int jarg1, String jarg2) {
    return QxCore.new_QliqWebError__SWIG_2(jarg1, jarg2);
  }

  @Implementation
  public static long new_QliqWebError__SWIG_3(String jarg1, long jarg2, QliqWebError jarg2_) {
    return QxCore.new_QliqWebError__SWIG_3(jarg1, jarg2, jarg2_);
  }

  @Implementation
  public static int QliqWebError_jsonError(long jarg1, QliqWebError jarg1_) {
    return QxCore.QliqWebError_jsonError(jarg1, jarg1_);
  }

  @Implementation
  public static int QliqWebError_networkError(long jarg1, QliqWebError jarg1_) {
    return QxCore.QliqWebError_networkError(jarg1, jarg1_);
  }

  @Implementation
  public static int QliqWebError_httpStatus(long jarg1, QliqWebError jarg1_) {
    return QxCore.QliqWebError_httpStatus(jarg1, jarg1_);
  }

  @Implementation
  public static void QliqWebError_setNetworkError(long jarg1, QliqWebError jarg1_, int jarg2) {
    QxCore.QliqWebError_setNetworkError(jarg1, jarg1_, jarg2);
  }

  @Implementation
  public static void QliqWebError_setHttpStatus(long jarg1, QliqWebError jarg1_, int jarg2) {
    QxCore.QliqWebError_setHttpStatus(jarg1, jarg1_, jarg2);
  }

  @Implementation
  public static long QliqWebError_applicationError(String jarg1) {
    return QxCore.QliqWebError_applicationError(jarg1);
  }

  @Implementation
  public static long QliqWebError_fromMessage(String jarg1) {
    return QxCore.QliqWebError_fromMessage(jarg1);
  }

  @Implementation
  public static void delete_QliqWebError(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static String SearchPatientsWebService_Result_searchUuid_get(long jarg1, SearchPatientsWebService.Result jarg1_) {
    return NativeHeap.str(jarg1, "searchUuid");
  }

  @Implementation
  public static int SearchPatientsWebService_Result_perPage_get(long jarg1, SearchPatientsWebService.Result jarg1_) {
    return NativeHeap.integer(jarg1, "perPage");
  }

  @Implementation
  public static int SearchPatientsWebService_Result_totalPages_get(long jarg1, SearchPatientsWebService.Result jarg1_) {
    return NativeHeap.integer(jarg1, "totalPages");
  }

  @Implementation
  public static void delete_SearchPatientsWebService_Result(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static long new_StringVector__SWIG_0() {
    return NativeHeap.alloc("StringVector");
  }

  @Implementation
  public static String SearchPatientsWebService_EmrSource_name_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_) {
    return NativeHeap.str(jarg1, "name");
  }

  @Implementation
  public static String SearchPatientsWebService_EmrSource_publicKeyMd5_get(long jarg1, SearchPatientsWebService.EmrSource jarg1_) {
    return NativeHeap.str(jarg1, "publicKeyMd5");
  }

  @Implementation
  public static long new_GetContactPubKeyWebService__SWIG_1() {
    return NativeHeap.alloc("GetContactPubKeyWebService");
  }

  @Implementation
  public static void delete_GetContactPubKeyWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static long GetContactPubKeyWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void GetContactPubKeyWebService_call(long jarg1, GetContactPubKeyWebService jarg1_, String jarg2, long jarg3, GetContactPubKeyWebService.ResultCallback jarg4) {
    QxCore.GetContactPubKeyWebService_call(jarg1, jarg1_, jarg2, jarg3, jarg4);
  }

  @Implementation
  public static long new_GetContactPubKeyWebService_ResultCallback() {
    return NativeHeap.alloc("GetContactPubKeyWebService_ResultCallback");
  }

  @Implementation
  public static void delete_GetContactPubKeyWebService_ResultCallback(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void GetContactPubKeyWebService_ResultCallback_director_connect(GetContactPubKeyWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static void GetContactPubKeyWebService_ResultCallback_change_ownership(GetContactPubKeyWebService.ResultCallback arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static long new_GetDeviceStatusWebService__SWIG_1() {
    return NativeHeap.alloc("GetDeviceStatusWebService");
  }

  @Implementation
  public static void delete_GetDeviceStatusWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static long GetDeviceStatusWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void GetDeviceStatusWebService_call(long jarg1, GetDeviceStatusWebService jarg1_, long jarg2, GetDeviceStatusWebService.ResultCallback jarg3) {
    QxCore.GetDeviceStatusWebService_call(jarg1, jarg1_, jarg2, jarg3);
  }

  @Implementation
  public static long new_GetDeviceStatusWebService_ResultCallback() {
    return NativeHeap.alloc("GetDeviceStatusWebService_ResultCallback");
  }

  @Implementation
  public static void delete_GetDeviceStatusWebService_ResultCallback(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void GetDeviceStatusWebService_ResultCallback_director_connect(GetDeviceStatusWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static void GetDeviceStatusWebService_ResultCallback_change_ownership(GetDeviceStatusWebService.ResultCallback arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static int DeviceStatus_wipeState_get(long jarg1, DeviceStatus jarg1_) {
    return NativeHeap.integer(jarg1, "wipeState");
  }

  @Implementation
  public static int DeviceStatus_lockState_get(long jarg1, DeviceStatus jarg1_) {
    return NativeHeap.integer(jarg1, "lockState");
  }

  @Implementation
  public static boolean DeviceStatus_isBatterySaveMode_get(long jarg1, DeviceStatus jarg1_) {
    return NativeHeap.bool(jarg1, "isBatterySaveMode");
  }

  @Implementation
  public static long new_DeviceStatus() {
    return NativeHeap.alloc("DeviceStatus");
  }

  @Implementation
  public static void delete_DeviceStatus(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static long new_GetFileWebService__SWIG_1() {
    return NativeHeap.alloc("GetFileWebService");
  }

  @Implementation
  public static void delete_GetFileWebService(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static long GetFileWebService_SWIGUpcast(long jarg1) {
    return jarg1;
  }

  @Implementation
  public static void GetFileWebService_call(long jarg1, GetFileWebService jarg1_, String jarg2, String jarg3, long jarg4, GetFileWebService.ResultCallback jarg5) {
    QxCore.GetFileWebService_call(jarg1, jarg1_, jarg2, jarg3, jarg4, jarg5);
  }

  @Implementation
  public static long new_GetFileWebService_ResultCallback() {
    return NativeHeap.alloc("GetFileWebService_ResultCallback");
  }

  @Implementation
  public static void delete_GetFileWebService_ResultCallback(long jarg1) {
    NativeHeap.free(jarg1);
  }

  @Implementation
  public static void GetFileWebService_ResultCallback_director_connect(GetFileWebService.ResultCallback arg0, long arg1, boolean arg2, boolean arg3) {
    NativeHeap.connect(arg1, arg0, arg3);
  }

  @Implementation
  public static void GetFileWebService_ResultCallback_change_ownership(GetFileWebService.ResultCallback arg0, long arg1, boolean arg2) {
    NativeHeap.ownership(arg1, arg0, arg2);
  }

  @Implementation
  public static int FaxContact_databaseId_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.integer(jarg1, "databaseId");
  }

  @Implementation
  public static String FaxContact_groupQliqId_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.str(jarg1, "groupQliqId");
  }

  @Implementation
  public static boolean FaxContact_isCreatedByUser_get(long jarg1, FaxContact jarg1_) {
    return NativeHeap.bool(jarg1, "isCreatedByUser");
  }

  @Implementation
  public static int MediaFile_databaseId_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.integer(jarg1, "databaseId");
  }

  @Implementation
  public static String MediaFile_key_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "key");
  }

  @Implementation
  public static String MediaFile_originalFilePath_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "originalFilePath");
  }

  @Implementation
  public static String MediaFile_decryptedFilePath_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "decryptedFilePath");
  }

  @Implementation
  public static long MediaFile_size_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.lng(jarg1, "size");
  }

  @Implementation
  public static String MediaFile_checksum_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "checksum");
  }

  @Implementation
  public static int MediaFile_status_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.integer(jarg1, "status");
  }

  @Implementation
  public static String MediaFile_encryptionMethod_get(long jarg1, MediaFile jarg1_) {
    return NativeHeap.str(jarg1, "encryptionMethod");
  }

  @Implementation
  public static int MediaFileUpload_shareType_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.integer(jarg1, "shareType");
  }

  @Implementation
  public static String MediaFileUpload_statusMessage_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.str(jarg1, "statusMessage");
  }

  @Implementation
  public static String MediaFileUpload_rawUploadTargetJson_get(long jarg1, MediaFileUpload jarg1_) {
    return NativeHeap.str(jarg1, "rawUploadTargetJson");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_uploadUuid_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_) {
    return NativeHeap.str(jarg1, "uploadUuid");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_qliqStorDeviceUuid_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_) {
    return NativeHeap.str(jarg1, "qliqStorDeviceUuid");
  }

  @Implementation
  public static long UploadToQliqStorWebService_UploadParams_tags_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_) {
    return NativeHeap.child(jarg1, "tags", "StringSet");
  }

  @Implementation
  public static long UploadToQliqStorWebService_UploadParams_fax_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_) {
    return NativeHeap.child(jarg1, "fax", "UploadToQliqStorWebService_UploadParams_FaxTarget");
  }

  @Implementation
  public static long UploadToQliqStorWebService_UploadParams_emr_get(long jarg1, UploadToQliqStorWebService.UploadParams jarg1_) {
    return NativeHeap.child(jarg1, "emr", "UploadToQliqStorWebService_UploadParams_EmrTarget");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_EmrTarget_name_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_) {
    return NativeHeap.str(jarg1, "name");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_EmrTarget_type_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_) {
    return NativeHeap.str(jarg1, "type");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_EmrTarget_uuid_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_) {
    return NativeHeap.str(jarg1, "uuid");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_EmrTarget_hl7Id_get(long jarg1, UploadToQliqStorWebService.UploadParams.EmrTarget jarg1_) {
    return NativeHeap.str(jarg1, "hl7Id");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_FaxTarget_organization_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_) {
    return NativeHeap.str(jarg1, "organization");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_FaxTarget_body_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_) {
    return NativeHeap.str(jarg1, "body");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_FaxTarget_subject_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_) {
    return NativeHeap.str(jarg1, "subject");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_FaxTarget_contactName_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_) {
    return NativeHeap.str(jarg1, "contactName");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_FaxTarget_voiceNumber_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_) {
    return NativeHeap.str(jarg1, "voiceNumber");
  }

  @Implementation
  public static String UploadToQliqStorWebService_UploadParams_FaxTarget_number_get(long jarg1, UploadToQliqStorWebService.UploadParams.FaxTarget jarg1_) {
    return NativeHeap.str(jarg1, "number");
  }

  @Implementation
  public static String ExportConversation_ConversationMessageList_conversationUuid_get(long jarg1, ExportConversation.ConversationMessageList jarg1_) {
    return NativeHeap.str(jarg1, "conversationUuid");
  }

  @Implementation
  public static String SearchPatientsWebService_Query_searchUuid_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.str(jarg1, "searchUuid");
  }

  @Implementation
  public static String SearchPatientsWebService_Query_qliqStorQliq_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.str(jarg1, "qliqStorQliq");
  }

  @Implementation
  public static String SearchPatientsWebService_Query_mrnOrVisitId_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.str(jarg1, "mrnOrVisitId");
  }

  @Implementation
  public static String SearchPatientsWebService_Query_firstName_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.str(jarg1, "firstName");
  }

  @Implementation
  public static String SearchPatientsWebService_Query_lastName_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.str(jarg1, "lastName");
  }

  @Implementation
  public static String SearchPatientsWebService_Query_dob_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.str(jarg1, "dob");
  }

  @Implementation
  public static String SearchPatientsWebService_Query_lastVisit_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.str(jarg1, "lastVisit");
  }

  @Implementation
  public static boolean SearchPatientsWebService_Query_myPatientsOnly_get(long jarg1, SearchPatientsWebService.Query jarg1_) {
    return NativeHeap.bool(jarg1, "myPatientsOnly");
  }

  @Implementation
  public static String Encounter_uuid_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.str(jarg1, "uuid");
  }

  @Implementation
  public static int Encounter_status_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.integer(jarg1, "status");
  }

  @Implementation
  public static String Encounter_visitNumber_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.str(jarg1, "visitNumber");
  }

  @Implementation
  public static String Encounter_periodStart_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.str(jarg1, "periodStart");
  }

  @Implementation
  public static String Encounter_periodEnd_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.str(jarg1, "periodEnd");
  }

  @Implementation
  public static long Encounter_location_get(long jarg1, Encounter jarg1_) {
    return NativeHeap.child(jarg1, "location", "LocationHl7");
  }

  @Implementation
  public static String LocationHl7_singleLineString(long jarg1, LocationHl7 jarg1_) {
    return QxCore.LocationHl7_singleLineString(jarg1, jarg1_);
  }

  @Implementation
  public static int Session_messageRetentionPeriodDays(long jarg1, Session jarg1_) {
    return QxCore.Session_messageRetentionPeriodDays(jarg1, jarg1_);
  }

  @Implementation
  public static int Encounter_UnknownStatus_get() {
    return 0;
  }

  @Implementation
  public static int Encounter_PlannedStatus_get() {
    return 1;
  }

  @Implementation
  public static int Encounter_ArrivedStatus_get() {
    return 2;
  }

  @Implementation
  public static int Encounter_OnLeaveStatus_get() {
    return 4;
  }

  @Implementation
  public static int Encounter_FinishedStatus_get() {
    return 5;
  }

  @Implementation
  public static int Encounter_InProgressStatus_get() {
    return 3;
  }

  @Implementation
  public static int Encounter_CancelledStatus_get() {
    return 6;
  }

  @Implementation
  public static int LogLevel_Normal_get() {
    return 0;
  }

  @Implementation
  public static int LogLevel_Debug_get() {
    return 2;
  }

  @Implementation
  public static int LogLevel_Verbose_get() {
    return 1;
  }

  @Implementation
  public static int MediaFile_NormalStatus_get() {
    return 0;
  }

  @Implementation
  public static int MediaFile_ArchivedStatus_get() {
    return 1;
  }

  @Implementation
  public static int MediaFile_DeletedStatus_get() {
    return 2;
  }

  @Implementation
  public static int MediaFile_UploadedToQliqStorStatus_get() {
    return 3;
  }

  @Implementation
  public static int MediaFile_UploadedToEmrStatus_get() {
    return 4;
  }

  @Implementation
  public static int MediaFile_UploadedToFaxStatus_get() {
    return 5;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_None_get() {
    return 0;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_Stored_get() {
    return 14;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_QueuedForDownload_get() {
    return 5;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_Downloading_get() {
    return 6;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_RequestToThirdPartyFailed_get() {
    return 8;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_WaitingForThirdPartyNotification_get() {
    return 9;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_QueuedForThirdPartyUpload_get() {
    return 7;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_ThirdPartySuccess_get() {
    return 15;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_ThirdPartyFailed_get() {
    return 12;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_DownloadFailed_get() {
    return 10;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_DecryptionFailed_get() {
    return 11;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_IOError_get() {
    return 13;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_Misconfiguration_get() {
    return 2;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_PublicKeyMismatch_get() {
    return 4;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_BadRequest_get() {
    return 1;
  }

  @Implementation
  public static int MediaFileUpload_OnQliqStorStatus_TargetObjectNotFound_get() {
    return 3;
  }

  @Implementation
  public static int MediaFileUpload_StatusForClient_None_get() {
    return 0;
  }

  @Implementation
  public static int MediaFileUpload_StatusForClient_Success_get() {
    return 1;
  }

  @Implementation
  public static int MediaFileUpload_StatusForClient_ThirdPartySuccess_get() {
    return 2;
  }

  @Implementation
  public static int MediaFileUpload_StatusForClient_TemporaryFailure_get() {
    return 5;
  }

  @Implementation
  public static int MediaFileUpload_StatusForClient_PermanentFailure_get() {
    return 3;
  }

  @Implementation
  public static int MediaFileUpload_StatusForClient_ThirdPartyFailure_get() {
    return 4;
  }

  @Implementation
  public static int MediaFileUploadEvent_NoneType_get() {
    return 0;
  }

  @Implementation
  public static int MediaFileUploadEvent_CreatedType_get() {
    return 1;
  }

  @Implementation
  public static int MediaFileUploadEvent_SyncedType_get() {
    return 2;
  }

  @Implementation
  public static int MediaFileUploadEvent_StartedType_get() {
    return 3;
  }

  @Implementation
  public static int MediaFileUploadEvent_QliqStorFailedType_get() {
    return 6;
  }

  @Implementation
  public static int MediaFileUploadEvent_ThirdPartySucceededType_get() {
    return 9;
  }

  @Implementation
  public static int MediaFileUploadEvent_ThirdPartyFailedType_get() {
    return 8;
  }

  @Implementation
  public static int MediaFileUploadEvent_CloudFailedType_get() {
    return 4;
  }

  @Implementation
  public static int MediaFileUploadEvent_CloudSucceededType_get() {
    return 5;
  }

  @Implementation
  public static int MediaFileUploadEvent_QliqStorSucceededType_get() {
    return 7;
  }

  @Implementation
  public static int QliqWebError_SubError_get() {
    return 1001;
  }

  @Implementation
  public static int QliqWebError_ApplicationError_get() {
    return 1000;
  }

  @Implementation
  public static int SipContact_Type_Uknown_get() {
    return 0;
  }

  @Implementation
  public static int SipContact_Type_User_get() {
    return 1;
  }

  @Implementation
  public static int SipContact_Type_Role_get() {
    return 4;
  }

  @Implementation
  public static int SipContact_Type_Group_get() {
    return 2;
  }

  @Implementation
  public static int SipContact_Type_MultiParty_get() {
    return 3;
  }

  @Implementation
  public static int UploadToQliqStorResponse_SuccessUploaderErrorCode_get() {
    return 0;
  }

  @Implementation
  public static int UploadToQliqStorResponse_CorruptedUploadUploaderErrorCode_get() {
    return 3;
  }

  @Implementation
  public static int UploadToQliqStorResponse_BadRequestUploaderErrorCode_get() {
    return 1;
  }

  @Implementation
  public static int UploadToQliqStorResponse_WrongKeyUploaderErrorCode_get() {
    return 2;
  }

  @Implementation
  public static int UploadToQliqStorResponse_DecryptionFailedUploaderErrorCode_get() {
    return 4;
  }

  @Implementation
  public static int UploadToQliqStorResponse_ThirdPartyFailureErrorCode_get() {
    return 5;
  }

  @Implementation
  public static int WebLogRecord_NoneHttpMethod_get() {
    return 0;
  }

  @Implementation
  public static int WebLogRecord_GetHttpMethod_get() {
    return 1;
  }

  @Implementation
  public static int WebLogRecord_PostHttpMethod_get() {
    return 2;
  }

  @Implementation
  public static int WebLogRecord_DeleteHttpMethod_get() {
    return 4;
  }

  @Implementation
  public static int WebLogRecord_PutHttpMethod_get() {
    return 3;
  }

  @Implementation
  public static int BaseWebService_NoUpdateSinceLastUpdatedEpoch_get() {
    return 9;
  }

  @Implementation
  public static int BaseWebService_InvalidCredentialsWebServiceErrorCode_get() {
    return 1;
  }

  @Implementation
  public static int BaseWebService_EnforceVersionUpgradeWebServiceErrorCode_get() {
    return 2;
  }

  @Implementation
  public static int BaseWebService_AccessDeniedWebServiceErrorCode_get() {
    return 8;
  }

  @Implementation
  public static int BaseWebService_InvalidSchemaWebServiceErrorCode_get() {
    return 13;
  }

  @Implementation
  public static int BaseWebService_ParsingFailedWebServiceErrorCode_get() {
    return 12;
  }

  @Implementation
  public static int BaseWebService_JsonSchemaValidationWebServiceErrorCode_get() {
    return 0;
  }

  @Implementation
  public static int BaseWebService_ApplicationBugWebServiceErrorCode_get() {
    return 14;
  }

  @Implementation
  public static int BaseWebService_ServerUpgradeInProgressWebServiceErrorCode_get() {
    return 10;
  }

  @Implementation
  public static int BaseWebService_NotMemberOfGroupWebServiceErrorCode_get() {
    return 6;
  }

  @Implementation
  public static int BaseWebService_PublicKeyNotSetWebServiceErrorCode_get() {
    return 7;
  }

  @Implementation
  public static int BaseWebService_MiscIssueWebServiceErrorCode_get() {
    return 3;
  }

  @Implementation
  public static int BaseWebService_RemoteWipeWebServiceErrorCode_get() {
    return 11;
  }

  @Implementation
  public static int BaseWebService_NotContactAnymoreWebServiceErrorCode_get() {
    return 5;
  }

  @Implementation
  public static int BaseWebService_ClientHasStaleDataWebServiceErrorCode_get() {
    return 4;
  }
}
