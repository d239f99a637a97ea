package com.bravilin.ui.qliqconnect;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.bravilin.QliqApplication;
import com.bravilin.QliqPreferences;
import com.bravilin.R;
import com.bravilin.ui.common.main.SplashActivity;
import com.bravilin.ui.qliqconnect.fragments.ConversationsListFragment;

/**
 * Home-screen widget with the number of unread messages of the logged-in account; a tap opens
 * the app. The count is kept in the preferences, so a widget added later shows it too.
 */
public class QliqAppWidgetProvider extends AppWidgetProvider {

    private static final String KEY_UNREAD_COUNT = "widget_unread_count";

    /**
     * Stores the count and shows it on every widget of this provider; Recents updates its counters too.
     */
    public static void updateUnreadCount(Context context, int count) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(KEY_UNREAD_COUNT, count).apply();
        QliqApplication.sendLocalBroadcast(new Intent(ConversationsListFragment.RECENTS_CHANGED_BROADCAST));
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, QliqAppWidgetProvider.class));
        if (ids != null && ids.length > 0) {
            manager.updateAppWidget(ids, buildViews(context, count));
        }
    }

    private static RemoteViews buildViews(Context context, int count) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.unread_widget_layout);
        views.setTextViewText(R.id.unread_count, String.valueOf(count));
        views.setViewVisibility(R.id.unread_count, count > 0 ? View.VISIBLE : View.INVISIBLE);
        views.setTextViewText(R.id.account_name, QliqPreferences.getUserName());

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent openApp = PendingIntent.getActivity(context, 0, intent, flags);
        views.setOnClickPendingIntent(R.id.unread_count, openApp);
        views.setOnClickPendingIntent(R.id.account_name, openApp);
        return views;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        int count = PreferenceManager.getDefaultSharedPreferences(context).getInt(KEY_UNREAD_COUNT, 0);
        appWidgetManager.updateAppWidget(appWidgetIds, buildViews(context, count));
    }
}
