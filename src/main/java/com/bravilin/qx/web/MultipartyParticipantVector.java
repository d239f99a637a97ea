/*
 * Presents a native vector of Multiparty.Participant as a java.util List. The public List methods
 * inherited from AbstractList route to private do* helpers, which call native code with this
 * vector's address. Structural changes bump modCount, so iterators and sublists from AbstractList
 * fail fast if the vector changes under them. The wrappers that come back differ in ownership: get
 * returns a non-owned view, while remove and set return owned objects.
 */
package com.bravilin.qx.web;

import java.util.AbstractList;
import java.util.RandomAccess;

public class MultipartyParticipantVector extends AbstractList<Multiparty.Participant> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MultipartyParticipantVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MultipartyParticipantVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Capacity and reserve use long sizes, while size and indexes use int as the List interface
   * requires.
   */
  public long capacity() {
    return qxwebJNI.MultipartyParticipantVector_capacity(swigCPtr, this);
  }

  public void clear() {
    qxwebJNI.MultipartyParticipantVector_clear(swigCPtr, this);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MultipartyParticipantVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.MultipartyParticipantVector_isEmpty(swigCPtr, this);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    // Counts as one structural change, so open iterators throw ConcurrentModificationException on
    // their next step.
    modCount++;
    doRemoveRange(fromIndex, toIndex);
  }

  public void reserve(long n) {
    qxwebJNI.MultipartyParticipantVector_reserve(swigCPtr, this, n);
  }

  public int size() {
    return doSize() ;
  }

  public Multiparty.Participant get(int index) {
    return doGet(index) ;
  }

  public Multiparty.Participant remove(int index) {
    modCount++;
    return doRemove(index) ;
  }

  public Multiparty.Participant set(int index, Multiparty.Participant element) {
    // set leaves modCount alone because replacing an element does not change the size.
    return doSet(index, element) ;
  }

  public boolean add(Multiparty.Participant element) {
    modCount++;
    doAdd(element) ;
    // Always returns true, which is what the Collection contract requires of a list that accepts
    // the element.
    return true ;
  }

  public void add(int index, Multiparty.Participant element) {
    modCount++;
    doAdd(index, element) ;
  }

  public MultipartyParticipantVector() {
    this(qxwebJNI.new_MultipartyParticipantVector__SWIG_0(), true);
  }

  public MultipartyParticipantVector(MultipartyParticipantVector other) {
    this(qxwebJNI.new_MultipartyParticipantVector__SWIG_1(getCPtr(other), other), true);
  }

  public MultipartyParticipantVector(int size, Multiparty.Participant value) {
    // Creates size copies of value natively; a null value passes address 0.
    this(qxwebJNI.new_MultipartyParticipantVector__SWIG_2(size, Multiparty.Participant.getCPtr(value), value), true);
  }

  public MultipartyParticipantVector(Multiparty.Participant[] initialElements) {
    // Starts empty, then adds each element in order; a null array throws NullPointerException
    // before any add.
    this();
    for (Multiparty.Participant element : initialElements) {
      add(element);
    }
  }

  public MultipartyParticipantVector(Iterable<Multiparty.Participant> initialElements) {
    this();
    for (Multiparty.Participant element : initialElements) {
      add(element);
    }
  }

  private int doSize() {
    return qxwebJNI.MultipartyParticipantVector_doSize(swigCPtr, this);
  }

  private void doAdd(Multiparty.Participant element) {
    qxwebJNI.MultipartyParticipantVector_doAdd__SWIG_0(swigCPtr, this, Multiparty.Participant.getCPtr(element), element);
  }

  private void doAdd(int index, Multiparty.Participant element) {
    qxwebJNI.MultipartyParticipantVector_doAdd__SWIG_1(swigCPtr, this, index, Multiparty.Participant.getCPtr(element), element);
  }

  private Multiparty.Participant doRemove(int index) {
    // The removed element comes back owned, so Java frees it on delete or finalize.
    return new Multiparty.Participant(qxwebJNI.MultipartyParticipantVector_doRemove(swigCPtr, this, index), true);
  }

  private Multiparty.Participant doGet(int index) {
    // Wrapped with ownership false, so deleting the returned participant never frees native
    // memory.
    return new Multiparty.Participant(qxwebJNI.MultipartyParticipantVector_doGet(swigCPtr, this, index), false);
  }

  private Multiparty.Participant doSet(int index, Multiparty.Participant element) {
    // The returned participant is wrapped as owned.
    return new Multiparty.Participant(qxwebJNI.MultipartyParticipantVector_doSet(swigCPtr, this, index, Multiparty.Participant.getCPtr(element), element), true);
  }

  private void doRemoveRange(int fromIndex, int toIndex) {
    qxwebJNI.MultipartyParticipantVector_doRemoveRange(swigCPtr, this, fromIndex, toIndex);
  }

}
