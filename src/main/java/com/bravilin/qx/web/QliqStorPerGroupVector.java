package com.bravilin.qx.web;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Vector class that imlements {@link List} to simplify usage from Java.
 */
public class QliqStorPerGroupVector extends AbstractList<QliqStorClient.QliqStorPerGroup> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected QliqStorPerGroupVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(QliqStorPerGroupVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public long capacity() {
    return qxwebJNI.QliqStorPerGroupVector_capacity(swigCPtr, this);
  }

  public void clear() {
    qxwebJNI.QliqStorPerGroupVector_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_QliqStorPerGroupVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.QliqStorPerGroupVector_isEmpty(swigCPtr, this);
  }

  @Override
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    qxwebJNI.QliqStorPerGroupVector_reserve(swigCPtr, this, n);
  }

  public QliqStorPerGroupVector() {
    this(qxwebJNI.new_QliqStorPerGroupVector__SWIG_0(), true);
  }

  public QliqStorPerGroupVector(QliqStorPerGroupVector other) {
    this(qxwebJNI.new_QliqStorPerGroupVector__SWIG_1(QliqStorPerGroupVector.getCPtr(other), other), true);
  }

  public int size() {
    return doSize();
  }

  public QliqStorPerGroupVector(int count, QliqStorClient.QliqStorPerGroup value) {
    this(qxwebJNI.new_QliqStorPerGroupVector__SWIG_2(count, QliqStorClient.QliqStorPerGroup.getCPtr(value), value), true);
  }

  public void add(int index, QliqStorClient.QliqStorPerGroup e) {
    modCount++;
    doAdd(index, e);
  }

  public QliqStorPerGroupVector(QliqStorClient.QliqStorPerGroup[] initialElements) {
    this();

    for (QliqStorClient.QliqStorPerGroup element : initialElements) {
        add(element);
    }
  }

  public QliqStorClient.QliqStorPerGroup get(int index) {
    return doGet(index);
  }

  public QliqStorClient.QliqStorPerGroup set(int index, QliqStorClient.QliqStorPerGroup e) {
    return doSet(index, e);
  }

  public QliqStorClient.QliqStorPerGroup remove(int index) {
    modCount++;
    return doRemove(index);
  }

  public QliqStorPerGroupVector(java.lang.Iterable<QliqStorClient.QliqStorPerGroup> initialElements) {
    this();
    for (QliqStorClient.QliqStorPerGroup element : initialElements) {
        add(element);
    }
  }

  public boolean add(QliqStorClient.QliqStorPerGroup e) {
    modCount++;
    doAdd(e);
    return true;
  }

  private void doAdd(QliqStorClient.QliqStorPerGroup x) {
    qxwebJNI.QliqStorPerGroupVector_doAdd__SWIG_0(swigCPtr, this, QliqStorClient.QliqStorPerGroup.getCPtr(x), x);
  }

  private void doAdd(int index, QliqStorClient.QliqStorPerGroup x) {
    qxwebJNI.QliqStorPerGroupVector_doAdd__SWIG_1(swigCPtr, this, index, QliqStorClient.QliqStorPerGroup.getCPtr(x), x);
  }

  private QliqStorClient.QliqStorPerGroup doRemove(int index) {
    return new QliqStorClient.QliqStorPerGroup(qxwebJNI.QliqStorPerGroupVector_doRemove(swigCPtr, this, index), true);
  }

  private QliqStorClient.QliqStorPerGroup doGet(int index) {
    return new QliqStorClient.QliqStorPerGroup(qxwebJNI.QliqStorPerGroupVector_doGet(swigCPtr, this, index), false);
  }

  private QliqStorClient.QliqStorPerGroup doSet(int index, QliqStorClient.QliqStorPerGroup val) {
    return new QliqStorClient.QliqStorPerGroup(qxwebJNI.QliqStorPerGroupVector_doSet(swigCPtr, this, index, QliqStorClient.QliqStorPerGroup.getCPtr(val), val), true);
  }

  private int doSize() {
    return qxwebJNI.QliqStorPerGroupVector_doSize(swigCPtr, this);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    qxwebJNI.QliqStorPerGroupVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }
}
