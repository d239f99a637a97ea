/*
 * Static helpers report device facts: a display name from build data, notification volume as a
 * percentage, silent ringer mode and an identifier. The identifier is derived once, saved in
 * preferences and cached in sID, so later calls return the same value.
 */
package com.bravilin.models.qliqconnect;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.utils.MD5;

import java.util.UUID;

public class Device  {

    private static String sID;
    public String qliqId;
    public String uuid;
    public String publicKey;
    public String platform;

    /**
     * Only the first character is upper-cased; null or empty input gives an empty string.
     */
    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Manufacturer "maker" with model "maker T1" gives "Maker T1"; with model "T1" both parts are
     * joined, also giving "Maker T1".
     */
    public static  String getName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static int getSoundVolume(final Context context) {
        AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_NOTIFICATION);
        int currVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        // Integer math: current 5 of a maximum 7 gives 500 / 7 = 71.
        int percVolume = currVolume*100/maxVolume;
        return percVolume;
    }

    /**
     * Synchronized so concurrent first calls build the id once. If anything throws, sID stays null
     * and the next call tries again.
     */
    public synchronized static String getUuid(final Context context) {
        if (sID == null) {
            try {
                String uuid = QliqPreferences.getDeviceUuid();
                if (TextUtils.isEmpty(uuid)) {
                    uuid = retrieveDeviceId();
                    QliqPreferences.setDeviceUuid(uuid);
                }

                sID = "gplay" + uuid;
            } catch (Throwable t) {
                //ignore
            }

        }
        return sID;
    }

    public static boolean isSilentMode(Context context){
        AudioManager audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        return  AudioManager.RINGER_MODE_SILENT == audioManager.getRingerMode();
    }

    /**
     * Tries the hardware serial below API 26, then ANDROID_ID, hashing either with MD5. A random
     * UUID is used when neither is available, and it stays stable only because getUuid persists
     * it.
     */
    private static String retrieveDeviceId(){
        String serialNumber = null;
        try {
            if(Build.VERSION.SDK_INT < 26) {
                serialNumber = Build.SERIAL;
            }
        }catch (Throwable t){
            t.printStackTrace();
        }
        if(!TextUtils.isEmpty(serialNumber) && !Build.UNKNOWN.equalsIgnoreCase(serialNumber)){
            return MD5.md5(serialNumber);
        }else{
            String deviceId = Settings.Secure.getString(QliqApplication.getApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            if(!TextUtils.isEmpty(deviceId)) {
                return MD5.md5(deviceId);
            }else{
                return UUID.randomUUID().toString();
            }
        }
    }
}
