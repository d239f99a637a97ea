/*
 * Presents a native vector of FaxContact as a Java List. There is no Java-side copy of the
 * elements: every read and write is a qxwebJNI call on the native address held in swigCPtr. The
 * public List methods delegate to private do* helpers. Those that add or remove elements increment
 * modCount, so iterators from AbstractList fail fast when the list changes size. Whether delete
 * frees the native vector depends on swigCMemOwn; after delete the address is zero.
 */
package com.bravilin.qx.web;

import java.util.AbstractList;
import java.util.RandomAccess;

public class FaxContactVector extends AbstractList<FaxContact> implements RandomAccess {
  /**
   * Address of the native vector; zero once delete has run.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must free the native vector in delete; the public constructors set it,
   * the protected one takes it from the caller.
   */
  protected transient boolean swigCMemOwn;

  protected FaxContactVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  private void doAdd(FaxContact x) {qxwebJNI.FaxContactVector_doAdd__SWIG_0(swigCPtr, this, FaxContact.getCPtr(x), x);}
  /**
   * The wrapper is built with ownership false, so deleting the returned FaxContact never frees the
   * element the vector still holds.
   */
  private FaxContact doGet(int index) {return new FaxContact(qxwebJNI.FaxContactVector_doGet(swigCPtr, this, index), false);}
  /**
   * The removed element is wrapped with ownership true, so the caller's wrapper frees it on
   * delete.
   */
  private FaxContact doRemove(int index) {return new FaxContact(qxwebJNI.FaxContactVector_doRemove(swigCPtr, this, index), true);}
  private void doRemoveRange(int fromIndex, int toIndex) {qxwebJNI.FaxContactVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);}
  /**
   * Returns the previous value, wrapped with ownership true like a removed element.
   */
  private FaxContact doSet(int index, FaxContact val) {return new FaxContact(qxwebJNI.FaxContactVector_doSet(swigCPtr, this, index, FaxContact.getCPtr(val), val), true);}
  private int doSize() {return qxwebJNI.FaxContactVector_doSize(swigCPtr, this);}

  /**
   * A null wrapper maps to address zero, the value the native calls receive for "no object".
   */
  protected static long getCPtr(FaxContactVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public long capacity() {
    return qxwebJNI.FaxContactVector_capacity(swigCPtr, this);
  }

  public void clear() {
    qxwebJNI.FaxContactVector_clear(swigCPtr, this);
  }

  /**
   * Frees at most once: the flag is cleared before the native delete and the address is zeroed
   * after it, so a second call, for instance from finalize, does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_FaxContactVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.FaxContactVector_isEmpty(swigCPtr, this);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    // Counted as a structural change before the native removal, as remove and add are.
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    qxwebJNI.FaxContactVector_reserve(swigCPtr, this, n);
  }

  public int size() {
    return doSize();
  }

  private void doAdd(int index, FaxContact x) {qxwebJNI.FaxContactVector_doAdd__SWIG_1(swigCPtr, this, index, FaxContact.getCPtr(x), x);}
  public FaxContact get(int index) {
    return doGet(index);
  }

  public FaxContact remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * No modCount change here, since replacing an element leaves the size the same.
   */
  public FaxContact set(int index, FaxContact e) {
    return doSet(index, e);
  }

  public boolean add(FaxContact e) {
    modCount++;
    doAdd(e);
    // Always true, as the Collection contract requires for a list that accepted the element.
    return true;
  }

  public FaxContactVector(FaxContact[] initialElements) {
    // Starts from an empty owned vector and appends the elements in array order; a null array
    // throws NullPointerException in the loop.
    this();
    for (FaxContact element : initialElements) {
      add(element);
    }
  }

  public void add(int index, FaxContact e) {
    modCount++;
    doAdd(index, e);
  }

  public FaxContactVector(Iterable<FaxContact> initialElements) {
    this();
    for (FaxContact element : initialElements) {
      add(element);
    }
  }

  public FaxContactVector() {
    this(qxwebJNI.new_FaxContactVector__SWIG_0(), true);
  }

  public FaxContactVector(FaxContactVector other) {
    // Builds an owned native copy of other; a null other passes address zero.
    this(qxwebJNI.new_FaxContactVector__SWIG_1(FaxContactVector.getCPtr(other), other), true);
  }

  public FaxContactVector(int count, FaxContact value) {
    // Builds an owned vector holding count copies of value.
    this(qxwebJNI.new_FaxContactVector__SWIG_2(count, FaxContact.getCPtr(value), value), true);
  }

}
