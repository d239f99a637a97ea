/*
 * Java handle to a native data-access object for multiparty records. The static selectOneByQliqId
 * looks up one record and returns it as an owned Multiparty, so it needs no MultipartyDao
 * instance. Column numbers the record's columns 0 to 2 in declaration order, the integers native
 * code uses.
 */
package com.bravilin.qx.web;

public class MultipartyDao {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected MultipartyDao(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(MultipartyDao obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  public static Multiparty selectOneByQliqId(String qliqId) {
    // No check for a 0 address is made here; the returned wrapper owns whatever native object came
    // back.
    return new Multiparty(qxwebJNI.MultipartyDao_selectOneByQliqId(qliqId), true);
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        qxwebJNI.delete_MultipartyDao(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  protected void finalize() {
    delete();
  }

  /**
   * QliqIdColumn is 0, NameColumn is 1 and ParticipantsColumn is 2, because each constant takes
   * the next swigNext value.
   */
  public final static class Column {
    public final static Column QliqIdColumn = new Column("QliqIdColumn");
    public final static Column NameColumn = new Column("NameColumn");
    public final static Column ParticipantsColumn = new Column("ParticipantsColumn");

    public final int swigValue() {
      return swigValue;
    }

    public String toString() {
      return swigName;
    }

    public static Column swigToEnum(int swigValue) {
      // Values 0 to 2 resolve by direct index; anything else falls through to the search and then
      // throws IllegalArgumentException.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + Column.class + " with value " + swigValue);
    }

    private Column(String swigName) {
      this.swigName = swigName;
      this.swigValue = swigNext++;
    }

    private Column(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }

    private Column(String swigName, Column swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }

    private final int swigValue;
    private final String swigName;
    /**
     * Built after the three constants, so it holds them in order; static fields initialize
     * textually, so swigNext is reset to 0 only afterwards.
     */
    private static Column[] swigValues = { QliqIdColumn, NameColumn, ParticipantsColumn };
    private static int swigNext = 0;
  }

  public MultipartyDao() {
    this(qxwebJNI.new_MultipartyDao(), true);
  }

}
