/*
 * Stand-in for androidx.core NotificationCompat.Builder under a decompiled name: callers set its
 * fields directly, build() hands them on to the served NotificationCompat.Builder.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * Callers set fields directly, then build() copies them into a NotificationCompat.Builder and ORs
 * in the flags gathered on the scratch Notification, from which it reads only the small icon and
 * flags.
 */
public final class NotifBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    private final Context context;
    private final String channelId;
    /** Holds the small icon and the flags added so far. */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public boolean onlyAlertOnce;
    public PendingIntent contentIntent;
    public int priority;

    public NotifBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public static CharSequence limitLength(CharSequence cs) {
        if (cs == null || cs.length() <= MAX_CHARSEQUENCE_LENGTH) return cs;
        return cs.subSequence(0, MAX_CHARSEQUENCE_LENGTH);
    }

    public void addFlag(int flag) {
        notification.flags |= flag;
    }

    public Notification build() {
        Notification n = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setOnlyAlertOnce(onlyAlertOnce)
                .setContentIntent(contentIntent)
                .setPriority(priority)
                .build();
        n.flags |= notification.flags;
        return n;
    }
}
