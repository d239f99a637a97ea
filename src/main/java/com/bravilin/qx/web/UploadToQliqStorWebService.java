/*
 * Wraps a native upload service and its parameter records so Java code can build an upload request
 * and start it through qxwebJNI. A caller creates an UploadToQliqStorWebService, optionally around
 * a WebClient. It fills an UploadParams with strings, a tag set and EmrTarget or FaxTarget
 * records, then calls uploadFile with a MediaFile and a RequestListener. Each wrapper holds a
 * native pointer in swigCPtr and a flag saying whether it owns that memory. delete frees owned
 * memory once and zeroes the pointer, and finalize calls delete when the garbage collector
 * reclaims the wrapper.
 */
package com.bravilin.qx.web;

public class UploadToQliqStorWebService extends BaseWebService {
  /**
   * Pointer to this object's own native instance, kept apart from the upcast pointer handed to
   * BaseWebService; it is 0 after delete.
   */
  private transient long swigCPtr;

  /**
   * Passes the upcast pointer and the ownership flag to BaseWebService, then keeps the original
   * pointer for this class's own native calls.
   */
  protected UploadToQliqStorWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.UploadToQliqStorWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so a null argument reaches native code as a 0 pointer.
   */
  protected static long getCPtr(UploadToQliqStorWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Releases owned native memory when the garbage collector reclaims the wrapper; after an
   * explicit delete the pointer is already 0, so this class frees nothing a second time.
   */
  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is cleared before the native delete so a repeated call never frees twice;
   * the pointer is zeroed even for non-owned objects, and super.delete() runs on every call, owned
   * or not.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_UploadToQliqStorWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Passes each argument both as its native pointer, 0 when null, and as the Java object itself;
   * the method returns nothing to the Java caller.
   */
  public void uploadFile(UploadParams ctrl, MediaFile file, RequestListener resultCallback) {
    qxwebJNI.UploadToQliqStorWebService_uploadFile(swigCPtr, this, UploadParams.getCPtr(ctrl), ctrl, MediaFile.getCPtr(file), file, RequestListener.getCPtr(resultCallback), resultCallback);
  }

/**
 * Builds the native service around the given client's pointer, with a null client passed as 0; the
 * new wrapper owns the native object.
 */
public UploadToQliqStorWebService(WebClient client) {
    this(qxwebJNI.new_UploadToQliqStorWebService__SWIG_0(WebClient.getCPtr(client), client), true);
  }

  /**
   * Builds the native service without a client; the wrapper owns it and frees it on delete.
   */
  public UploadToQliqStorWebService() {
    this(qxwebJNI.new_UploadToQliqStorWebService__SWIG_1(), true);
  }

  /**
   * Parameter record for one uploadFile call; its fields live in native memory and every accessor
   * reads or writes them through qxwebJNI.
   */
  public static class UploadParams {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;

    protected UploadParams(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(UploadParams obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    /**
     * Same ownership rule as the outer delete, but there is no base class to call afterwards.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_UploadToQliqStorWebService_UploadParams(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    /**
     * An EmrTarget made with the public constructor owns its native memory, while one returned by
     * UploadParams.getEmr does not.
     */
    public static class EmrTarget {
      private transient long swigCPtr;
      protected transient boolean swigCMemOwn;

      protected EmrTarget(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
      }

      protected static long getCPtr(EmrTarget obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
      }

      protected void finalize() {
        delete();
      }

      public synchronized void delete() {
        if (swigCPtr != 0) {
          if (swigCMemOwn) {
            swigCMemOwn = false;
            qxwebJNI.delete_UploadToQliqStorWebService_UploadParams_EmrTarget(swigCPtr);
          }
          swigCPtr = 0;
        }
      }

      public void setUuid(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_uuid_set(swigCPtr, this, value);
      }

      public String getUuid() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_uuid_get(swigCPtr, this);
      }

      public void setName(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_name_set(swigCPtr, this, value);
      }

      public String getName() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_name_get(swigCPtr, this);
      }

      public void setType(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_type_set(swigCPtr, this, value);
      }

      public String getType() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_type_get(swigCPtr, this);
      }

      public void setHl7Id(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_hl7Id_set(swigCPtr, this, value);
      }

      public String getHl7Id() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_EmrTarget_hl7Id_get(swigCPtr, this);
      }

      public EmrTarget() {
        this(qxwebJNI.new_UploadToQliqStorWebService_UploadParams_EmrTarget(), true);
      }

    }

    /**
     * Seven string fields are set and read one at a time through qxwebJNI; as with EmrTarget, only
     * instances from the public constructor own native memory.
     */
    public static class FaxTarget {
      private transient long swigCPtr;
      protected transient boolean swigCMemOwn;

      protected FaxTarget(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
      }

      protected static long getCPtr(FaxTarget obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
      }

      protected void finalize() {
        delete();
      }

      public synchronized void delete() {
        if (swigCPtr != 0) {
          if (swigCMemOwn) {
            swigCMemOwn = false;
            qxwebJNI.delete_UploadToQliqStorWebService_UploadParams_FaxTarget(swigCPtr);
          }
          swigCPtr = 0;
        }
      }

      public void setContactName(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_contactName_set(swigCPtr, this, value);
      }

      public String getContactName() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_contactName_get(swigCPtr, this);
      }

      public void setNumber(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_number_set(swigCPtr, this, value);
      }

      public String getNumber() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_number_get(swigCPtr, this);
      }

      public void setVoiceNumber(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_voiceNumber_set(swigCPtr, this, value);
      }

      public String getVoiceNumber() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_voiceNumber_get(swigCPtr, this);
      }

      public void setOrganization(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_organization_set(swigCPtr, this, value);
      }

      public String getOrganization() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_organization_get(swigCPtr, this);
      }

      public void setSubject(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_subject_set(swigCPtr, this, value);
      }

      public String getSubject() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_subject_get(swigCPtr, this);
      }

      public void setBody(String value) {
        qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_body_set(swigCPtr, this, value);
      }

      public String getBody() {
        return qxwebJNI.UploadToQliqStorWebService_UploadParams_FaxTarget_body_get(swigCPtr, this);
      }

      public FaxTarget() {
        this(qxwebJNI.new_UploadToQliqStorWebService_UploadParams_FaxTarget(), true);
      }

    }

    public void setUploadUuid(String value) {
      qxwebJNI.UploadToQliqStorWebService_UploadParams_uploadUuid_set(swigCPtr, this, value);
    }

    public String getUploadUuid() {
      return qxwebJNI.UploadToQliqStorWebService_UploadParams_uploadUuid_get(swigCPtr, this);
    }

    /**
     * Passes the set's native pointer, 0 for null, together with the Java object.
     */
    public void setTags(StringSet value) {
      qxwebJNI.UploadToQliqStorWebService_UploadParams_tags_set(swigCPtr, this, StringSet.getCPtr(value), value);
    }

    /**
     * Wraps the native field with ownership false, so delete or finalize on the returned StringSet
     * never frees it; a 0 pointer from native code yields null.
     */
    public StringSet getTags() {
      long cPtr = qxwebJNI.UploadToQliqStorWebService_UploadParams_tags_get(swigCPtr, this);
      return (cPtr == 0) ? null : new StringSet(cPtr, false);
    }

    public void setEmr(EmrTarget value) {
      qxwebJNI.UploadToQliqStorWebService_UploadParams_emr_set(swigCPtr, this, EmrTarget.getCPtr(value), value);
    }

    /**
     * Returns a non-owning EmrTarget over the native field, or null when native code gives a 0
     * pointer.
     */
    public EmrTarget getEmr() {
      long cPtr = qxwebJNI.UploadToQliqStorWebService_UploadParams_emr_get(swigCPtr, this);
      return (cPtr == 0) ? null : new EmrTarget(cPtr, false);
    }

    public void setFax(FaxTarget value) {
      qxwebJNI.UploadToQliqStorWebService_UploadParams_fax_set(swigCPtr, this, FaxTarget.getCPtr(value), value);
    }

    /**
     * Same non-owning wrapping as getEmr, applied to the fax field.
     */
    public FaxTarget getFax() {
      long cPtr = qxwebJNI.UploadToQliqStorWebService_UploadParams_fax_get(swigCPtr, this);
      return (cPtr == 0) ? null : new FaxTarget(cPtr, false);
    }

    /**
     * Answered entirely by native code from the record's current fields; no Java-side state is
     * consulted.
     */
    public boolean isEmrUpload() {
      return qxwebJNI.UploadToQliqStorWebService_UploadParams_isEmrUpload(swigCPtr, this);
    }

    public boolean isFaxUpload() {
      return qxwebJNI.UploadToQliqStorWebService_UploadParams_isFaxUpload(swigCPtr, this);
    }

    public void setQliqStorDeviceUuid(String value) {
      qxwebJNI.UploadToQliqStorWebService_UploadParams_qliqStorDeviceUuid_set(swigCPtr, this, value);
    }

    public String getQliqStorDeviceUuid() {
      return qxwebJNI.UploadToQliqStorWebService_UploadParams_qliqStorDeviceUuid_get(swigCPtr, this);
    }

    public void setQliqStorQliqId(String value) {
      qxwebJNI.UploadToQliqStorWebService_UploadParams_qliqStorQliqId_set(swigCPtr, this, value);
    }

    public String getQliqStorQliqId() {
      return qxwebJNI.UploadToQliqStorWebService_UploadParams_qliqStorQliqId_get(swigCPtr, this);
    }

    /**
     * Creates a fresh native record that this wrapper owns and frees on delete.
     */
    public UploadParams() {
      this(qxwebJNI.new_UploadToQliqStorWebService_UploadParams(), true);
    }

  }

}
