/*
 * Turns a conversation, described by a ConversationMessageList, into RTF through native code,
 * either returning the text or writing it to a file path and returning a boolean.
 * ConversationMessageList is itself a native-backed record holding a conversation uuid and a
 * StringVector of message uuids. Like the outer class, it is read and written through qxwebJNI.
 */
package com.bravilin.qx.web;

public class ExportConversation {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected ExportConversation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(ExportConversation obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static String toRtf(ExportConversation.ConversationMessageList conversationOrMessages) {
    // A null list is sent as address 0 by ConversationMessageList.getCPtr.
    return qxwebJNI.ExportConversation_toRtf__SWIG_0(ExportConversation.ConversationMessageList.getCPtr(conversationOrMessages), conversationOrMessages);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_ExportConversation(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  protected void finalize() {
    delete();
  }

  public static boolean toRtf(ExportConversation.ConversationMessageList conversationOrMessages, String filePath) {
    // Takes the same input as the String overload; the file path goes to native code unchanged and
    // the native result is returned as is.
    return qxwebJNI.ExportConversation_toRtf__SWIG_1(ExportConversation.ConversationMessageList.getCPtr(conversationOrMessages), conversationOrMessages, filePath);
  }

  public ExportConversation() {
    this(qxwebJNI.new_ExportConversation(), true);
  }


  public static class ConversationMessageList {
    protected transient boolean swigCMemOwn;
    private transient long swigCPtr;

    protected ConversationMessageList(long cPtr, boolean cMemoryOwn) {
      swigCMemOwn = cMemoryOwn;
      swigCPtr = cPtr;
    }

    protected static long getCPtr(ExportConversation.ConversationMessageList obj) {
      return (obj == null) ? 0 : obj.swigCPtr;
    }

    /**
     * Frees the native list only when this wrapper owns it, then zeroes the address so later calls
     * do nothing.
     */
    public synchronized void delete() {
      if (swigCPtr != 0) {
        if (swigCMemOwn) {
          swigCMemOwn = false;
          qxwebJNI.delete_ExportConversation_ConversationMessageList(swigCPtr);
        }
        swigCPtr = 0;
      }
    }

    @Override
    protected void finalize() {
      delete();
    }

    public String getConversationUuid() {
      return qxwebJNI.ExportConversation_ConversationMessageList_conversationUuid_get(swigCPtr, this);
    }

    public StringVector getMessageUuids() {
      long cPtr = qxwebJNI.ExportConversation_ConversationMessageList_messageUuids_get(swigCPtr, this);
      // Null for address 0; otherwise the StringVector wrapper is built with its ownership flag
      // false.
      return (cPtr == 0) ? null : new StringVector(cPtr, false);
    }

    public void setConversationUuid(String value) {
      qxwebJNI.ExportConversation_ConversationMessageList_conversationUuid_set(swigCPtr, this, value);
    }

    public void setMessageUuids(StringVector value) {
      qxwebJNI.ExportConversation_ConversationMessageList_messageUuids_set(swigCPtr, this, StringVector.getCPtr(value), value);
    }

    public ConversationMessageList() {
      this(qxwebJNI.new_ExportConversation_ConversationMessageList(), true);
    }
  }

}
