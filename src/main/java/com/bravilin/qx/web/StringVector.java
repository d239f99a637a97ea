/*
 * Presents a list of strings held behind a long handle as a random-access java.util.List, with
 * each AbstractList hook forwarding to a qxwebJNI call. add, remove and removeRange increment
 * modCount before forwarding, so iterators inherited from AbstractList detect the change; get and
 * set leave the size alone and do not. delete releases the underlying object at most once, and
 * only when owned.
 */
package com.bravilin.qx.web;

import java.util.AbstractList;
import java.util.RandomAccess;

public class StringVector extends AbstractList<String> implements RandomAccess {
  private transient long swigCPtr;

  protected transient boolean swigCMemOwn;

  protected StringVector(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  protected static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public long capacity() {
    return qxwebJNI.StringVector_capacity(swigCPtr, this);
  }

  public void clear() {
    qxwebJNI.StringVector_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.StringVector_isEmpty(swigCPtr, this);
  }

  /**
   * AbstractList uses this for subList(...).clear(); toIndex is exclusive, per the List contract.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    this.modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    qxwebJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public int size() {
    return doSize();
  }

  private int doSize() {
    return qxwebJNI.StringVector_doSize(swigCPtr, this);
  }

  private void doAdd(String x) {
    qxwebJNI.StringVector_doAdd__SWIG_0(swigCPtr, this, x);
  }

  private void doAdd(int index, String x) {
    qxwebJNI.StringVector_doAdd__SWIG_1(swigCPtr, this, index, x);
  }

  private String doRemove(int index) {
    return qxwebJNI.StringVector_doRemove(swigCPtr, this, index);
  }

  private String doGet(int index) {
    return qxwebJNI.StringVector_doGet(swigCPtr, this, index);
  }

  private String doSet(int index, String val) {
    return qxwebJNI.StringVector_doSet(swigCPtr, this, index, val);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    qxwebJNI.StringVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  public String get(int index) {
    return doGet(index);
  }

  public String remove(int index) {
    this.modCount++;
    return doRemove(index);
  }

  public String set(int index, String e) {
    return doSet(index, e);
  }

  public boolean add(String e) {
    this.modCount++;
    doAdd(e);
    return true;
  }

  /**
   * Each element goes through add, so modCount rises by the array length.
   */
  public StringVector(String[] initialElements) {
    this();
    for (String element : initialElements) {
      add(element);
    }
  }

  /**
   * Same as the array form; the iterable is read once, in order.
   */
  public StringVector(Iterable<String> initialElements) {
    this();
    for (String element : initialElements) {
      add(element);
    }
  }

  public void add(int index, String e) {
    this.modCount++;
    doAdd(index, e);
  }

  public StringVector() {
    this(qxwebJNI.new_StringVector__SWIG_0(), true);
  }

  public StringVector(StringVector other) {
    this(qxwebJNI.new_StringVector__SWIG_1(getCPtr(other), other), true);
  }

  /**
   * Creates count copies of value.
   */
  public StringVector(int count, String value) {
    this(qxwebJNI.new_StringVector__SWIG_2(count, value), true);
  }

}
