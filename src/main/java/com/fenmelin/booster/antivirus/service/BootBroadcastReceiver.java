package com.fenmelin.booster.antivirus.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.fenmelin.booster.antivirus.R;
import com.fenmelin.booster.antivirus.notification.AntivirusNotification;

/**
 * After boot, with the "background" preference on, shows the ongoing notification and starts the
 * background scan of MyService. With it off, it does nothing.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
    /** True once this process has shown the notification, so MainActivity does not show it again. */
    public static boolean oldBoot = false;
    /** The intent that started MyService, kept so that MainActivity can stop it. */
    public static Intent serviceIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("background", false)) {
            AntivirusNotification.show(context, context.getString(R.string.notification_name), context.getString(R.string.notification_text_run));
            oldBoot = true;
            serviceIntent = new Intent(context, MyService.class);
            context.startService(serviceIntent);
        }
    }
}
