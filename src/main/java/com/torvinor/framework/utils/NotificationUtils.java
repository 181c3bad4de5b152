package com.torvinor.framework.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

/**
 * Local notifications, shown with the app's icon.
 */
public class NotificationUtils {
    private static final String DEFAULT_CHANNEL = "combo";

    /**
     * @param channelId   empty for the SDK's own channel
     * @param channelName empty for the channel id
     * @param ticker      text shown in the status bar as it arrives, none when empty
     * @param intent      what a tap opens, the app's launch screen when null
     */
    public static void show(Context context, int id, String title, String content, boolean autoCancel,
                            String channelId, String channelName, String ticker, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = TextUtils.isEmpty(channelId) ? DEFAULT_CHANNEL : channelId;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel,
                    TextUtils.isEmpty(channelName) ? channel : channelName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = intent != null ? intent : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (open != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_IMMUTABLE));
        }
        if (!TextUtils.isEmpty(ticker)) {
            builder.setTicker(ticker);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(autoCancel);
        manager.notify(id, builder.build());
    }

    public static void delNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }
}
