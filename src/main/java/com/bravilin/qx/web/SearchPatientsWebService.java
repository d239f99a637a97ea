/*
 * Wraps a native patient-search service and its nested query, result, EMR source and callback
 * objects for Java through the qxwebJNI bridge. Each wrapper holds a native address and an
 * ownership flag, and every getter, setter or action forwards that address plus the Java object to
 * a native function. To search, a caller fills a Query, builds a ResultCallback, and passes both
 * with a page number and page size to call(). Objects a wrapper owns are freed once, by an
 * explicit delete() or by finalization; borrowed ones are only detached.
 */
package com.bravilin.qx.web;

public class SearchPatientsWebService extends com.bravilin.qx.web.BaseWebService {
  /**
   * Address of the native search service as this class sees it; zero means none is attached or it
   * has been deleted.
   */
  private transient long swigCPtr;

  /**
   * The base class receives the upcast address for its own view of the object, while this class
   * keeps the original one for its own native calls.
   */
  protected SearchPatientsWebService(long cPtr, boolean cMemoryOwn) {
    super(qxwebJNI.SearchPatientsWebService_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers pass this object to native code; a null wrapper becomes address 0.
   */
  protected static long getCPtr(SearchPatientsWebService obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Null query or callback wrappers are passed as address 0. The Java objects travel with their
   * addresses so native code has both the address and the wrapper.
   */
  public void call(Query query, int page, int perPage, ResultCallback resultCallback) {
    qxwebJNI.SearchPatientsWebService_call(swigCPtr, this, Query.getCPtr(query), query, page, perPage, ResultCallback.getCPtr(resultCallback), resultCallback);
  }

  /**
   * Synchronized so an explicit delete() and finalization cannot both see a non-zero address and
   * free the native object twice. The ownership flag, inherited from the base class, is cleared
   * before the free, and the base class is always asked to release its own view last.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_SearchPatientsWebService(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Frees the native object during garbage collection if delete() was never called; it does
   * nothing once the address is zero.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * The new native service is owned by this wrapper, so delete() or finalization frees it.
   */
  public SearchPatientsWebService() {
    this(qxwebJNI.new_SearchPatientsWebService(), true);
  }

  /**
   * Callback wrapper for search results, through which native code can reach this Java object.
   */
  public static class ResultCallback {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    
    /**
     * cMemoryOwn decides whether delete() frees the native callback or only clears the address.
     */
    protected ResultCallback(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
    
    protected static long getCPtr(ResultCallback obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    /**
     * Uses the same check-then-clear pattern as the outer class, so repeated calls free the native
     * object at most once.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_SearchPatientsWebService_ResultCallback(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
    
    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }
    
    /**
     * Forwards the error and result to the native run; null wrappers are passed as address 0.
     */
    public void run(QliqWebError error, Result result) {
      qxwebJNI.SearchPatientsWebService_ResultCallback_run(swigCPtr, this, QliqWebError.getCPtr(error), error, Result.getCPtr(result), result);
    }
    
    /**
     * Clearing ownership first means the delete() that follows only zeroes the address, for
     * example owned true becomes false and then no native free happens.
     */
    protected void swigDirectorDisconnect() {
      swigCMemOwn = false;
      delete();
    }
    
    /**
     * After this, neither delete() nor finalization frees the native callback, and the native side
     * is told it holds ownership.
     */
    public void swigReleaseOwnership() {
      swigCMemOwn = false;
      qxwebJNI.SearchPatientsWebService_ResultCallback_change_ownership(this, swigCPtr, false);
    }
    
    /**
     * Makes this wrapper responsible for freeing the native callback again, and tells the native
     * side so.
     */
    public void swigTakeOwnership() {
      swigCMemOwn = true;
      qxwebJNI.SearchPatientsWebService_ResultCallback_change_ownership(this, swigCPtr, true);
    }
    
    /**
     * Construction must finish before director_connect, because connecting needs the new native
     * address stored in swigCPtr.
     */
    public ResultCallback() {
      this(qxwebJNI.new_SearchPatientsWebService_ResultCallback(), true);
      qxwebJNI.SearchPatientsWebService_ResultCallback_director_connect(this, swigCPtr, true, true);
    }
  }

  /**
   * One page of search output held natively: paging counters, the search id, the patients and the
   * EMR source.
   */
  public static class Result {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    
    protected Result(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
    
    protected static long getCPtr(Result obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_SearchPatientsWebService_Result(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
    
    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }
    
    public int getCurrentPage() {
      return qxwebJNI.SearchPatientsWebService_Result_currentPage_get(swigCPtr, this);
    }
    
    /**
     * The returned wrapper does not own its native object, so deleting or finalizing it never
     * frees the EMR source inside this Result. A zero address gives null.
     */
    public EmrSource getEmrSource() {
      long cPtr = qxwebJNI.SearchPatientsWebService_Result_emrSource_get(swigCPtr, this);
      return (cPtr == 0) ? null : new EmrSource(cPtr, false);
    }
    
    /**
     * Like getEmrSource, the wrapper borrows the native vector and yields null for address 0.
     */
    public PatientVector getPatients() {
      long cPtr = qxwebJNI.SearchPatientsWebService_Result_patients_get(swigCPtr, this);
      return (cPtr == 0) ? null : new PatientVector(cPtr, false);
    }
    
    public int getPerPage() {
      return qxwebJNI.SearchPatientsWebService_Result_perPage_get(swigCPtr, this);
    }
    
    public String getSearchUuid() {
      return qxwebJNI.SearchPatientsWebService_Result_searchUuid_get(swigCPtr, this);
    }
    
    public int getTotalCount() {
      return qxwebJNI.SearchPatientsWebService_Result_totalCount_get(swigCPtr, this);
    }
    
    public int getTotalPages() {
      return qxwebJNI.SearchPatientsWebService_Result_totalPages_get(swigCPtr, this);
    }
    
    public void setCurrentPage(int value) {
      qxwebJNI.SearchPatientsWebService_Result_currentPage_set(swigCPtr, this, value);
    }
    
    /**
     * A null value is passed as address 0, and the Java object travels with its address.
     */
    public void setEmrSource(EmrSource value) {
      qxwebJNI.SearchPatientsWebService_Result_emrSource_set(swigCPtr, this, EmrSource.getCPtr(value), value);
    }
    
    public void setPatients(PatientVector value) {
      qxwebJNI.SearchPatientsWebService_Result_patients_set(swigCPtr, this, PatientVector.getCPtr(value), value);
    }
    
    public void setPerPage(int value) {
      qxwebJNI.SearchPatientsWebService_Result_perPage_set(swigCPtr, this, value);
    }
    
    public void setSearchUuid(String value) {
      qxwebJNI.SearchPatientsWebService_Result_searchUuid_set(swigCPtr, this, value);
    }
    
    public void setTotalCount(int value) {
      qxwebJNI.SearchPatientsWebService_Result_totalCount_set(swigCPtr, this, value);
    }
    
    public void setTotalPages(int value) {
      qxwebJNI.SearchPatientsWebService_Result_totalPages_set(swigCPtr, this, value);
    }
    
    /**
     * Creates a native Result that this wrapper owns and frees.
     */
    public Result() {
      this(qxwebJNI.new_SearchPatientsWebService_Result(), true);
    }
  }

  /**
   * Native record of the EMR source that supplied the results: name, device id, public key with
   * its MD5 string, and id.
   */
  public static class EmrSource {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    
    protected EmrSource(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
    
    protected static long getCPtr(EmrSource obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_SearchPatientsWebService_EmrSource(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
    
    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }
    
    public String getDeviceUuid() {
      return qxwebJNI.SearchPatientsWebService_EmrSource_deviceUuid_get(swigCPtr, this);
    }
    
    public String getName() {
      return qxwebJNI.SearchPatientsWebService_EmrSource_name_get(swigCPtr, this);
    }
    
    public String getPublicKey() {
      return qxwebJNI.SearchPatientsWebService_EmrSource_publicKey_get(swigCPtr, this);
    }
    
    public String getPublicKeyMd5() {
      return qxwebJNI.SearchPatientsWebService_EmrSource_publicKeyMd5_get(swigCPtr, this);
    }
    
    public String getQliqId() {
      return qxwebJNI.SearchPatientsWebService_EmrSource_qliqId_get(swigCPtr, this);
    }
    
    public void setDeviceUuid(String value) {
      qxwebJNI.SearchPatientsWebService_EmrSource_deviceUuid_set(swigCPtr, this, value);
    }
    
    public void setName(String value) {
      qxwebJNI.SearchPatientsWebService_EmrSource_name_set(swigCPtr, this, value);
    }
    
    public void setPublicKey(String value) {
      qxwebJNI.SearchPatientsWebService_EmrSource_publicKey_set(swigCPtr, this, value);
    }
    
    public void setPublicKeyMd5(String value) {
      qxwebJNI.SearchPatientsWebService_EmrSource_publicKeyMd5_set(swigCPtr, this, value);
    }
    
    public void setQliqId(String value) {
      qxwebJNI.SearchPatientsWebService_EmrSource_qliqId_set(swigCPtr, this, value);
    }
    
    public EmrSource() {
      this(qxwebJNI.new_SearchPatientsWebService_EmrSource(), true);
    }
  }

  /**
   * Search criteria that call() passes by address; each field is read and written in native
   * memory, not in Java fields.
   */
  public static class Query {
    private transient long swigCPtr;
    protected transient boolean swigCMemOwn;
    
    protected Query(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }
    
    protected static long getCPtr(Query obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }
    
    /**
     * Resets the criteria natively; use isEmpty() to tell whether any criteria are set.
     */
    public void clear() {
      qxwebJNI.SearchPatientsWebService_Query_clear(swigCPtr, this);
    }
    
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_SearchPatientsWebService_Query(swigCPtr);
        }
        swigCPtr = 0;
      }
    }
    
    @SuppressWarnings("deprecation")
    protected void finalize() {
      delete();
    }
    
    public String getDob() {
      return qxwebJNI.SearchPatientsWebService_Query_dob_get(swigCPtr, this);
    }
    
    public String getFirstName() {
      return qxwebJNI.SearchPatientsWebService_Query_firstName_get(swigCPtr, this);
    }
    
    public String getLastName() {
      return qxwebJNI.SearchPatientsWebService_Query_lastName_get(swigCPtr, this);
    }
    
    public String getLastVisit() {
      return qxwebJNI.SearchPatientsWebService_Query_lastVisit_get(swigCPtr, this);
    }
    
    public String getMrnOrVisitId() {
      return qxwebJNI.SearchPatientsWebService_Query_mrnOrVisitId_get(swigCPtr, this);
    }
    
    public boolean getMyPatientsOnly() {
      return qxwebJNI.SearchPatientsWebService_Query_myPatientsOnly_get(swigCPtr, this);
    }
    
    public String getQliqStorQliq() {
      return qxwebJNI.SearchPatientsWebService_Query_qliqStorQliq_get(swigCPtr, this);
    }
    
    public String getSearchUuid() {
      return qxwebJNI.SearchPatientsWebService_Query_searchUuid_get(swigCPtr, this);
    }
    
    /**
     * The native side decides emptiness from the criteria, not Java.
     */
    public boolean isEmpty() {
      return qxwebJNI.SearchPatientsWebService_Query_isEmpty(swigCPtr, this);
    }
    
    public void setDob(String value) {
      qxwebJNI.SearchPatientsWebService_Query_dob_set(swigCPtr, this, value);
    }
    
    public void setFirstName(String value) {
      qxwebJNI.SearchPatientsWebService_Query_firstName_set(swigCPtr, this, value);
    }
    
    public void setLastName(String value) {
      qxwebJNI.SearchPatientsWebService_Query_lastName_set(swigCPtr, this, value);
    }
    
    public void setLastVisit(String value) {
      qxwebJNI.SearchPatientsWebService_Query_lastVisit_set(swigCPtr, this, value);
    }
    
    public void setMrnOrVisitId(String value) {
      qxwebJNI.SearchPatientsWebService_Query_mrnOrVisitId_set(swigCPtr, this, value);
    }
    
    public void setMyPatientsOnly(boolean value) {
      qxwebJNI.SearchPatientsWebService_Query_myPatientsOnly_set(swigCPtr, this, value);
    }
    
    public void setQliqStorQliq(String value) {
      qxwebJNI.SearchPatientsWebService_Query_qliqStorQliq_set(swigCPtr, this, value);
    }
    
    public void setSearchUuid(String value) {
      qxwebJNI.SearchPatientsWebService_Query_searchUuid_set(swigCPtr, this, value);
    }
    
    /**
     * Creates a native Query that this wrapper owns and frees.
     */
    public Query() {
      this(qxwebJNI.new_SearchPatientsWebService_Query(), true);
    }
  }

}
