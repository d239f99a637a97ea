/*
 * Reads this app's own package data from PackageManager (version code, version name and the
 * debuggable flag), looks for a running process with the package name, and keeps upgrade state in
 * the default SharedPreferences. The remind-me-later date is stored as epoch milliseconds. An
 * update counts as available when a stored "current_version" is higher than the installed version
 * code. getAppVersionCode is static, and the other methods are reached through the getInstance
 * singleton. When the package lookup fails, the methods return 0, an empty string or false instead
 * of throwing.
 */
package com.bravilin.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

import java.util.Date;
import java.util.List;

public class AppInfo
{
    private static final AppInfo INSTANCE = new AppInfo();
    private static final String upgradeRemindMeLaterDateKey = "upgradeRemindMeLaterDate";

    private AppInfo()
    {
    }


    /**
     * Static, unlike its siblings. When the lookup throws NameNotFoundException it returns 0, so a
     * failed lookup compares as the lowest possible version in isUpdateAvailable.
     */
    public static int getAppVersionCode( Context ctx )
    {
        int nAppVersionCode = 0;
        try
        {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            nAppVersionCode = pInfo.versionCode;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return nAppVersionCode;
    }

    public static AppInfo getInstance()
    {
        return INSTANCE;
    }

    public String getAppVersionName( Context ctx )
    {
        String sVersionName = "";
        try
        {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            sVersionName = pInfo.versionName;
        }
        catch (NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return sVersionName;
    }

    public String getPackageName( Context ctx )
    {
        return ctx.getPackageName();
    }

    /**
     * Never returns null: when nothing was saved, the default 0 gives a Date at the epoch, which
     * is always in the past.
     */
    public Date getUpgradeRemindMeLaterDate( Context ctx )
    {
        Date dt = null;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        dt = new Date(settings.getLong(upgradeRemindMeLaterDateKey, 0));
        return dt;
    }

    public boolean isDebuggable( Context ctx )
    {
        boolean debuggable = false;

        PackageManager pm = ctx.getPackageManager();
        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(ctx.getPackageName(), 0);
            // Only the FLAG_DEBUGGABLE bit is kept, so any nonzero result means the installed
            // package is marked debuggable.
            debuggable = (0 != (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (NameNotFoundException e)
        {
	        /* debuggable variable will remain false */
        }

        return debuggable;
    }

    public boolean isRunning( Context ctx )
    {

        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // The process name must equal the package name exactly, so processes named with a suffix
        // such as "package:remote" do not count.
        for( int nIndex = 0; nIndex < procInfos.size(); nIndex++ )
        {
            if( procInfos.get(nIndex).processName.equals(getPackageName(ctx)) )
            {
                return true;
            }
        }
        return false;
    }

    public boolean isUpdateAvailable( Context ctx )
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        int currentVersion = preferences.getInt("current_version",0);
        // The stored value defaults to 0, so with nothing stored this is false. With installed
        // code 41 and a stored 42, it is true.
        return getAppVersionCode(ctx) < currentVersion;
    }

    public void saveUpgradeRemindMeLaterDate( Context ctx, Date date )
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit() writes synchronously before returning. A null date throws NullPointerException
        // at getTime().
        settings.edit().putLong(upgradeRemindMeLaterDateKey, date.getTime()).commit();
    }

}
