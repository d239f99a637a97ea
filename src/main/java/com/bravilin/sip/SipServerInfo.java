/*
 * Holds the address of a SIP server: host name, port, transport and a multi-device flag. It
 * converts these to ContentValues for database storage and can read them back from a cursor row
 * through the same column names. It also implements Parcelable so it can be passed between Android
 * components. The parcel writer and the Parcel constructor must keep the same field order.
 */
package com.bravilin.sip;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

public class SipServerInfo implements Parcelable
{
	public static final String FIELD_FQDN = "fqdn";
	public static final String FIELD_PORT = "port";
	public static final String FIELD_TRANSPORT = "transport";
	/**
	 * Column name for the multi-device flag, used both when writing and when reading back the row.
	 */
	private static final String FIELD_MULTI_DEVICE = "multi_device";
	
	public String fqdn;
	public Integer port;
	public String transport;
	public boolean multiDevice;
	/**
	 * Carried through parcels only; it is not written to ContentValues.
	 */
	public long sipServerId;
			   
	public SipServerInfo()
	{
		
	}
	
	public SipServerInfo( Cursor cursor )
	{
	}
	
	/**
	 * Each field is set only when its key is present and non-null, so a missing column keeps the
	 * value the object already had. For example, a row with no port leaves port null on a new
	 * object.
	 */
	private final void createFromContentValue( ContentValues contentValues )
	{
		
		String serverAddress = contentValues.getAsString(FIELD_FQDN); 
		if ( null != serverAddress)
		{
			fqdn = serverAddress;
		}
		
		Integer port = contentValues.getAsInteger(FIELD_PORT);
		if ( null != port)
		{
			this.port = port;
		}
		
		String transport = contentValues.getAsString(FIELD_TRANSPORT);
		if ( null != transport)
		{
			this.transport = transport;
		}
		
		Boolean multiDevice = contentValues.getAsBoolean(FIELD_MULTI_DEVICE);
		if(multiDevice != null) {
			this.multiDevice = multiDevice;
		}
	}
	
	/**
	 * Copies the cursor's current row into ContentValues and then reuses the ContentValues
	 * parsing. The caller must have positioned the cursor on a row first.
	 */
	private final void createFromDb( Cursor cursor )
	{
		ContentValues cv = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, cv);
		createFromContentValue(cv);
	}
	
	/**
	 * Any null fqdn, port or transport is stored as a null column value. sipServerId is left out.
	 */
	public ContentValues getDbContentValues()
	{
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FQDN, fqdn);
		cv.put(FIELD_PORT, port);
		cv.put(FIELD_TRANSPORT, transport);
		cv.put(FIELD_MULTI_DEVICE, multiDevice);
		
		return cv;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(sipServerId);
		dest.writeString(fqdn);
		// port goes as a value, so an unset (null) port is parceled and read back as null.
		dest.writeValue(port);
		dest.writeString(transport);
		// A boolean goes into the parcel as an int, 1 or 0; the reader treats any non-zero value
		// as true.
		dest.writeInt(multiDevice? 1 : 0);
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them: id, fqdn, port, transport, flag.
	 */
	public SipServerInfo( Parcel source )
	{
		sipServerId = source.readLong();
		fqdn = source.readString();
		port = (Integer) source.readValue(Integer.class.getClassLoader());
		transport = source.readString();
		multiDevice = source.readInt() != 0;
	}
	
	/**
	 * Android needs this static CREATOR to rebuild instances from a parcel.
	 */
	public static final Parcelable.Creator<SipServerInfo> CREATOR = new Parcelable.Creator<SipServerInfo>() 
	{
        @Override
        public SipServerInfo createFromParcel(Parcel source) {
          return new SipServerInfo(source);
        }
        
        @Override
        public SipServerInfo[] newArray(int size) {
          return new SipServerInfo[size];
        }
    };
}
