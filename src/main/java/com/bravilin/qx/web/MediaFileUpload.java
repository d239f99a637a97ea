/*
 * Wraps one upload record that lives behind a long handle, so every getter and setter passes that
 * handle and this object to a static qxwebJNI method and nothing but the handle and an ownership
 * flag is kept in Java. delete() frees the record only when this wrapper owns it and always zeroes
 * the handle afterwards, and finalize() falls back to it. The four nested classes turn int codes
 * read from qxwebJNI into named constants, and swigToEnum maps an int back. Getters such as
 * getStatus() depend on that mapping, while setters send the constant's int code.
 */
package com.bravilin.qx.web;

public class MediaFileUpload {
  /**
   * Address of the record behind this wrapper; delete() sets it to 0, and every later call passes
   * that 0 to qxwebJNI.
   */
  private transient long swigCPtr;
  /**
   * True only when this wrapper is responsible for freeing the record in delete(); a wrapper built
   * with false never frees it.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing handle without copying; pass cMemoryOwn false for a handle whose record is
   * freed elsewhere, as getMediaFile() does.
   */
  protected MediaFileUpload(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, which lets setters such as setMediaFile pass null through as a 0
   * handle.
   */
  protected static long getCPtr(MediaFileUpload obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public boolean canRetry() {
    return qxwebJNI.MediaFileUpload_canRetry(swigCPtr, this);
  }

  /**
   * Synchronized so an explicit delete() and one from finalize() cannot both free the record. The
   * flag is cleared before freeing, and the handle is zeroed even for a non-owning wrapper, so a
   * second call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUpload(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Runs only when the garbage collector reaches this object, so delete() called directly frees
   * the record sooner; after that this call finds a 0 handle and does nothing.
   */
  protected void finalize() {
    delete();
  }

  public int getDatabaseId() {
    return qxwebJNI.MediaFileUpload_databaseId_get(swigCPtr, this);
  }

  /**
   * Builds the MediaFile with ownership false, so deleting the returned wrapper never frees the
   * media file; a 0 handle gives null.
   */
  public MediaFile getMediaFile() {
    long cPtr = qxwebJNI.MediaFileUpload_mediaFile_get(swigCPtr, this);
    return (cPtr == 0) ? null : new MediaFile(cPtr, false);
  }

  public String getQliqStorQliqId() {
    return qxwebJNI.MediaFileUpload_qliqStorQliqId_get(swigCPtr, this);
  }

  public String getRawUploadTargetJson() {
    return qxwebJNI.MediaFileUpload_rawUploadTargetJson_get(swigCPtr, this);
  }

  public ShareType getShareType() {
    // An int with no matching ShareType constant makes swigToEnum throw IllegalArgumentException.
    return ShareType.swigToEnum(qxwebJNI.MediaFileUpload_shareType_get(swigCPtr, this));
  }

  public OnClientStatus getStatus() {
    // Same lookup as getShareType, through OnClientStatus.swigToEnum.
    return OnClientStatus.swigToEnum(qxwebJNI.MediaFileUpload_status_get(swigCPtr, this));
  }

  public String getStatusMessage() {
    return qxwebJNI.MediaFileUpload_statusMessage_get(swigCPtr, this);
  }

  public String getUploadUuid() {
    return qxwebJNI.MediaFileUpload_uploadUuid_get(swigCPtr, this);
  }

  public boolean isEmpty() {
    return qxwebJNI.MediaFileUpload_isEmpty(swigCPtr, this);
  }

  public boolean isFailed() {
    return qxwebJNI.MediaFileUpload_isFailed(swigCPtr, this);
  }

  public boolean isUploaded() {
    return qxwebJNI.MediaFileUpload_isUploaded(swigCPtr, this);
  }

  public void setDatabaseId(int value) {
    qxwebJNI.MediaFileUpload_databaseId_set(swigCPtr, this, value);
  }

  public void setMediaFile(MediaFile value) {
    // Sends both the handle and the Java object; a null value becomes handle 0 through
    // MediaFile.getCPtr.
    qxwebJNI.MediaFileUpload_mediaFile_set(swigCPtr, this, MediaFile.getCPtr(value), value);
  }

  public void setQliqStorQliqId(String value) {
    qxwebJNI.MediaFileUpload_qliqStorQliqId_set(swigCPtr, this, value);
  }

  public void setRawUploadTargetJson(String value) {
    qxwebJNI.MediaFileUpload_rawUploadTargetJson_set(swigCPtr, this, value);
  }

  public void setShareType(ShareType value) {
    // Calls value.swigValue(), so a null argument throws NullPointerException before reaching
    // qxwebJNI; setStatus behaves the same way.
    qxwebJNI.MediaFileUpload_shareType_set(swigCPtr, this, value.swigValue());
  }

  public void setStatus(OnClientStatus value) {
    qxwebJNI.MediaFileUpload_status_set(swigCPtr, this, value.swigValue());
  }

  public void setStatusMessage(String value) {
    qxwebJNI.MediaFileUpload_statusMessage_set(swigCPtr, this, value);
  }

  public void setUploadUuid(String value) {
    qxwebJNI.MediaFileUpload_uploadUuid_set(swigCPtr, this, value);
  }

  public String statusToUiText() {
    return qxwebJNI.MediaFileUpload_statusToUiText(swigCPtr, this);
  }

  public MediaFileUpload() {
    // Creates a new record through qxwebJNI and takes ownership, so this wrapper's delete() frees
    // it.
    this(qxwebJNI.new_MediaFileUpload(), true);
  }

  /**
   * Constant class for the upload status kept on the client. Each constant's int code is read from
   * qxwebJNI when the class initializes, so the codes match whatever qxwebJNI returns.
   */
  public final static class OnClientStatus {
    public final static OnClientStatus UnknownStatus = new OnClientStatus("UnknownStatus", qxwebJNI.MediaFileUpload_UnknownStatus_get());
    public final static OnClientStatus PendingUploadStatus = new OnClientStatus("PendingUploadStatus", qxwebJNI.MediaFileUpload_PendingUploadStatus_get());
    public final static OnClientStatus UploadingStatus = new OnClientStatus("UploadingStatus", qxwebJNI.MediaFileUpload_UploadingStatus_get());
    public final static OnClientStatus UploadToCloudFailedStatus = new OnClientStatus("UploadToCloudFailedStatus", qxwebJNI.MediaFileUpload_UploadToCloudFailedStatus_get());
    public final static OnClientStatus UploadedToCloudStatus = new OnClientStatus("UploadedToCloudStatus", qxwebJNI.MediaFileUpload_UploadedToCloudStatus_get());
    public final static OnClientStatus FinalProcessingSuccesfulStatus = new OnClientStatus("FinalProcessingSuccesfulStatus", qxwebJNI.MediaFileUpload_FinalProcessingSuccesfulStatus_get());
    public final static OnClientStatus TemporaryQliqStorFailureErrorStatus = new OnClientStatus("TemporaryQliqStorFailureErrorStatus", qxwebJNI.MediaFileUpload_TemporaryQliqStorFailureErrorStatus_get());
    public final static OnClientStatus TargetNotFoundStatus = new OnClientStatus("TargetNotFoundStatus", qxwebJNI.MediaFileUpload_TargetNotFoundStatus_get());
    public final static OnClientStatus PermanentQliqStorFailureErrorStatus = new OnClientStatus("PermanentQliqStorFailureErrorStatus", qxwebJNI.MediaFileUpload_PermanentQliqStorFailureErrorStatus_get());
    public final static OnClientStatus ThirdPartySuccessStatus = new OnClientStatus("ThirdPartySuccessStatus", qxwebJNI.MediaFileUpload_ThirdPartySuccessStatus_get());
    public final static OnClientStatus ThirdPartyFailureStatus = new OnClientStatus("ThirdPartyFailureStatus", qxwebJNI.MediaFileUpload_ThirdPartyFailureStatus_get());
    public final static OnClientStatus LocalFileDoesNotExistStatus = new OnClientStatus("LocalFileDoesNotExistStatus", qxwebJNI.MediaFileUpload_LocalFileDoesNotExistStatus_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Tries the array index first, which works when a constant's code equals its position in
     * swigValues. For example, if the code passed were 2 and the third constant's code were also
     * 2, it returns at once; otherwise the loop compares every constant's code.
     */
    public static OnClientStatus swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      // Reached when no constant has this code, including negative values.
      throw new IllegalArgumentException("No enum " + OnClientStatus.class + " with value " + swigValue);
    }

    /**
     * Gives the next code after the last one assigned; only the (String, int) constructor is
     * called in this class.
     */
    private OnClientStatus(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Stores the code read from qxwebJNI and records code+1 as the next implicit code.
     */
    private OnClientStatus(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Makes an alias that shares another constant's code.
     */
    private OnClientStatus(String swigName, OnClientStatus swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Declared after the constants because static fields initialize top to bottom; placed earlier,
     * it would hold nulls. Its order fixes the positions swigToEnum tries first.
     */
    private static OnClientStatus[] swigValues = { UnknownStatus, PendingUploadStatus, UploadingStatus, UploadToCloudFailedStatus, UploadedToCloudStatus, FinalProcessingSuccesfulStatus, TemporaryQliqStorFailureErrorStatus, TargetNotFoundStatus, PermanentQliqStorFailureErrorStatus, ThirdPartySuccessStatus, ThirdPartyFailureStatus, LocalFileDoesNotExistStatus };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Status codes on the storage side, built with the same pattern as OnClientStatus; nothing in
   * this class reads or returns them.
   */
  public final static class OnQliqStorStatus {
    public final static OnQliqStorStatus None = new OnQliqStorStatus("None", qxwebJNI.MediaFileUpload_OnQliqStorStatus_None_get());
    public final static OnQliqStorStatus BadRequest = new OnQliqStorStatus("BadRequest", qxwebJNI.MediaFileUpload_OnQliqStorStatus_BadRequest_get());
    public final static OnQliqStorStatus Misconfiguration = new OnQliqStorStatus("Misconfiguration", qxwebJNI.MediaFileUpload_OnQliqStorStatus_Misconfiguration_get());
    public final static OnQliqStorStatus TargetObjectNotFound = new OnQliqStorStatus("TargetObjectNotFound", qxwebJNI.MediaFileUpload_OnQliqStorStatus_TargetObjectNotFound_get());
    public final static OnQliqStorStatus PublicKeyMismatch = new OnQliqStorStatus("PublicKeyMismatch", qxwebJNI.MediaFileUpload_OnQliqStorStatus_PublicKeyMismatch_get());
    public final static OnQliqStorStatus QueuedForDownload = new OnQliqStorStatus("QueuedForDownload", qxwebJNI.MediaFileUpload_OnQliqStorStatus_QueuedForDownload_get());
    public final static OnQliqStorStatus Downloading = new OnQliqStorStatus("Downloading", qxwebJNI.MediaFileUpload_OnQliqStorStatus_Downloading_get());
    public final static OnQliqStorStatus QueuedForThirdPartyUpload = new OnQliqStorStatus("QueuedForThirdPartyUpload", qxwebJNI.MediaFileUpload_OnQliqStorStatus_QueuedForThirdPartyUpload_get());
    public final static OnQliqStorStatus RequestToThirdPartyFailed = new OnQliqStorStatus("RequestToThirdPartyFailed", qxwebJNI.MediaFileUpload_OnQliqStorStatus_RequestToThirdPartyFailed_get());
    public final static OnQliqStorStatus WaitingForThirdPartyNotification = new OnQliqStorStatus("WaitingForThirdPartyNotification", qxwebJNI.MediaFileUpload_OnQliqStorStatus_WaitingForThirdPartyNotification_get());
    public final static OnQliqStorStatus DownloadFailed = new OnQliqStorStatus("DownloadFailed", qxwebJNI.MediaFileUpload_OnQliqStorStatus_DownloadFailed_get());
    public final static OnQliqStorStatus DecryptionFailed = new OnQliqStorStatus("DecryptionFailed", qxwebJNI.MediaFileUpload_OnQliqStorStatus_DecryptionFailed_get());
    public final static OnQliqStorStatus ThirdPartyFailed = new OnQliqStorStatus("ThirdPartyFailed", qxwebJNI.MediaFileUpload_OnQliqStorStatus_ThirdPartyFailed_get());
    public final static OnQliqStorStatus IOError = new OnQliqStorStatus("IOError", qxwebJNI.MediaFileUpload_OnQliqStorStatus_IOError_get());
    public final static OnQliqStorStatus Stored = new OnQliqStorStatus("Stored", qxwebJNI.MediaFileUpload_OnQliqStorStatus_Stored_get());
    public final static OnQliqStorStatus ThirdPartySuccess = new OnQliqStorStatus("ThirdPartySuccess", qxwebJNI.MediaFileUpload_OnQliqStorStatus_ThirdPartySuccess_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Index first, then a linear scan; an unknown code throws IllegalArgumentException.
     */
    public static OnQliqStorStatus swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + OnQliqStorStatus.class + " with value " + swigValue);
    }

    private OnQliqStorStatus(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private OnQliqStorStatus(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private OnQliqStorStatus(String swigName, OnQliqStorStatus swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Lists every constant in declaration order; the index lookup relies on this order.
     */
    private static OnQliqStorStatus[] swigValues = { None, BadRequest, Misconfiguration, TargetObjectNotFound, PublicKeyMismatch, QueuedForDownload, Downloading, QueuedForThirdPartyUpload, RequestToThirdPartyFailed, WaitingForThirdPartyNotification, DownloadFailed, DecryptionFailed, ThirdPartyFailed, IOError, Stored, ThirdPartySuccess };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Where an upload is shared to; getShareType and setShareType convert through it, and the query
   * methods in MediaFileUploadDao take it as a filter.
   */
  public final static class ShareType {
    public final static ShareType Unknown = new ShareType("Unknown", qxwebJNI.MediaFileUpload_ShareType_Unknown_get());
    public final static ShareType QliqStor = new ShareType("QliqStor", qxwebJNI.MediaFileUpload_ShareType_QliqStor_get());
    public final static ShareType Emr = new ShareType("Emr", qxwebJNI.MediaFileUpload_ShareType_Emr_get());
    public final static ShareType Fax = new ShareType("Fax", qxwebJNI.MediaFileUpload_ShareType_Fax_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Same lookup as OnClientStatus.swigToEnum, over four constants.
     */
    public static ShareType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + ShareType.class + " with value " + swigValue);
    }

    private ShareType(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private ShareType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private ShareType(String swigName, ShareType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static ShareType[] swigValues = { Unknown, QliqStor, Emr, Fax };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Outcome codes built with the same pattern; nothing in this class reads or returns them.
   */
  public final static class StatusForClient {
    public final static StatusForClient None = new StatusForClient("None", qxwebJNI.MediaFileUpload_StatusForClient_None_get());
    public final static StatusForClient Success = new StatusForClient("Success", qxwebJNI.MediaFileUpload_StatusForClient_Success_get());
    public final static StatusForClient ThirdPartySuccess = new StatusForClient("ThirdPartySuccess", qxwebJNI.MediaFileUpload_StatusForClient_ThirdPartySuccess_get());
    public final static StatusForClient PermanentFailure = new StatusForClient("PermanentFailure", qxwebJNI.MediaFileUpload_StatusForClient_PermanentFailure_get());
    public final static StatusForClient ThirdPartyFailure = new StatusForClient("ThirdPartyFailure", qxwebJNI.MediaFileUpload_StatusForClient_ThirdPartyFailure_get());
    public final static StatusForClient TemporaryFailure = new StatusForClient("TemporaryFailure", qxwebJNI.MediaFileUpload_StatusForClient_TemporaryFailure_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Index first, then a linear scan; an unknown code throws IllegalArgumentException.
     */
    public static StatusForClient swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + StatusForClient.class + " with value " + swigValue);
    }

    private StatusForClient(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private StatusForClient(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private StatusForClient(String swigName, StatusForClient swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static StatusForClient[] swigValues = { None, Success, ThirdPartySuccess, PermanentFailure, ThirdPartyFailure, TemporaryFailure };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
