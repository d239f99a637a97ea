/*
 * Static calls select among per-group storage entries. qliqStors returns all of them as an owned
 * QliqStorPerGroupVector, defaultQliqStor returns one as an owned QliqStorPerGroup, and
 * setDefaultQliqStor passes one back by handle. QliqStorPerGroup wraps three string fields plus
 * displayName and isEmpty, and has the owned delete and finalize lifecycle. The outer class has no
 * finalize, and its delete refuses an owned handle.
 */
package com.bravilin.qx.web;

public class QliqStorClient {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected QliqStorClient(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static QliqStorClient.QliqStorPerGroup defaultQliqStor() {
    // The result is owned, so its delete or its collection releases it.
    return new QliqStorClient.QliqStorPerGroup(qxwebJNI.QliqStorClient_defaultQliqStor(), true);
  }

  protected static long getCPtr(QliqStorClient obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static QliqStorPerGroupVector qliqStors() {
    return new QliqStorPerGroupVector(qxwebJNI.QliqStorClient_qliqStors(), true);
  }

  /**
   * A null argument is passed as handle 0.
   */
  public static void setDefaultQliqStor(QliqStorClient.QliqStorPerGroup qg) {
    qxwebJNI.QliqStorClient_setDefaultQliqStor(QliqStorClient.QliqStorPerGroup.getCPtr(qg), qg);
  }

  public static boolean shouldShowQliqStorSelectionDialog() {
    return qxwebJNI.QliqStorClient_shouldShowQliqStorSelectionDialog();
  }

  /**
   * With an owned handle, this clears swigCMemOwn and throws UnsupportedOperationException,
   * leaving swigCPtr set. A second call then only zeroes the handle and does not throw.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }

  public static class QliqStorPerGroup {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected QliqStorPerGroup(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(QliqStorClient.QliqStorPerGroup obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Same once-only release as the other wrappers: ownership is cleared before the qxwebJNI
     * release and the handle is zeroed after it.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_QliqStorClient_QliqStorPerGroup(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    public String displayName() {
      return qxwebJNI.QliqStorClient_QliqStorPerGroup_displayName(swigCPtr, this);
    }

    protected void finalize() {
      delete();
    }

    public String getGroupName() {
      return qxwebJNI.QliqStorClient_QliqStorPerGroup_groupName_get(swigCPtr, this);
    }

    public String getGroupQliqId() {
      return qxwebJNI.QliqStorClient_QliqStorPerGroup_groupQliqId_get(swigCPtr, this);
    }

    public String getQliqStorQliqId() {
      return qxwebJNI.QliqStorClient_QliqStorPerGroup_qliqStorQliqId_get(swigCPtr, this);
    }

    public boolean isEmpty() {
      return qxwebJNI.QliqStorClient_QliqStorPerGroup_isEmpty(swigCPtr, this);
    }

    public void setGroupName(String value) {
      qxwebJNI.QliqStorClient_QliqStorPerGroup_groupName_set(swigCPtr, this, value);
    }

    public void setGroupQliqId(String value) {
      qxwebJNI.QliqStorClient_QliqStorPerGroup_groupQliqId_set(swigCPtr, this, value);
    }

    public void setQliqStorQliqId(String value) {
      qxwebJNI.QliqStorClient_QliqStorPerGroup_qliqStorQliqId_set(swigCPtr, this, value);
    }

    public QliqStorPerGroup() {
      this(qxwebJNI.new_QliqStorClient_QliqStorPerGroup(), true);
    }

  }

}
