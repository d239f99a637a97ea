/*
 * Sync metadata attached to a record: a UUID, an author, a sequence number, a version and a
 * revision string. createNew stamps new records, setRevisionDirty marks local edits, and toJson
 * writes the fields for transmission. Both createNew and setRevisionDirty read the author from one
 * static default that is shared across all instances.
 */
package com.bravilin.models.qliqconnect;

import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MetaData {
	public String uuid;
	public String author;
	public int seq;
	public int version;
	public String rev;

	public boolean isRevisionDirty;

	/**
	 * A new record gets a random UUID, seq 1 and version 0. Its author is the current static
	 * default, which stays an empty string until setDefaultAuthor is called.
	 */
	public static MetaData createNew() {
		MetaData result = new MetaData();
		result.uuid = generateUuid();
		result.seq = 1;
		result.author = defaultAuthor();
		result.version = 0;

		return result;
	}

	private static String defaultAuthor = "";

	public static String defaultAuthor() {
		return defaultAuthor;
	}

	private static int uuidSeq = 0;

	public static String generateUuid() {
		return UUID.randomUUID().toString();
	}

	private static String uuidToString( byte[] inp )
	{
		char res[] = new char[2*12];
		char chars[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

		for( int i = 0; i < 12; ++i )
		{
			res[2*i] = chars[(inp[i] & 0xF0) >> 4];
			res[2*i+1] = chars[inp[i] & 0x0F];
		}

		return new String(res);
	}

	private static final byte[] stringToByteArray4( String inp ) {
		String temp = inp;
		while( temp.length() < 4 ) {
			temp += " ";
		}
		return new byte[] { (byte)(temp.charAt(0)),
				(byte)(temp.charAt(1)),
				(byte)(temp.charAt(2)),
				(byte)(temp.charAt(3))
		};
	}

	private static final byte[] intToByteArray( int inp ) {
		return new byte[] { (byte)(inp >>>24), (byte)(inp >>> 16), (byte)(inp >>> 8), (byte)(inp) };
	}

	private static final byte[] shortToByteArray( short inp ) {
		return new byte[] { (byte)(inp >>> 8), (byte)(inp) };
	}

	private static byte[] swap_endian16( byte[] inp ) {
		return inp;
	}

	private static byte[] swap_endian32( byte[] inp ) {
		return inp;
	}

	/**
	 * Although this is an instance method, it changes the static default for every later createNew
	 * or setRevisionDirty(true) call.
	 */
	public void setDefaultAuthor(String da) {
		defaultAuthor = da;
	}

	/**
	 * Marking the record dirty also re-stamps the author with the current default. Clearing the
	 * mark leaves the author unchanged.
	 */
	public void setRevisionDirty(boolean value) {
		if (value) {
			author = defaultAuthor();
		}
		isRevisionDirty = value;
	}

	/**
	 * rev is written only when it is non-empty, and version only when it is positive, so a new
	 * record yields just uuid, author and seq. Returns null if JSON building fails.
	 */
	public JSONObject toJson() {
		try {
			JSONObject res = new JSONObject();
			res.put("uuid", uuid);
			res.put("author", author);
			res.put("seq", seq);
			if (!TextUtils.isEmpty(rev)) {
				res.put("rev", rev);
			}
			if (version > 0) {
				res.put("version", version);
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
