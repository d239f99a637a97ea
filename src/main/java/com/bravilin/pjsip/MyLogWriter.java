/*
 * Sends pjsua2 log entries to the app log under the Sip tag. Level 1 is logged as an error and
 * level 2 as info. Any other level is logged as info only when the user's log level setting is 3.
 */
package com.bravilin.pjsip;

import android.content.Context;

import com.bravilin.models.common.UserSettings;
import com.bravilin.utils.Log;

import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;

class MyLogWriter extends LogWriter
{
    private Context mContext;

    MyLogWriter(Context context)
    {
        mContext = context.getApplicationContext();
    }

    @Override
    public void write(LogEntry entry)
    {
        final int logLevel = entry.getLevel();
        if (logLevel == 1)
            Log.e("Sip", entry.getMsg());
        else if (logLevel == 2)
            Log.i("Sip", entry.getMsg());
        else if (UserSettings.getLogLevel(mContext) == 3)
            Log.i("Sip", entry.getMsg());
    }

}
