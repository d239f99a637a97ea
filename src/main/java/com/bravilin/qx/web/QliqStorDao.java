package com.bravilin.qx.web;

/**
 * QliqStor DB Dao.
 * 
 */
public class QliqStorDao {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected QliqStorDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * 
   * delete qliqstor by its qliqId
   */
  public static boolean deleteQliqStor(String qliqId) {
    // Static. The result reports the native outcome.
    return qxwebJNI.QliqStorDao_deleteQliqStor(qliqId);
  }

  protected static long getCPtr(QliqStorDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * 
   * add new qliqstor for a group
   */
  public static boolean insertQliqStorForGroup(String qliqStorQliqId, String groupQliqId) {
    // Static, taking both identifiers as plain strings.
    return qxwebJNI.QliqStorDao_insertQliqStorForGroup(qliqStorQliqId, groupQliqId);
  }

  /**
   * 
   * return all QliqStors of a group
   */
  public static StringVector qliqStorsForGroup(String qliqId) {
    // The returned StringVector owns its native memory, so deleting it or finalizing it frees the
    // list.
    return new StringVector(qxwebJNI.QliqStorDao_qliqStorsForGroup(qliqId), true);
  }

  /**
   * 
   * return all QliqStors for specific qliqId
   */
  public static StringVector qliqStorsForQliqId(String qliqId) {
    return new StringVector(qxwebJNI.QliqStorDao_qliqStorsForQliqId(qliqId), true);
  }

  /**
   * 
   * return all QliqStors of a user
   */
  public static StringVector qliqStorsForUser(String qliqId) {
    return new StringVector(qxwebJNI.QliqStorDao_qliqStorsForUser(qliqId), true);
  }

  /**
   * Frees the native object only when owned, and at most once.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_QliqStorDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public QliqStorDao() {
    // Allocates a native QliqStorDao owned by this wrapper.
    this(qxwebJNI.new_QliqStorDao(), true);
  }

}
