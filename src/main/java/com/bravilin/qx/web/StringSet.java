/*
 * Exposes a set of strings held behind a long handle as a java.util.Set, forwarding every query
 * and mutation to a static qxwebJNI call along with that handle. Iteration walks two handle-backed
 * cursors, one from begin and one from end, until they compare equal. The handle and the ownership
 * flag are the shared state: delete releases the underlying object at most once, and only when
 * owned, then zeroes the handle. The public constructors allocate through qxwebJNI and mark the
 * wrapper as owner.
 */
package com.bravilin.qx.web;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.NoSuchElementException;

public class StringSet extends AbstractSet<String> {
  private transient long swigCPtr;

  /**
   * When true, delete releases the underlying object; when false, the wrapper only views storage
   * that something else frees.
   */
  protected transient boolean swigCMemOwn;

  protected StringSet(long cPtr, boolean cMemoryOwn) {
    this.swigCMemOwn = cMemoryOwn;
    this.swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, so callers can pass a nullable argument straight through as a
   * handle.
   */
  protected static long getCPtr(StringSet obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Cursor into the underlying set; begin and end create it as owner, so each cursor is released
   * by its own delete or finalize.
   */
  protected static class Iterator {
    private transient long swigCPtr;

    protected transient boolean swigCMemOwn;

    protected Iterator(long cPtr, boolean cMemoryOwn) {
      this.swigCMemOwn = cMemoryOwn;
      this.swigCPtr = cPtr;
    }

    protected static long getCPtr(Iterator obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    protected void finalize() {
      delete();
    }

    /**
     * The flag is cleared before releasing, so a second call, such as the one from finalize,
     * releases nothing twice; the handle is zeroed whether owned or not.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_StringSet_Iterator(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    private String derefUnchecked() {
      return qxwebJNI.StringSet_Iterator_derefUnchecked(swigCPtr, this);
    }

    private void incrementUnchecked() {
      qxwebJNI.StringSet_Iterator_incrementUnchecked(swigCPtr, this);
    }

    /**
     * Compares this cursor with b by handle; hasNext in the anonymous iterator uses it against the
     * end cursor.
     */
    private boolean isNot(Iterator b) {
      return qxwebJNI.StringSet_Iterator_isNot(swigCPtr, this, Iterator.getCPtr(b), b);
    }

  }

  /**
   * Starts from an empty set and adds elements one at a time, so duplicates in the collection
   * collapse.
   */
  public StringSet(Collection<? extends String> initialElements) {
    this();
    this.addAll(initialElements);
  }

  private Iterator begin() {
    return new Iterator(qxwebJNI.StringSet_begin(swigCPtr, this), true);
  }

  private boolean containsImpl(String x) {
    return qxwebJNI.StringSet_containsImpl(swigCPtr, this, x);
  }

  private Iterator end() {
    return new Iterator(qxwebJNI.StringSet_end(swigCPtr, this), true);
  }

  private boolean hasNextImpl(Iterator i) {
    return qxwebJNI.StringSet_hasNextImpl(swigCPtr, this, Iterator.getCPtr(i), i);
  }

  private boolean removeImpl(String x) {
    return qxwebJNI.StringSet_removeImpl(swigCPtr, this, x);
  }

  private int sizeImpl() {
    return qxwebJNI.StringSet_sizeImpl(swigCPtr, this);
  }

  /**
   * ORs every add result, so it returns true if at least one element was new; adding ["a","a"] to
   * an empty set returns true, and adding ["a"] again returns false.
   */
  public boolean addAll(Collection<? extends String> c) {
    boolean modified = false;
    for (String e : c)
      modified |= this.add(e);
    return modified;
  }

  public void clear() {
    qxwebJNI.StringSet_clear(swigCPtr, this);
  }

  /**
   * Non-String arguments, null included, return false without reaching qxwebJNI.
   */
  public boolean contains(Object x) {
    if (!(x instanceof String))
      return false;
    return containsImpl((String) x);
  }

  public boolean containsAll(Collection<?> c) {
    for (Object e : c) {
      if (!contains(e))
        return false;
    }
    return true;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_StringSet(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  public boolean isEmpty() {
    return qxwebJNI.StringSet_isEmpty(swigCPtr, this);
  }

  /**
   * Both cursors are captured once, in init; next reads the current element and then advances,
   * throwing NoSuchElementException once the cursor equals end. remove is not overridden, so the
   * default Iterator.remove throws UnsupportedOperationException.
   */
  public java.util.Iterator<String> iterator() {
    return new java.util.Iterator<String>() {
      private java.util.Iterator<String> init() {
        this.curr = StringSet.this.begin();
        this.end = StringSet.this.end();
        return this;
      }

      public boolean hasNext() {
        return this.curr.isNot(this.end);
      }

      public String next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        String e = this.curr.derefUnchecked();
        this.curr.incrementUnchecked();
        return e;
      }

      private com.bravilin.qx.web.StringSet.Iterator curr;

      private com.bravilin.qx.web.StringSet.Iterator end;
    }.init();
  }

  public boolean remove(Object x) {
    if (!(x instanceof String))
      return false;
    return removeImpl((String) x);
  }

  /**
   * True if any element of c was present and removed.
   */
  public boolean removeAll(Collection<?> c) {
    boolean modified = false;
    for (Object e : c)
      modified |= this.remove(e);
    return modified;
  }

  public int size() {
    return sizeImpl();
  }

  public boolean add(String x) {
    return qxwebJNI.StringSet_add(swigCPtr, this, x);
  }

  public StringSet() {
    this(qxwebJNI.new_StringSet__SWIG_0(), true);
  }

  /**
   * Passes other's handle, or 0 when other is null.
   */
  public StringSet(StringSet other) {
    this(qxwebJNI.new_StringSet__SWIG_1(getCPtr(other), other), true);
  }

}
