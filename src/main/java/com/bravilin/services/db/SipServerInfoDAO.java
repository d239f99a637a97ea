/*
 * Persists SIP server settings (host name, port, transport and a multi-device flag) in the
 * sip_server_info table and reads them back as SipServerInfo objects. saveSipServerInfo picks
 * insert or update by the record's id. Reads either take the first row or look one up by fqdn.
 * multi_device is stored as 1 or 0, and any non-zero value reads back as true.
 */
package com.bravilin.services.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravilin.sip.SipServerInfo;
import com.bravilin.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SipServerInfoDAO {

    private static final String TAG = SipServerInfoDAO.class.getSimpleName();

    private static final String DB_TABLE_SIP_SERVER_INFO = "sip_server_info";

    // Database fields
    private static final String[] allColumns = {"id", "fqdn", "port", "transport", "multi_device"};


    /**
     * Leaves id out so that the database assigns it, and the new id is not written back to oRec.
     * Any returned id other than -1 counts as success.
     */
    public static boolean createSipServerInfo(SipServerInfo oRec) {
        long retRecId = 0;

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.format(new Date());

        ContentValues values = new ContentValues();
        values.put("fqdn", oRec.fqdn);
        values.put("port", oRec.port);
        values.put("transport", oRec.transport);
        values.put("multi_device", oRec.multiDevice ? 1 : 0);

        final IDbAdapter db = DbUtil.getWritableDatabase();
        retRecId = db.insert(SipServerInfoDAO.DB_TABLE_SIP_SERVER_INFO, null, values);

        return retRecId > -1;
    }

    /**
     * With no ORDER BY, the database decides which row comes first. Returns null for an empty
     * table or on a RuntimeException, which is logged.
     */
    public static SipServerInfo getFirstSipServerInfo() {
        SipServerInfo retSipServer = null;

        try {
            final String sql = "SELECT * FROM " + DB_TABLE_SIP_SERVER_INFO;

            final IDbAdapter db = DbUtil.getWritableDatabase();
            Cursor c = db.rawQuery(sql, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    retSipServer = new SipServerInfo();
                    retSipServer.sipServerId = c.getLong(c.getColumnIndexOrThrow("id"));
                    retSipServer.fqdn = c.getString(c.getColumnIndexOrThrow("fqdn"));
                    retSipServer.port = c.getInt(c.getColumnIndexOrThrow("port"));
                    retSipServer.transport = c.getString(c.getColumnIndexOrThrow("transport"));
                    retSipServer.multiDevice = c.getInt(c.getColumnIndexOrThrow("multi_device")) != 0;
                }
                c.close();
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "Cannot query for SipServerInfo: " + e.getMessage());
        }

        return retSipServer;
    }

    /**
     * Returns null when no row has this fqdn or a RuntimeException occurs; otherwise it returns
     * the first matching row.
     */
    public static SipServerInfo getSipServerInfo(String fqdn) {
        SipServerInfo retRec = new SipServerInfo();
        try {
            final IDbAdapter db = DbUtil.getWritableDatabase();
            Cursor c = db.query(DB_TABLE_SIP_SERVER_INFO, allColumns, "fqdn = ?", new String[]{fqdn}, null, null, null);
            // If the cursor itself is null, the empty SipServerInfo created above is returned
            // rather than null.
            if (c != null) {
                boolean numRows = c.moveToFirst();
                if (!numRows) {
                    c.close();
                    return null;
                }
                retRec.sipServerId = c.getLong(c.getColumnIndexOrThrow("id"));
                retRec.fqdn = c.getString(c.getColumnIndexOrThrow("fqdn"));
                retRec.port = c.getInt(c.getColumnIndexOrThrow("port"));
                retRec.transport = c.getString(c.getColumnIndexOrThrow("transport"));
                retRec.multiDevice = c.getInt(c.getColumnIndexOrThrow("multi_device")) != 0;
                c.close();
            }
        } catch (RuntimeException e) {
            return null;
        }
        return retRec;
    }

    /**
     * A record whose id is not yet in the table is inserted, for example id 0 when no row has id
     * 0; otherwise the row with that id is overwritten.
     */
    public static boolean saveSipServerInfo(SipServerInfo sipServerInfo) {
        if (!sipServerExists(sipServerInfo.sipServerId)) {
            return createSipServerInfo(sipServerInfo);
        } else {
            return updateSipServerInfo(sipServerInfo);
        }
    }

    private static boolean sipServerExists(long sipServerId) {
        return DbUtil.exists("SELECT * FROM " + DB_TABLE_SIP_SERVER_INFO + " WHERE id = ?", Long.toString(sipServerId));
    }

    /**
     * Returns true only when a row with oRec.sipServerId was changed. The fields are written the
     * same way as on insert.
     */
    public static boolean updateSipServerInfo(SipServerInfo oRec) {
        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        df.format(new Date());

        ContentValues values = new ContentValues();
        values.put("fqdn", oRec.fqdn);
        values.put("port", oRec.port);
        values.put("transport", oRec.transport);
        values.put("multi_device", oRec.multiDevice ? 1 : 0);

        final IDbAdapter db = DbUtil.getWritableDatabase();
        return db.update(DB_TABLE_SIP_SERVER_INFO, values, "id = ?",
                new String[] {String.valueOf(oRec.sipServerId)}) > 0;
    }

    private static boolean sipServerExists(SipServerInfo sipServerInfo) {
        return DbUtil.exists("SELECT * FROM " + DB_TABLE_SIP_SERVER_INFO + " WHERE fqdn = ? AND port = ? AND transport = ?",
                sipServerInfo.fqdn, sipServerInfo.port.toString(), sipServerInfo.transport);
    }
}
