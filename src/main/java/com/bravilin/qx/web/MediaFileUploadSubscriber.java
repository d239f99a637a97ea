/*
 * Wraps a native subscriber that Java code can subclass. The constructor connects this object as a
 * director, so native calls to onMediaFileUploadEvent can reach a Java override.
 * swigReleaseOwnership and swigTakeOwnership move ownership in either direction and update both
 * the Java flag and the native side. Event lists the three kinds of change that are passed along
 * with an upload id.
 */
package com.bravilin.qx.web;

public class MediaFileUploadSubscriber {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected MediaFileUploadSubscriber(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MediaFileUploadSubscriber obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFileUploadSubscriber(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * On the base class this forwards to the native implementation with the event's int value and
   * the id; a null event throws NullPointerException.
   */
  public void onMediaFileUploadEvent(Event event, int mediaFileUploadId) {
    qxwebJNI.MediaFileUploadSubscriber_onMediaFileUploadEvent(swigCPtr, this, event.swigValue(), mediaFileUploadId);
  }

  /**
   * Clears ownership first, so delete only drops the address and frees no native memory.
   */
  protected void swigDirectorDisconnect() {
    swigCMemOwn = false;
    delete();
  }

  /**
   * Hands the native object's lifetime to the native side, so a later delete or finalize will not
   * free it.
   */
  public void swigReleaseOwnership() {
    swigCMemOwn = false;
    qxwebJNI.MediaFileUploadSubscriber_change_ownership(this, swigCPtr, false);
  }

  public void swigTakeOwnership() {
    swigCMemOwn = true;
    qxwebJNI.MediaFileUploadSubscriber_change_ownership(this, swigCPtr, true);
  }

  /**
   * The connect call runs after this(...) has stored the address, because it takes that address as
   * an argument.
   */
  public MediaFileUploadSubscriber() {
    this(qxwebJNI.new_MediaFileUploadSubscriber(), true);
    qxwebJNI.MediaFileUploadSubscriber_director_connect(this, swigCPtr, true, true);
  }

  public static final class Event {
    public final static Event CreatedMediaFileUploadEvent = new Event("CreatedMediaFileUploadEvent");
    public final static Event UpdatedMediaFileUploadEvent = new Event("UpdatedMediaFileUploadEvent");
    public final static Event DeletedMediaFileUploadEvent = new Event("DeletedMediaFileUploadEvent");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * With the values 0 to 2, the index check matches directly; for example, 1 returns
     * UpdatedMediaFileUploadEvent. Any other value, such as 5 or -1, fails the scan and throws.
     */
    public static Event swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Event.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private Event(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    @SuppressWarnings("unused")
    private Event(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    @SuppressWarnings("unused")
    private Event(String swigName, Event swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static Event[] swigValues = { CreatedMediaFileUploadEvent, UpdatedMediaFileUploadEvent, DeletedMediaFileUploadEvent };
    /**
     * This runs after the constants are built, so they counted up from the field's default of zero
     * and got 0, 1 and 2.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
