/*
 * Presents a native vector of MediaFileUpload objects as a java.util.List, forwarding each
 * operation by index to qxwebJNI with no copy kept on the Java side. add, remove and removeRange
 * raise modCount, so AbstractList iterators detect those changes. get returns wrappers that borrow
 * the vector's memory, while remove and set return wrappers that own their native result.
 */
package com.bravilin.qx.web;

public class MediaFileUploadVector extends java.util.AbstractList<MediaFileUpload> implements java.util.RandomAccess {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MediaFileUploadVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFileUploadVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Native storage capacity as a long, reported separately from size.
   */
  public long capacity() {
    return qxwebJNI.MediaFileUploadVector_capacity(swigCPtr, this);
  }

  /**
   * Clears natively without changing modCount.
   */
  public void clear() {
    qxwebJNI.MediaFileUploadVector_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUploadVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.MediaFileUploadVector_isEmpty(swigCPtr, this);
  }

  /**
   * Reached through subList clearing; modCount is raised before the native removal.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    qxwebJNI.MediaFileUploadVector_reserve(swigCPtr, this, n);
  }

  /**
   * Asks the native vector on every call; the size is not cached.
   */
  public int size() {
    return doSize();
  }

  public MediaFileUploadVector() {
    this(qxwebJNI.new_MediaFileUploadVector__SWIG_0(), true);
  }

  /**
   * Natively copies other into a new vector that this wrapper owns.
   */
  public MediaFileUploadVector(MediaFileUploadVector other) {
    this(qxwebJNI.new_MediaFileUploadVector__SWIG_1(MediaFileUploadVector.getCPtr(other), other), true);
  }

  /**
   * Owned vector of count entries built natively from value.
   */
  public MediaFileUploadVector(int count, MediaFileUpload value) {
    this(qxwebJNI.new_MediaFileUploadVector__SWIG_2(count, MediaFileUpload.getCPtr(value), value), true);
  }

  private int doSize() {
    return qxwebJNI.MediaFileUploadVector_doSize(swigCPtr, this);
  }

  private void doAdd(MediaFileUpload x) {
    qxwebJNI.MediaFileUploadVector_doAdd__SWIG_0(swigCPtr, this, MediaFileUpload.getCPtr(x), x);
  }

  private void doAdd(int index, MediaFileUpload x) {
    qxwebJNI.MediaFileUploadVector_doAdd__SWIG_1(swigCPtr, this, index, MediaFileUpload.getCPtr(x), x);
  }

  private MediaFileUpload doRemove(int index) {
    return new MediaFileUpload(qxwebJNI.MediaFileUploadVector_doRemove(swigCPtr, this, index), true);
  }

  /**
   * The ownership flag is false, so deleting this element wrapper leaves the memory with the
   * vector.
   */
  private MediaFileUpload doGet(int index) {
    return new MediaFileUpload(qxwebJNI.MediaFileUploadVector_doGet(swigCPtr, this, index), false);
  }

  /**
   * The returned wrapper owns its native result, so it is freed on its own delete or finalize.
   */
  private MediaFileUpload doSet(int index, MediaFileUpload val) {
    return new MediaFileUpload(qxwebJNI.MediaFileUploadVector_doSet(swigCPtr, this, index, MediaFileUpload.getCPtr(val), val), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    qxwebJNI.MediaFileUploadVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  public MediaFileUpload get(int index) {
    return doGet(index);
  }

  /**
   * Raises modCount before the removal; the returned wrapper owns the removed element.
   */
  public MediaFileUpload remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * No modCount change, since a replacement keeps the list's structure.
   */
  public MediaFileUpload set(int index, MediaFileUpload e) {
    return doSet(index, e);
  }

  public boolean add(MediaFileUpload e) {
    modCount++;
    doAdd(e);
    return true;
  }

  public void add(int index, MediaFileUpload e) {
    modCount++;
    doAdd(index, e);
  }

  /**
   * The empty native vector is created first and then filled through add; a null array throws
   * NullPointerException at the loop.
   */
  public MediaFileUploadVector(MediaFileUpload[] initialElements) {
    this();
    for (MediaFileUpload element : initialElements) {
      add(element);
    }
  }

  /**
   * Same fill through add for any Iterable, in its iteration order.
   */
  public MediaFileUploadVector(Iterable<MediaFileUpload> initialElements) {
    this();
    for (MediaFileUpload element : initialElements) {
      add(element);
    }
  }

}
