package com.bravilin.sip;

import java.util.Calendar;

/**
 * Plain holder for one chat message. The FIELD_* names are string keys only; nothing here reads or
 * writes them.
 */
public class ChatInfo
{
	public static String FIELD_ID				= "id";
	public static String FIELD_CONTACT			= "contact";
	public static String FIELD_DATE				= "date";
	public static String FIELD_FROM				= "sender";
	public static String FIELD_FROM_FULL		= "full_sender";
	public static String FIELD_TO				= "receiver";
	public static String FIELD_BODY				= "body";
	public static String FIELD_READ				= "read";
	public static String FIELD_STATUS			= "status";
	public static String FIELD_TYPE				= "type";
	public static String FIELD_MIME_TYPE		= "mime_type";

	/**
	 * Values meant for aType; this class never checks that the value is one of them.
	 */
	public final static int MESSAGE_TYPE_INBOX = 1;
	public final static int MESSAGE_TYPE_SENT = 2;
	
	private String from;
	private String to;
	private String full_from;
	private String contact;
	
	private int type;
	
	public String message;
	private long date;
	
	public boolean inbound;
	public boolean unread;
	
	public Calendar timestamp;
	
	/**
	 * aForm is stored as the sender id and aFullFrom as the display name returned by
	 * getDisplayName().
	 */
	public ChatInfo( final String aForm,
					 final String aTo,
					 final String aContact,
					 final String aBody,
					 final long aDate,
					 final int aType,
					 final String aFullFrom )
	{
		super();
		
		this.from			= aForm;
		this.to				= aTo;
		this.contact		= aContact;
		this.message		= aBody;
		this.date			= aDate;
		this.type			= aType;
		this.full_from		= aFullFrom;
		// Every new instance starts unread; only a caller can clear it.
		this.unread			= true;
	}
	
	/**
	 * Getter of the body of the ChatInfo
	 * @return  {@link String}
	 */
	public String getBody()
	{
		return this.message;
	}

	/**
	 * Returns the display name that was used as from
	 * @return  {@link String}
	 */
	public String getDisplayName()
	{
		return this.full_from;
	}
		
	/**
	 * Returns the original qliqid that was used as sender
	 * @return {@link String} 
	 */
	public String getFrom()
	{
		return this.from;
	}
	
}
