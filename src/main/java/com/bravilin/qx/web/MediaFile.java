/*
 * Wraps one media-file record that sits behind the handle in swigCPtr. Every getter, setter and
 * query passes that handle, plus this object, to a matching qxwebJNI call, so no field data lives
 * in Java. Ownership decides cleanup: a wrapper made by the public constructor owns its record and
 * releases it through delete(), whether that is called directly or from finalize(). Status takes
 * its values from qxwebJNI, while FileType, Direction and MediaType number their constants from 0
 * in declaration order, and each of the four nested types maps ints back to constants through
 * swigToEnum.
 */
package com.bravilin.qx.web;

public class MediaFile {
  /**
   * Handle to the wrapped record; 0 means none, either because it was never set or because
   * delete() cleared it. Transient, so Java serialization leaves it out.
   */
  private transient long swigCPtr;
  /**
   * True when this wrapper must release the record. Only delete() acts on it, and clearing it lets
   * the handle be dropped without a release.
   */
  protected transient boolean swigCMemOwn;

  /**
   * Adopts an existing handle; cMemoryOwn chooses whether delete() will later release it, as
   * MediaFileDao.selectOneWithId does with true.
   */
  protected MediaFile(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers in the package turn a possibly null MediaFile into a handle, giving 0 for
   * null.
   */
  protected static long getCPtr(MediaFile obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Releases an owned record when the wrapper is garbage-collected without an explicit delete();
   * when this happens depends on the collector.
   */
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and repeatable: the first call releases an owned record and zeroes the handle,
   * and later calls see 0 and do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MediaFile(swigCPtr);
      }
      // Zeroed for owned and unowned wrappers alike, so a non-owning wrapper just forgets the
      // handle and leaves the record to whoever owns it.
      swigCPtr = 0;
    }
  }

  /**
   * Creates a fresh record through qxwebJNI and takes ownership, so this wrapper is responsible
   * for releasing it.
   */
  public MediaFile() {
    this(qxwebJNI.new_MediaFile(), true);
  }

  /**
   * Each accessor reads or writes one field of the wrapped record through its own qxwebJNI call.
   */
  public String getFileName() {
    return qxwebJNI.MediaFile_fileName_get(swigCPtr, this);
  }

  public long getSize() {
    return qxwebJNI.MediaFile_size_get(swigCPtr, this);
  }

  public String getMime() {
    return qxwebJNI.MediaFile_mime_get(swigCPtr, this);
  }

  public String getEncryptedFilePath() {
    return qxwebJNI.MediaFile_encryptedFilePath_get(swigCPtr, this);
  }

  public String getOriginalFilePath() {
    return qxwebJNI.MediaFile_originalFilePath_get(swigCPtr, this);
  }

  public String getDecryptedFilePath() {
    return qxwebJNI.MediaFile_decryptedFilePath_get(swigCPtr, this);
  }

  public String getEncryptionMethod() {
    return qxwebJNI.MediaFile_encryptionMethod_get(swigCPtr, this);
  }

  public String getUrl() {
    return qxwebJNI.MediaFile_url_get(swigCPtr, this);
  }

  public String getThumbnail() {
    return qxwebJNI.MediaFile_thumbnail_get(swigCPtr, this);
  }

  public String getKey() {
    return qxwebJNI.MediaFile_key_get(swigCPtr, this);
  }

  public String getChecksum() {
    return qxwebJNI.MediaFile_checksum_get(swigCPtr, this);
  }

  public String getPublicKeyMd5() {
    return qxwebJNI.MediaFile_publicKeyMd5_get(swigCPtr, this);
  }

  public String getEncryptedKey() {
    return qxwebJNI.MediaFile_encryptedKey_get(swigCPtr, this);
  }

  /**
   * The stored int is mapped back through Status.swigToEnum, which throws IllegalArgumentException
   * if it matches no constant.
   */
  public Status getStatus() {
    return Status.swigToEnum(qxwebJNI.MediaFile_status_get(swigCPtr, this));
  }

  public void setFileName(String value) {
    qxwebJNI.MediaFile_fileName_set(swigCPtr, this, value);
  }

  public void setSize(long value) {
    qxwebJNI.MediaFile_size_set(swigCPtr, this, value);
  }

  public void setMime(String value) {
    qxwebJNI.MediaFile_mime_set(swigCPtr, this, value);
  }

  public void setEncryptedFilePath(String value) {
    qxwebJNI.MediaFile_encryptedFilePath_set(swigCPtr, this, value);
  }

  public void setOriginalFilePath(String value) {
    qxwebJNI.MediaFile_originalFilePath_set(swigCPtr, this, value);
  }

  public void setDecryptedFilePath(String value) {
    qxwebJNI.MediaFile_decryptedFilePath_set(swigCPtr, this, value);
  }

  public void setEncryptionMethod(String value) {
    qxwebJNI.MediaFile_encryptionMethod_set(swigCPtr, this, value);
  }

  public void setUrl(String value) {
    qxwebJNI.MediaFile_url_set(swigCPtr, this, value);
  }

  public void setThumbnail(String value) {
    qxwebJNI.MediaFile_thumbnail_set(swigCPtr, this, value);
  }

  public void setKey(String value) {
    qxwebJNI.MediaFile_key_set(swigCPtr, this, value);
  }

  public void setChecksum(String value) {
    qxwebJNI.MediaFile_checksum_set(swigCPtr, this, value);
  }

  public void setPublicKeyMd5(String value) {
    qxwebJNI.MediaFile_publicKeyMd5_set(swigCPtr, this, value);
  }

  public void setEncryptedKey(String value) {
    qxwebJNI.MediaFile_encryptedKey_set(swigCPtr, this, value);
  }

  /**
   * value must not be null, because its swigValue() is read before the call.
   */
  public void setStatus(Status value) {
    qxwebJNI.MediaFile_status_set(swigCPtr, this, value.swigValue());
  }

  /**
   * These queries return whatever qxwebJNI reports for the record; no Java-side state affects
   * them.
   */
  public boolean isEmpty() {
    return qxwebJNI.MediaFile_isEmpty(swigCPtr, this);
  }

  public boolean isCanDownload() {
    return qxwebJNI.MediaFile_isCanDownload(swigCPtr, this);
  }

  public boolean hasKeyToDecrypt() {
    return qxwebJNI.MediaFile_hasKeyToDecrypt(swigCPtr, this);
  }

  public boolean isCanDecrypt() {
    return qxwebJNI.MediaFile_isCanDecrypt(swigCPtr, this);
  }

  public boolean isCanView() {
    return qxwebJNI.MediaFile_isCanView(swigCPtr, this);
  }

  public String filePathForView() {
    return qxwebJNI.MediaFile_filePathForView(swigCPtr, this);
  }

  public String timestampToUiText() {
    return qxwebJNI.MediaFile_timestampToUiText(swigCPtr, this);
  }

  /**
   * An int id; MediaFileDao.selectOneWithId accepts an int of the same name to look a record up.
   */
  public void setDatabaseId(int value) {
    qxwebJNI.MediaFile_databaseId_set(swigCPtr, this, value);
  }

  public int getDatabaseId() {
    return qxwebJNI.MediaFile_databaseId_get(swigCPtr, this);
  }

  /**
   * Each instance pairs a name with the int that qxwebJNI reports. The constructors are private
   * and only these six fields call them, so constants can be compared by identity.
   */
  public final static class Status {
    /**
     * Each constant's value is fetched from qxwebJNI while the class initializes, so loading
     * Status makes six qxwebJNI calls.
     */
    public final static Status NormalStatus = new Status("NormalStatus", qxwebJNI.MediaFile_NormalStatus_get());
    public final static Status ArchivedStatus = new Status("ArchivedStatus", qxwebJNI.MediaFile_ArchivedStatus_get());
    public final static Status DeletedStatus = new Status("DeletedStatus", qxwebJNI.MediaFile_DeletedStatus_get());
    public final static Status UploadedToQliqStorStatus = new Status("UploadedToQliqStorStatus", qxwebJNI.MediaFile_UploadedToQliqStorStatus_get());
    public final static Status UploadedToEmrStatus = new Status("UploadedToEmrStatus", qxwebJNI.MediaFile_UploadedToEmrStatus_get());
    public final static Status UploadedToFaxStatus = new Status("UploadedToFaxStatus", qxwebJNI.MediaFile_UploadedToFaxStatus_get());

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Tries the fast path first: if swigValue is a valid index and the constant there carries that
     * same value, that constant is returned directly. Otherwise the loop scans every constant and
     * throws if none matches. For Status the fast path only hits when a value equals its position
     * in swigValues.
     */
    public static Status swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Status.class + " with value " + swigValue);
    }

    /**
     * Takes the next number in the sequence; the other three types use this form, so their first
     * constant gets 0 and each later one gets one more.
     */
    private Status(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    /**
     * Pins an explicit value and moves the counter to value+1, so a later constant without a value
     * would follow it.
     */
    private Status(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    /**
     * Makes an alias that carries another constant's value; swigToEnum would return whichever of
     * the two comes first in swigValues.
     */
    private Status(String swigName, Status swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Must follow the constant fields, because static initializers run in textual order; placed
     * earlier, the array would hold nulls.
     */
    private static Status[] swigValues = { NormalStatus, ArchivedStatus, DeletedStatus, UploadedToQliqStorStatus, UploadedToEmrStatus, UploadedToFaxStatus };
    /**
     * Runs after the constants are built, so it only resets the counter and does not change the
     * values already taken.
     */
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * The twelve constants take 0 through 11 in declaration order: Unknown is 0, Pdf is 2 and Video
   * is 11, so swigToEnum(2) returns Pdf from the fast path.
   */
  public final static class FileType {
    public final static FileType Unknown = new FileType("Unknown");
    public final static FileType PlainText = new FileType("PlainText");
    public final static FileType Pdf = new FileType("Pdf");
    public final static FileType Ppt = new FileType("Ppt");
    public final static FileType Excel = new FileType("Excel");
    public final static FileType Rtf = new FileType("Rtf");
    public final static FileType Doc = new FileType("Doc");
    public final static FileType Binary = new FileType("Binary");
    public final static FileType Zip = new FileType("Zip");
    public final static FileType Image = new FileType("Image");
    public final static FileType Audio = new FileType("Audio");
    public final static FileType Video = new FileType("Video");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Every value here equals its index, so any value from 0 to 11 is found without the loop,
     * while anything else, such as 12 or -1, scans and then throws.
     */
    public static FileType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + FileType.class + " with value " + swigValue);
    }

    private FileType(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private FileType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private FileType(String swigName, FileType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    /**
     * Listed in declaration order, so each constant sits at the index equal to its value.
     */
    private static FileType[] swigValues = { Unknown, PlainText, Pdf, Ppt, Excel, Rtf, Doc, Binary, Zip, Image, Audio, Video };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * Two constants: SentDirection is 0 and ReceivedDirection is 1.
   */
  public final static class Direction {
    public final static Direction SentDirection = new Direction("SentDirection");
    public final static Direction ReceivedDirection = new Direction("ReceivedDirection");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * Values 0 and 1 resolve by index; any other int throws IllegalArgumentException after the
     * scan.
     */
    public static Direction swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Direction.class + " with value " + swigValue);
    }

    private Direction(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private Direction(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private Direction(String swigName, Direction swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static Direction[] swigValues = { SentDirection, ReceivedDirection };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

  /**
   * The six constants are numbered 0 to 5 in order, so AllMediaType is 2 and VideoMediaType is 5;
   * inserting or reordering fields changes every later value.
   */
  public final static class MediaType {
    public final static MediaType UnknownMediaType = new MediaType("UnknownMediaType");
    public final static MediaType DocumentMediaType = new MediaType("DocumentMediaType");
    public final static MediaType AllMediaType = new MediaType("AllMediaType");
    public final static MediaType ImageMediaType = new MediaType("ImageMediaType");
    public final static MediaType AudioMediaType = new MediaType("AudioMediaType");
    public final static MediaType VideoMediaType = new MediaType("VideoMediaType");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    /**
     * swigToEnum(3) returns ImageMediaType straight from swigValues[3]; 6 or a negative value ends
     * in IllegalArgumentException.
     */
    public static MediaType swigToEnum(int swigValue) {
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + MediaType.class + " with value " + swigValue);
    }

    private MediaType(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private MediaType(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private MediaType(String swigName, MediaType swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private static MediaType[] swigValues = { UnknownMediaType, DocumentMediaType, AllMediaType, ImageMediaType, AudioMediaType, VideoMediaType };
    private static int swigNext = 0;
    private final int swigValue;
    private final String swigName;
  }

}
