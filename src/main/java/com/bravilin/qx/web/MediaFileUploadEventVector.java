/*
 * Presents a native vector of upload events as a java.util.List. Every list operation forwards by
 * index to qxwebJNI, and no elements are stored on the Java side. Structural changes raise
 * modCount so that AbstractList iterators fail fast. Elements returned by get borrow memory owned
 * by the vector, while remove and set return wrappers that own their native result.
 */
package com.bravilin.qx.web;

public class MediaFileUploadEventVector extends java.util.AbstractList<MediaFileUploadEvent> implements java.util.RandomAccess {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MediaFileUploadEventVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFileUploadEventVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Reports the native storage capacity as a long, separate from size.
   */
  public long capacity() {
    return qxwebJNI.MediaFileUploadEventVector_capacity(swigCPtr, this);
  }

  /**
   * Empties the native vector directly instead of going through removeRange.
   */
  public void clear() {
    qxwebJNI.MediaFileUploadEventVector_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUploadEventVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.MediaFileUploadEventVector_isEmpty(swigCPtr, this);
  }

  /**
   * Clearing a subList routes here; modCount is raised before the native call.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    qxwebJNI.MediaFileUploadEventVector_reserve(swigCPtr, this, n);
  }

  /**
   * The size is read from the native vector on every call, so it is never cached on the Java side.
   */
  public int size() {
    return doSize();
  }

  public MediaFileUploadEventVector() {
    this(qxwebJNI.new_MediaFileUploadEventVector__SWIG_0(), true);
  }

  /**
   * Copies other natively into a new vector that this wrapper owns.
   */
  public MediaFileUploadEventVector(MediaFileUploadEventVector other) {
    this(qxwebJNI.new_MediaFileUploadEventVector__SWIG_1(MediaFileUploadEventVector.getCPtr(other), other), true);
  }

  /**
   * Builds an owned vector of count entries made natively from value.
   */
  public MediaFileUploadEventVector(int count, MediaFileUploadEvent value) {
    this(qxwebJNI.new_MediaFileUploadEventVector__SWIG_2(count, MediaFileUploadEvent.getCPtr(value), value), true);
  }

  private int doSize() {
    return qxwebJNI.MediaFileUploadEventVector_doSize(swigCPtr, this);
  }

  private void doAdd(MediaFileUploadEvent x) {
    qxwebJNI.MediaFileUploadEventVector_doAdd__SWIG_0(swigCPtr, this, MediaFileUploadEvent.getCPtr(x), x);
  }

  private void doAdd(int index, MediaFileUploadEvent x) {
    qxwebJNI.MediaFileUploadEventVector_doAdd__SWIG_1(swigCPtr, this, index, MediaFileUploadEvent.getCPtr(x), x);
  }

  private MediaFileUploadEvent doRemove(int index) {
    return new MediaFileUploadEvent(qxwebJNI.MediaFileUploadEventVector_doRemove(swigCPtr, this, index), true);
  }

  /**
   * Borrowed wrapper, since its ownership flag is false: deleting it leaves the element to the
   * vector.
   */
  private MediaFileUploadEvent doGet(int index) {
    return new MediaFileUploadEvent(qxwebJNI.MediaFileUploadEventVector_doGet(swigCPtr, this, index), false);
  }

  /**
   * The returned wrapper owns its native result and frees it independently of the vector.
   */
  private MediaFileUploadEvent doSet(int index, MediaFileUploadEvent val) {
    return new MediaFileUploadEvent(qxwebJNI.MediaFileUploadEventVector_doSet(swigCPtr, this, index, MediaFileUploadEvent.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    qxwebJNI.MediaFileUploadEventVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  public MediaFileUploadEvent get(int index) {
    return doGet(index);
  }

  public MediaFileUploadEvent remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Leaves modCount unchanged, because replacing an element does not change the list's structure.
   */
  public MediaFileUploadEvent set(int index, MediaFileUploadEvent e) {
    return doSet(index, e);
  }

  public boolean add(MediaFileUploadEvent e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, MediaFileUploadEvent e) {
    modCount++;
    doAdd(index, e);
  }

  /**
   * Adds elements one at a time through add. A null array throws NullPointerException after the
   * empty native vector has been created.
   */
  public MediaFileUploadEventVector(MediaFileUploadEvent[] initialElements) {
    this();
    for (MediaFileUploadEvent element : initialElements) {
      add(element);
    }
  }

  public MediaFileUploadEventVector(Iterable<MediaFileUploadEvent> initialElements) {
    this();
    for (MediaFileUploadEvent element : initialElements) {
      add(element);
    }
  }

}
