/*
 * Stores Device records in the device table with uuid as the lookup key. saveDevice checks for a
 * row with the device's uuid, then inserts or updates in a separate call, with no transaction
 * around the pair. getDevicesForUser lists every device stored for one qliq_id.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.models.qliqconnect.Device;

import java.util.ArrayList;
import java.util.List;

public class DeviceDAO {
	private static final String TAG = DeviceDAO.class.getSimpleName();

	private static final String DB_TABLE_DEVICE = "device";
	private static final String COLUMN_NAME_UUID = "uuid";
	private static final String COLUMN_NAME_QLIQ_ID = "qliq_id";
	private static final String COLUMN_NAME_PLATFORM = "platform";
	private static final String COLUMN_NAME_PUBLIC_KEY = "public_key";

	private static final String[] allColumns = {	
		COLUMN_NAME_UUID,
		COLUMN_NAME_QLIQ_ID,
		COLUMN_NAME_PLATFORM,
		COLUMN_NAME_PUBLIC_KEY,
		};

	private static boolean createDevice(final Device device) {
        ContentValues values = deviceToArgs(device);
		// insert returns -1 on failure, so any row id above it counts as success.
		return DbUtil.getWritableDatabase().insert(DB_TABLE_DEVICE, null, values) > -1;
	}

	private static Device cursorToUser(final Cursor cursor) {
		final Device user = new Device();
		// Columns are looked up by name, so the cursor must include all four, or
		// getColumnIndexOrThrow throws.
		user.qliqId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_QLIQ_ID));
		user.uuid = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_UUID));
		user.platform = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_PLATFORM));
		user.publicKey = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME_PUBLIC_KEY));
		return user;
	}

    public static ContentValues deviceToArgs(final Device user) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_UUID, user.uuid);
        values.put(COLUMN_NAME_QLIQ_ID, user.qliqId);
        values.put(COLUMN_NAME_PLATFORM, user.platform);
        values.put(COLUMN_NAME_PUBLIC_KEY, user.publicKey);
        return values;
    }

    private static boolean isDevice(final Device device){
		String sql = "SELECT " + COLUMN_NAME_UUID + " FROM " + DB_TABLE_DEVICE + " WHERE " + COLUMN_NAME_UUID + " = ?";
		// DbUtil.exists reports a failed lookup as false, which sends saveDevice down the insert
		// path.
		return DbUtil.exists(sql, device.uuid);
	}
	
	/**
	 * Inserts the device, or updates it if a device with the same uuid exists.
	 * 
	 * @param device device to save
	 * @return true on success
	 */
	public static boolean saveDevice(final Device device){
        return !isDevice(device) ? createDevice(device) : updateDevice(device);
    }

	public static boolean updateDevice(final Device device) {
		
		final ContentValues values = deviceToArgs(device);
		// True only if at least one row with this uuid was changed.
		return DbUtil.getWritableDatabase().update(DB_TABLE_DEVICE, values, COLUMN_NAME_UUID + " = ?", new String[]{device.uuid}) > 0;
	}

	public List<Device> getDevicesForUser(final String qliqId) {
		ArrayList<Device> devices = new ArrayList<Device>();
		try {
			// Returns null on any RuntimeException, but an empty list when the user has no
			// devices, since isAfterLast is already true after moveToFirst on an empty cursor.
			final Cursor cursor = DbUtil.getWritableDatabase().query(DB_TABLE_DEVICE, allColumns, COLUMN_NAME_QLIQ_ID + "=?", new String[]{qliqId},
					null, null, null);
	
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				final Device device = cursorToUser(cursor);
				devices.add(device);
				cursor.moveToNext();
			}
	
			cursor.close();
		} catch (RuntimeException e) {
			return null;
		}
		return devices;
	}
}
