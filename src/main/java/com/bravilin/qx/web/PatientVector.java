/*
 * Presents a sequence of Patient records held behind a long handle as a java.util.List.
 * AbstractList builds iteration and the other list operations on top of the overridden size, get,
 * set, add and remove, which forward to private do* helpers that call qxwebJNI. Structural changes
 * raise modCount, so AbstractList iterators fail fast with ConcurrentModificationException.
 * Ownership depends on the operation: get returns a borrowed Patient, while remove and set hand
 * the caller an owned one.
 */
package com.bravilin.qx.web;

public class PatientVector extends java.util.AbstractList<Patient> implements java.util.RandomAccess {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected PatientVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr    = cPtr;
  }

  private void doAdd(Patient x) {
    qxwebJNI.PatientVector_doAdd__SWIG_0(swigCPtr, this, Patient.getCPtr(x), x);
  }

  /**
   * Ownership is false, so the returned Patient only refers to the element and its delete does not
   * release it.
   */
  private Patient doGet(int index) {
    return new Patient(qxwebJNI.PatientVector_doGet(swigCPtr, this, index), false);
  }

  /**
   * Ownership is true, so the removed element now belongs to the returned wrapper, whose delete or
   * finalize releases it.
   */
  private Patient doRemove(int index) {
    return new Patient(qxwebJNI.PatientVector_doRemove(swigCPtr, this, index), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    qxwebJNI.PatientVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

  /**
   * The returned wrapper owns whatever qxwebJNI returns for the replaced slot.
   */
  private Patient doSet(int index, Patient val) {
    return new Patient(qxwebJNI.PatientVector_doSet(swigCPtr, this, index, Patient.getCPtr(val), val), true);
  }

  private int doSize() {
    return qxwebJNI.PatientVector_doSize(swigCPtr, this);
  }

  protected static long getCPtr(PatientVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public long capacity() {
    return qxwebJNI.PatientVector_capacity(swigCPtr, this);
  }

  public void clear() {
    qxwebJNI.PatientVector_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_PatientVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.PatientVector_isEmpty(swigCPtr, this);
  }

  /**
   * modCount is raised before the removal so that open iterators detect the change.
   */
  protected void removeRange(int fromIndex, int toIndex) {
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    qxwebJNI.PatientVector_reserve(swigCPtr, this, n);
  }

  public int size() {
    return doSize();
  }

  private void doAdd(int index, Patient x) {
    qxwebJNI.PatientVector_doAdd__SWIG_1(swigCPtr, this, index, Patient.getCPtr(x), x);
  }

  public Patient get(int index) {
    return doGet(index);
  }

  public Patient remove(int index) {
    modCount++;
    return doRemove(index);
  }

  /**
   * Replacing an element is not a structural change, so modCount is left alone.
   */
  public Patient set(int index, Patient e) {
    return doSet(index, e);
  }

  public boolean add(Patient e) {
    modCount++;
    doAdd(e);
    return true;
  }

  /**
   * Starts empty and appends each element in order through add. For example, an array of two
   * patients gives size 2 and raises modCount twice.
   */
  public PatientVector(Patient[] initialElements) {
    this();
    for (Patient element : initialElements) {
      add(element);
    }
  }

  public void add(int index, Patient e) {
    modCount++;
    doAdd(index, e);
  }

  public PatientVector(Iterable<Patient> initialElements) {
    this();
    for (Patient element : initialElements) {
      add(element);
    }
  }

  public PatientVector() {
    this(qxwebJNI.new_PatientVector__SWIG_0(), true);
  }

  public PatientVector(PatientVector other) {
    this(qxwebJNI.new_PatientVector__SWIG_1(PatientVector.getCPtr(other), other), true);
  }

  public PatientVector(int count, Patient value) {
    this(qxwebJNI.new_PatientVector__SWIG_2(count, Patient.getCPtr(value), value), true);
  }

}
