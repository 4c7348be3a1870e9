/*
 * Static helper that passes id, display name and importance straight to the NotificationChannel
 * constructor.
 */
package cn.albetec.music.mobile.download;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
