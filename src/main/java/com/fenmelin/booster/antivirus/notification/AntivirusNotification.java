/*
 * Shows and removes one ongoing status notification, always under id 0, so calling show again
 * replaces the current notification instead of adding another, and close removes it. Tapping the
 * notification opens MainActivity.
 */
package com.fenmelin.booster.antivirus.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.fenmelin.booster.antivirus.MainActivity;
import com.fenmelin.booster.antivirus.R;

/**
 * Notification
 */
public class AntivirusNotification
{
    public static void show(Context context, String title, String content)
    {
        // Ongoing means the user cannot swipe it away, so it stays until close cancels it; the
        // time is hidden.
        NotificationCompat.Builder notification = new android.support.v7.app.NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setShowWhen(false);

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent is
        // reused and updated, not duplicated on each show.
        PendingIntent pending = PendingIntent.getActivity(context,
                0, new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(pending);
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, notification.build());
    }

    public static void close(Context context)
    {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancels id 0, the same id that show posts under.
        notificationManager.cancel(0);
    }
}
