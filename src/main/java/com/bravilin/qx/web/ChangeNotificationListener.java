/*
 * A native listener for change notifications that Java subclasses can override. The public
 * constructor links the native object to the Java instance, so native calls reach overrides of
 * onChangeNotificationReceived and onChangeNotificationSaved. Ownership methods and delete decide
 * when the native side is freed.
 */
package com.bravilin.qx.web;

public class ChangeNotificationListener {

  protected transient boolean swigCMemOwn;
  
  private transient long swigCPtr;

  protected ChangeNotificationListener(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ChangeNotificationListener obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /* Synchronized, to prevent concurrent Java threads from destroying the underlying C++ object at the same time. */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_ChangeNotificationListener(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean onChangeNotificationReceived(int cnId, String type, String id, String operation) {
    // Only this call is forwarded for any class, with the notification id, type, id and operation;
    // its boolean answer comes from native code.
    return qxwebJNI.ChangeNotificationListener_onChangeNotificationReceived(swigCPtr, this, cnId, type, id, operation);
  }

  public void onChangeNotificationSaved(int cnId) {
    // On the exact base class the virtual native call is used. For a subclass that reaches this
    // base version, for example through super, the explicit base implementation is called so
    // dispatch does not loop back into the Java override.
    if (getClass() == ChangeNotificationListener.class) qxwebJNI.ChangeNotificationListener_onChangeNotificationSaved(swigCPtr, this, cnId); else qxwebJNI.ChangeNotificationListener_onChangeNotificationSavedSwigExplicitChangeNotificationListener(swigCPtr, this, cnId);
  }

  protected void swigDirectorDisconnect() {
    // Clearing ownership first makes delete zero the pointer without freeing the native object.
    swigCMemOwn = false;
    delete();
  }

  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    qxwebJNI.ChangeNotificationListener_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    qxwebJNI.ChangeNotificationListener_change_ownership(this, swigCPtr, true);
  }

  public ChangeNotificationListener() {
    this(qxwebJNI.new_ChangeNotificationListener(), true);
    // Creates and owns the native listener, then connects the director so native callbacks reach
    // Java subclasses.
    qxwebJNI.ChangeNotificationListener_director_connect(this, swigCPtr, true, true);
  }

}
